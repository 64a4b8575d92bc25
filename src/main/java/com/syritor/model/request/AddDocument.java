/*
 * Request body pairing a legal name with a list of AddDoc entries. The list sits in the field
 * kycDocument, while its accessors use the AddDocs name.
 */
package com.syritor.model.request;

import java.util.ArrayList;

public class AddDocument {

    private ArrayList<AddDoc> kycDocument;
    private String legalName;

    public ArrayList<AddDoc> getAddDocs() {
        return kycDocument;
    }

    public String getLegalName() {
        return legalName;
    }

    public void setAddDocs(ArrayList<AddDoc> addDocs) {
        this.kycDocument = addDocs;
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }
}
