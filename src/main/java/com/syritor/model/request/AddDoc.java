package com.syritor.model.request;

/**
 * One KYC document of an AddDocument request: which id it proves (idType "photoId", "addressId" or
 * "selfieId"), the document type and the uploaded file's key.
 */
public class AddDoc {

    private String docType;
    private String docUrl;
    private String idType;

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }
}
