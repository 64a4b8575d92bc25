/*
 * Serializable PIN request with three ways to fill it. Each constructor sets a different subset of
 * userId, verificationCode and pin, and the others stay null.
 */
package com.syritor.model.request;

import com.syritor.model.response.VerificationUserModel;

import java.io.Serializable;

public class SetPinRequest implements Serializable {

    private String userId;
    private String verificationCode;
    private String pin;

    /**
     * Copies userId, verification code and PIN from the model. A null model throws a
     * NullPointerException.
     */
    public SetPinRequest(VerificationUserModel verificationUserModel) {
        this.userId = verificationUserModel.getUserId();
        this.verificationCode = verificationUserModel.getVerificationCode();
        this.pin=verificationUserModel.getPin();
    }

    /**
     * The accessors use the TransactionPin name, but the underlying field, and any field-named
     * JSON key, is pin.
     */
    public String getTransactionPin() {
        return pin;
    }

    public String getUserId() {
        return userId;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setTransactionPin(String transactionPin) {
        this.pin = transactionPin;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    /**
     * Only userId is stored. The boolean just separates this signature from the single-String
     * constructor, and its value is discarded.
     */
    public SetPinRequest(String userId,boolean isWallet){
        this.userId =  userId;
    }
    /**
     * Sets only the PIN, leaving userId and verificationCode null.
     */
    public SetPinRequest(String transactionPin){
        this.pin =  transactionPin;
    }
}
