/*
 * Gathers the string names used for AllUserData's JSON keys and Realm fields in one place.
 * Top-level constants name scalar fields. Each nested class stands for one linked object: $ holds
 * its field name on AllUserData, and the other constants form dotted paths from that field into
 * the linked object, such as USER.EMAIL = "user" + "." + "email" = "user.email". Every value is
 * built only from string literals joined with +, so each is a compile-time constant and can be
 * used inside annotations like @SerializedName.
 */
package com.syritor.model;

public final class AllUserDataFields {
    /**
     * These must stay equal to the matching Java field names in AllUserData, because
     * RealmMigrations creates Realm columns under these strings while Realm maps the model class
     * by its field names.
     */
    public final static String SUCCESS = "success";
    public final static String IS_NEW_USER = "isNewUser";
    public final static String VERIFICATION_CODE = "verificationCode";
    public final static String USER_ID = "userId";
    public final static String IS_MNEMONIC_SET = "isMnemonicSet";

    public static final class CHAT_USER {
        /**
         * $ is the root segment that every other constant in this class prefixes, so renaming the
         * chatUser field means changing only this value.
         */
        public final static String $ = "chatUser";

        public final static String USER_NAME = $ + "." + "userName";
        public final static String PASSWORD = $ + "." + "password";
        public final static String USER = $ + "." + "user";
    }

    public static final class USER {
        public final static String $ = "user";

        /**
         * The part after the dot names a field of the linked User object, not of AllUserData, so
         * these paths stay correct only while User keeps those field names.
         */
        public final static String ID = $ + "." + "id";
        public final static String USER_ID = $ + "." + "userId";
        public final static String LEGAL_NAME = $ + "." + "legalName";
        public final static String PHONE_NO = $ + "." + "phoneNo";
        public final static String COUNTRY_CODE = $ + "." + "countryCode";
        public final static String EMAIL = $ + "." + "email";
        public final static String FIRST_NAME = $ + "." + "firstName";
        public final static String LAST_NAME = $ + "." + "lastName";
        public final static String USER_NAME = $ + "." + "userName";
        public final static String ROLE = $ + "." + "role";
        public final static String IS_PHONE_VERIFIED = $ + "." + "isPhoneVerified";
        public final static String IS_EMAIL_VERIFIED = $ + "." + "isEmailVerified";
        public final static String CREATED_AT = $ + "." + "createdAt";
        public final static String TOKEN = $ + "." + "token";
        public final static String USER_SETTINGS = $ + "." + "userSettings";
        public final static String STATUS_MESSAGE = $ + "." + "statusMessage";
        public final static String CHAT_USER = $ + "." + "chatUser";
        public final static String USER_ADDRESSES = $ + "." + "userAddresses";

    }

    public static final class TOKEN {
        public final static String $ = "token";

        public static final String TOKEN_TYPE = $ + "." + "tokenType";
        public static final String REFRESH_TOKEN = $ + "." + "refreshToken";
        public static final String EXPIRES_IN = $ + "." + "expiresIn";
        public static final String ACCESS_TOKEN = $ + "." + "accessToken";
        public static final String USER = $ + "." + "user";

    }

    public static final class STATUS_MESSAGE {
        public final static String $ = "statusMessage";

        public static final String TYPE = $ + "." + "type";
        public static final String MESSAGE = $ + "." + "message";
        public static final String IS_ACTIVE = $ + "." + "isActive";
        public static final String ID = $ + "." + "id";
        public static final String CREATED_AT = $ + "." + "createdAt";
        public static final String UPDATED_AT = $ + "." + "updatedAt";
        public static final String USER_ID = $ + "." + "userId";
        public static final String USER = $ + "." + "user";
        public static final String V = $ + "." + "v";
    }

    public static final class USER_SETTING {
        /**
         * Singular "userSetting" matches the AllUserData field of that name, whereas
         * USER.USER_SETTINGS ("user.userSettings") names a field inside User, so the two are not
         * interchangeable.
         */
        public final static String $ = "userSetting";

        /**
         * _ID ("userSetting._id") and ID ("userSetting.id") are separate paths to two distinct
         * fields of the settings object.
         */
        public static final String _ID = $ + "." + "_id";
        public static final String BADGE = $ + "." + "badge";
        public static final String DEVICE_FCM_ID = $ + "." + "deviceFCMId";
        public static final String FINGER_PRINT_ENABLED = $ + "." + "fingerPrintEnabled";
        public static final String FACE_DEDUCTOR_ENABLED = $ + "." + "faceDeductorEnabled";
        public static final String ID = $ + "." + "id";
        public static final String IS_AGREED = $ + "." + "isAgreed";
        public static final String FINGER_PRINT_HASH = $ + "." + "fingerPrintHash";
        public static final String IS_SMS_NOTIFICATION_ENABLED = $ + "." + "isSMSNotificationEnabled";
        public static final String IS_EMAIL_NOTIFICATION_ENABLED = $ + "." + "isEmailNotificationEnabled";
        public static final String KYC_STATUS = $ + "." + "kycStatus";
        public static final String IS_SECURITY_ANS_EXIST = $ + "." + "isSecurityAnsExist";
        public static final String LANGUAGE_CODE = $ + "." + "languageCode";
        public static final String PROFILE_PICTURE = $ + "." + "profilePicture";
        public static final String SECRET_MSG_TIME = $ + "." + "secretMsgTime";
        public static final String TWO_FA_ENABLED = $ + "." + "twoFaEnabled";
        public static final String USER = $ + "." + "user";


    }

    public static final class USER_ADDRESSES {
        /**
         * Equals the Java field name and the Realm list column the migration adds, but not the
         * JSON key, which AllUserData declares separately as "UserAddresses".
         */
        public final static String $ = "userAddresses";

        public static final String ID = $ + "." + "id";
        public static final String ADDRESS = $ + "." + "address";
        public static final String COIN_TYPE = $ + "." + "coinType";
        public static final String CURRENT_BALANCE = $ + "." + "currentBalance";
        public static final String LABEL = $ + "." + "label";
        public static final String USER = $ + "." + "user";

    }
}
