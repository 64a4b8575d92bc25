/*
 * Key names for the entries AppPref stores in its single preferences file. Two constants with the
 * same string address the same entry, so a new key needs a value not already listed. The class is
 * package-private, so even the fields marked public can be reached only from com.syritor.util.
 * Several values here match literal strings or suffixes that AppPref builds itself.
 */
package com.syritor.util;

class AppPrefConstants {
    static final String USERNAME = "Username";
    /**
     * AppPref's password setter and getter read this constant under the name as spelled, so a
     * rename must change both places.
     */
    static final String PASSW0RD = "Password";
    /**
     * Same text as the suffix getUserVerified appends to a user name to build per-user keys.
     */
    static final String ISVERIFIED ="IsVerified";
    static final String ISSEND ="IsSend";
    static final String FORGOTPASSWORD ="forgotPassword";
    static final String FORGOTUSERNAME ="forgotUsername";
    static final String PROFILE_PIC_SIGNATURE = "PROFILE_PIC_SIGNATURE";
    static final String OPENED_CHANNEL_ID = "OPENED_CHANNEL_ID";

    static final String DEVICETOKEN = "deviceToken";
    static final String AUTHORIZATIONTOKEN = "authorizationToken";
    static final String REFRESHTOKEN = "refreshToken";
    public static final String GROUPSTRINGSID = "GROUPSTRINGSID";
    static final String SYNC_STATUS = "com.syritor.sync_status";
    static final String SYNC_STATUS_START = "com.syritor.sync_status_start";
    static final String COMMIT_TRANSACTION = "com.syritor.commit_transaction";
    static final String SYNC_UPDATE_STATUS = "com.syritor.sync_update_status";
    static final String CONTACTINSERTSTATUS = "com.syritor.contact_insert_status";

    static final String SERVER_SYNC_STATUS = "com.syritor.server_sync_status";
    static final String SERVER_SYNC_FAILED_STATUS = "com.syritor.server_sync_failed_status";
    static final String IS_SYNCING_IN_PROGRESS = "com.syritor.is_syncing_in_progress";
    /**
     * The value contains "userData" but differs from USERDATA, so the transaction JSON and the
     * User JSON stay separate entries.
     */
    static final String LAST_TRANSACTION = "com.syritor.userData";
    static final String ISSECURITYVERIFYFROMLOGIN = "IsSecurityVerifyFromLogin";
    static final String ISOTPENABLE = "IsOtpVerificationEnabled";
    static final String ISFINGERPRINTENABLE = "IsFingerPrintEnable";
    static final String ISDESCREAT = "IsDescreat";
    /**
     * The constant's name and its stored key text differ; renaming only the value would orphan
     * existing stored data.
     */
    static final String VERIFICATION_FLOW = "VERIFICATION_CODE";
    static final String FCMTOKEN_UPDATED = "fcmTokenUpdate";
    static final String FCMTOKEN = "fcmToken";
    /**
     * Same strings that AppPref passes as literals in its QR accessors, so either form reaches the
     * same entries.
     */
    static final String QR_AMOUNT = "QrAmount";
    static final String QRCODE = "QrCode";
    static final String DOSEMODE = "DOSEMODE";
    static final String QRCODECOIN = "QrCodeCoin";
    static final String USERDATA = "userData";
    static final String SELECTED_LANGUAGE_POS = "selectedLanguagePos";
    static final String SELECTED_LANGUAGE ="selectedLanguage";
    /**
     * PROFILE_PIC, LASTSEEN and STATUSMSG each hold a boolean or a string, depending on which
     * AppPref overload wrote them last.
     */
    public static final String PROFILE_PIC = "profilepic";
    public static final String ONLINESTATUSBOOLEAN = "onlinestatusboolean";
    /**
     * Separate from ONLINESTATUSBOOLEAN, so the string and boolean forms of online status never
     * clash.
     */
    public static final String ONLINESTATUS = "onlinestatus";
    public static final String LASTSEEN = "lastseen";
    public static final String STATUSMSG = "statusmsg";
    public static final String READRECEIPT = "readreceipt";
    /**
     * A separate key from READRECEIPT, so the flag and its restore value can both be stored.
     */
    public static final String READRECEIPTRESTORE = "readreceiptrestore";

    static final String ISENTERISSEND = "isEnterIsSend";
    static final String USER_NEW_LOGIN = "USER_NEW_LOGIN";

    static final String SHOWMEDIAINGALARY = "showMediainGalary";

}
