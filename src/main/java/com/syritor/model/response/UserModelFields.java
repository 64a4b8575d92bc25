/*
 * String constants naming fields and dotted link paths rooted at UserModel. The top-level names
 * are UserModel's own fields, and each nested class puts its $ base name in front of the child
 * field, so USER.ROLE is "user.role" and TOKEN.ACCESS_TOKEN is "token.accessToken". Apart from
 * USER, the nested classes repeat UserFields' groups value for value, but as separate constants,
 * so editing one class does not change the other.
 */
package com.syritor.model.response;

public final class UserModelFields {
    /**
     * These five match UserModel's field names, which are also its JSON keys, for example
     * "isMnemonicSet".
     */
    public static final String SUCCESS = "success";
    public static final String USER_ID = "userId";
    public static final String VERIFICATION_CODE = "verificationCode";
    public static final String IS_NEW_USER = "isNewUser";
    public static final String IS_MNEMONIC_SET = "isMnemonicSet";

    /**
     * Paths through UserModel.user. The segments after "user." are the root-level names in
     * UserFields plus the links from the user object to its token, chat user, settings, addresses
     * and status message.
     */
    public static final class USER {
        public static final String $ = "user";
        public static final String ID = $ + ".id";
        public static final String USER_NAME = $ + ".userName" ;
        public static final String FIRST_NAME = $ + ".firstName";
        public static final String LAST_NAME = $ + ".lastName";
        public static final String LEGAL_NAME = $ + ".legalName";
        public static final String COUNTRY_CODE = $ + ".countryCode";
        public static final String PHONE_NO = $ + ".phoneNo";
        public static final String EMAIL = $ + ".email";
        public static final String CREATED_AT = $ + ".createdAt";
        public static final String IS_EMAIL_VERIFIED = $ + ".isEmailVerified";
        public static final String IS_PHONE_VERIFIED = $ + ".isPhoneVerified";
        public static final String USER_ID = $ + ".userId";
        public static final String ROLE = $ + ".role";
        public static final String TOKEN = $ + ".token";
        public static final String CHAT_USER = $ + ".chatUser";
        public static final String USER_SETTINGS = $ + ".userSettings";
        /**
         * Reaches the address list through the user object; this differs from USER_ADDRESSES.$
         * below, which is UserModel's own list.
         */
        public static final String USER_ADDRESSES = $ + ".userAddresses";
        public static final String STATUS_MESSAGE = $ + ".statusMessage";

    }

    /**
     * Rooted at the UserModel field userSettings; that field's JSON key is "userSetting", but
     * Realm paths use the field name.
     */
    public static final class USER_SETTINGS {
        public static final String $ = "userSettings";
        /**
         * "userSettings._id" is the local integer key that the UserSettings constructor sets to 1,
         * not the server's id.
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
         * Goes through the UserSettings backlink to User objects, not to UserModel rows.
         */
        public static final String USER = $ + ".user";
    }

    /**
     * Rooted at UserModel's own RealmList of addresses; COIN_TYPE names the primary key of
     * UserAddresses.
     */
    public static final class USER_ADDRESSES {
        public static final String $ = "userAddresses";
        public static final String ADDRESS = $ + ".address";
        public static final String COIN_TYPE = $+".coinType";
        public static final String CURRENT_BALANCE = $ + ".currentBalance";
        public static final String ID = $ + ".id";
        public static final String LABEL = $ + ".label";
        /**
         * Follows the UserAddresses backlink, which gives the User objects listing each address,
         * not UserModel rows.
         */
        public static final String USER = $ + ".user";
    }

    /**
     * Paths into UserModel's linked token object.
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
     * Paths into the linked StatusMessageModel, which lives in the chat model package.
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
     * Paths into UserModel's linked chat user object.
     */
    public static final class CHAT_USER {
        public static final String $ = "chatUser";
        public static final String PASSWORD = $ +".password";
        public static final String USER = $ + ".user";
        public static final String USER_NAME = $ + ".userName";
    }

}
