/*
 * Carries a privacy setting for a privacy call. Each of its three constructors sets at most one
 * field. contactPhoneNo is set only through its setter, and privacyBoolean only through its
 * constructor.
 */
package com.syritor.model.chatmodel.api_requestmodel;

public class PrivecyRequest {

    private String privacy;
    private String contactPhoneNo;
    /**
     * A boxed Boolean that stays null unless the Boolean constructor is used.
     */
    private Boolean privacyBoolean;
    public PrivecyRequest(String privacy) {
        this.privacy = privacy;
    }
    public PrivecyRequest(Boolean privacyBoolean) {
        this.privacyBoolean = privacyBoolean;
    }

    public PrivecyRequest() {
    }

    public String getContactPhoneNo() {
        return contactPhoneNo;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setContactPhoneNo(String contactPhoneNo) {
        this.contactPhoneNo = contactPhoneNo;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }
}
