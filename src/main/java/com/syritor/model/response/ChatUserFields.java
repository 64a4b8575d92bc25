/*
 * Field-name strings for ChatUser, for use in Realm queries instead of literals.
 */
package com.syritor.model.response;

public final class ChatUserFields {
    public static final String USER_NAME = "userName";
    public static final String PASSWORD = "password";
    public static final String USER = "user";
}
