/*
 * String constants that name fields and dotted link paths, in the form Realm queries take,
 * starting from a root object whose own fields are the top-level names. Each nested class builds
 * its paths by prefixing the base name held in its $ constant, so USER_SETTINGS.BADGE is
 * "userSettings" + ".badge", which gives "userSettings.badge". All of them are compile-time
 * constants, so classes that use them copy the values in when compiled and must be recompiled
 * after a change here.
 */
package com.syritor.model.response;

public final class UserFields {
    /**
     * Top-level names refer to fields of the root object itself and carry no prefix.
     */
    public static final String ID = "id";
    public static final String USER_NAME = "userName" ;
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String LEGAL_NAME = "legalName";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String PHONE_NO = "phoneNo";
    public static final String EMAIL = "email";
    public static final String CREATED_AT = "createdAt";
    public static final String IS_EMAIL_VERIFIED = "isEmailVerified";
    public static final String IS_PHONE_VERIFIED = "isPhoneVerified";
    public static final String USER_ID = "userId";
    public static final String ROLE = "role";

    /**
     * Paths into the linked settings object; each segment after "userSettings." matches a field
     * declared in UserSettings.
     */
    public static final class USER_SETTINGS {
        public static final String $ = "userSettings";
        /**
         * _ID and ID are different fields: "userSettings._id" is the local integer primary key,
         * and "userSettings.id" is the string read from the server JSON.
         */
        public static final String _ID = $ + "._id";
        public static final String BADGE = $ + ".badge";
        public static final String FACE_DEDUCTOR_ENABLED = $ + ".faceDeductorEnabled";
        public static final String FINGER_PRINT_ENABLED = $ + ".fingerPrintEnabled";
        public static final String FINGER_PRINT_HASH = $ + ".fingerPrintHash";
        public static final String ID = $ + ".id";
        public static final String IS_AGREED = $ + ".isAgreed";
        public static final String IS_EMAIL_NOTIFICATION_ENABLED = $ + ".isEmailNotificationEnabled";
        public static final String IS_SMS_NOTIFICATION_ENABLED = $ + ".isSMSNotificationEnabled";
        public static final String KYC_STATUS = $+ ".kycStatus";
        public static final String LANGUAGE_CODE = $+ ".languageCode";
        public static final String PROFILE_PICTURE = $ + ".profilePicture";
        public static final String DEVICE_FCM_ID = $ + ".deviceFCMId";
        public static final String TWO_FA_ENABLED = $ + ".twoFaEnabled";
        public static final String SECRET_MSG_TIME = $+".secretMsgTime";
        public static final String IS_SECURITY_ANS_EXIST = $+".isSecurityAnsExist";

        /**
         * Goes through the settings object's backlink to the User objects that point at it, so a
         * query on this path walks back toward users.
         */
        public static final String USER = $ + ".user";
    }

    /**
     * Segments match the UserAddresses fields; coinType is that class's primary key.
     */
    public static final class USER_ADDRESSES {
        public static final String $ = "userAddresses";
        public static final String ADDRESS = $ + ".address";
        public static final String COIN_TYPE = $+".coinType";
        public static final String CURRENT_BALANCE = $ + ".currentBalance";
        public static final String ID = $ + ".id";
        public static final String LABEL = $ + ".label";
        /**
         * Follows the UserAddresses backlink, which Realm builds from the "userAddresses" list on
         * User.
         */
        public static final String USER = $ + ".user";
    }

    /**
     * Paths into the linked token object; for example, ACCESS_TOKEN becomes "token.accessToken".
     */
    public static final class TOKEN {
        public static final String $ = "token";
        public static final String ACCESS_TOKEN = $ + ".accessToken";
        public static final String EXPIRES_IN = $ + ".expiresIn";
        public static final String REFRESH_TOKEN = $ + ".refreshToken";
        public static final String TOKEN_TYPE = $ + ".tokenType";
        public static final String USER = $ + ".user";
    }

    /**
     * Paths into the linked status message object, each ending in "user" or one of its fields.
     */
    public static final class STATUS_MESSAGE {
        public static final String $ = "statusMessage";
        public static final String CREATED_AT = $ + ".createdAt";
        public static final String ID = $ + ".id";
        public static final String IS_ACTIVE = $ + ".isActive";
        public static final String MESSAGE = $ + ".message";
        public static final String TYPE = $ + ".type";
        public static final String UPDATED_AT = $ + ".updatedAt";
        public static final String USER = $ + ".user";
        public static final String USER_ID = $ + ".userId";
        public static final String V = $ + ".v";
    }

    /**
     * Paths into the linked chat user object, built the same way, for example "chatUser.userName".
     */
    public static final class CHAT_USER {
        public static final String $ = "chatUser";
        public static final String PASSWORD = $ +".password";
        public static final String USER = $ + ".user";
        public static final String USER_NAME = $ + ".userName";
    }
}
