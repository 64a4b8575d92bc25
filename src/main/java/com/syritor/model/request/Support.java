package com.syritor.model.request;

/**
 * A message to support (POST /common/api/v1/support), sent as plain JSON.
 */
public class Support {

    private String email;
    private String subject;
    private String message;

    public Support(String email, String subject, String message) {
        this.email = email;
        this.subject = subject;
        this.message = message;
    }
}
