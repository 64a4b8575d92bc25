package com.syritor.model.request;

import java.io.Serializable;

/**
 * PIN change: the current PIN, given when the request is made, and the new PIN set once the user
 * has confirmed it. Serializable so that it can travel in fragment arguments.
 */
public class ChangePinRequest implements Serializable {

    private String oldPassword;
    private String newPassword;

    public ChangePinRequest(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
