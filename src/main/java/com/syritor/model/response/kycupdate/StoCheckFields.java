/*
 * Names the four StoCheck fields as strings, each equal to both the field name and its JSON key.
 */
package com.syritor.model.response.kycupdate;

public final class StoCheckFields {

    public static final String IS_PASSWORD_SET = "isPasswordSet";
    public static final String IS_STO_USER = "isStoUser";
    public static final String IS_PHONE_VERIFIED = "isPhoneVerified";
    public static final String IS_EMAIL_VERIFIED = "isEmailVerified";
}
