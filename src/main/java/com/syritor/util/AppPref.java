/*
 * Static helpers over one private SharedPreferences file, "syritorPref", which holds login
 * credentials, tokens, sync and verification flags, privacy settings, QR payment fields and
 * JSON-serialized User and VerifyEstimationRes objects. Most accessors reach the file through
 * getPreferencesInstance. setPreferences, getPreferences and getPreferencesValue instead open the
 * same file from a context the caller passes, so both routes read and write the same entries.
 * Setters use apply(), which changes the in-memory values at once and writes to disk later. Key
 * names come from AppPrefConstants plus a few string literals. getDescreat reads the user table
 * through a content resolver rather than the preferences.
 */
package com.syritor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syritor.BaseApp;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.model.response.User;
import com.syritor.model.response.VerifyEstimationRes;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static android.content.Context.MODE_PRIVATE;
import static com.syritor.util.AppPrefConstants.*;

public class AppPref {

    private static final String USER_PREFS = "syritorPref";
    private static final String LIVE_LOC = "LivelocationPref";
    /**
     * Used by getPreferencesInstance when non-null; otherwise each call fetches the file again
     * from the application instance.
     */
    private static SharedPreferences preferences;

    /**
     * Wipes the whole file but keeps the XMPP name and password, contact_sync, user_id, the server
     * sync flag, the password, the user object and the fingerprint flag. Every kept value is read
     * before clear(), because afterwards it is gone. A key that was absent comes back as "" or
     * false, and a missing user is written back as the JSON text "null", which getUser reads as
     * null again. Tokens, QR fields and every per-user IsVerified flag are lost.
     */
    public static void clearAllPreferences() {
        String xampName = getPreferences(BaseApp.getInstance(), "user_xampname");
        String xampPassword = getPreferences(BaseApp.getInstance(), "user_xamppassword");
        String contactSync = getPreferences(BaseApp.getInstance(), "contact_sync");
        String userId = getPreferences(BaseApp.getInstance(), "user_id");
        boolean isSync = getserverSyncStatus();
        String pass = getPassword();
        User user = getUser();
        boolean isfinger = isFingerPrintEnable();
        // apply() updates the in-memory map immediately, so the restoring puts below land on the
        // cleared file and are visible to readers right away.
        getPreferencesInstance().edit().clear().apply();
        setPreferences(BaseApp.getInstance(), "user_xampname", xampName);
        setPreferences(BaseApp.getInstance(), "user_xamppassword", xampPassword);
        setPreferences(BaseApp.getInstance(), "contact_sync", contactSync);
        setPreferences(BaseApp.getInstance(), "user_id", userId);
        setserverSyncStatus(isSync);
        setUser(user);
        setPassword(pass);
        setFingerPrint(isfinger);

    }

    /**
     * Opens the file from the given context on every call; unlike the two getters below there is
     * no null check, so a null context throws.
     */
    public static void setPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_PREFS,
                MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "" both for a null context and for a missing key, so callers cannot tell either case
     * from a stored empty string.
     */
    public static String getPreferences(Context context, String key) {
        if (context == null) return "";
        return context.getSharedPreferences(USER_PREFS, MODE_PRIVATE).
                getString(key, "");
    }

    /**
     * Uses "EMPTY" as the fallback for a null context and for an absent key, which lets a caller
     * tell an unset key from one holding "".
     */
    public static String getPreferencesValue(Context context, String key){
        if (context == null) return "EMPTY";
        return context.getSharedPreferences(USER_PREFS, MODE_PRIVATE).
                getString(key, "EMPTY");
    }

    /**
     * Falls back to the application instance, so these accessors work without a caller's context
     * and hit the same "syritorPref" file as setPreferences.
     */
    private static SharedPreferences getPreferencesInstance() {
        return preferences != null ? preferences : BaseApp.getInstance()
                .getSharedPreferences(USER_PREFS, MODE_PRIVATE);
    }

    /**
     * Same "user_xampname" entry that setPreferences writes and clearAllPreferences keeps.
     */
    public static String getXMPPUser() {
        return getPreferencesInstance().getString("user_xampname", "");
    }

    public static void setSyncingInProgress(boolean status) {
        getPreferencesInstance().edit().putBoolean(IS_SYNCING_IN_PROGRESS, status).apply();
    }

    public static boolean isSyncingInProgress() {
        return getPreferencesInstance().getBoolean(IS_SYNCING_IN_PROGRESS, false);

    }

    public static boolean getSyncStatus() {
        return getPreferencesInstance().getBoolean(SYNC_STATUS, false);

    }

    public static void setSyncStatus(boolean status) {
        getPreferencesInstance().edit().putBoolean(SYNC_STATUS, status).apply();
    }

    /**
     * Of the sync flags here, only this one survives clearAllPreferences; the rest go back to
     * their false default.
     */
    public static boolean getserverSyncStatus() {
        return getPreferencesInstance().getBoolean(SERVER_SYNC_STATUS, false);
    }

    public static void setserverSyncStatus(boolean status) {
        getPreferencesInstance().edit().putBoolean(SERVER_SYNC_STATUS, status).apply();
    }

    public static boolean getSyncStartStatus() {
        return getPreferencesInstance().getBoolean(SYNC_STATUS_START, false);

    }

    public static void setSyncStartStatus(boolean status) {
        getPreferencesInstance().edit().putBoolean(SYNC_STATUS_START, status).apply();
    }

    //syncUpdate Status (stored under the server sync failed status key)
    public static String getsyncupdateStatus() {
        return getPreferencesInstance().getString(SERVER_SYNC_FAILED_STATUS, "");

    }

    public static void setsyncupdateStatus(String status) {
        getPreferencesInstance().edit().putString(SERVER_SYNC_FAILED_STATUS, status).apply();
    }

    //serverSync Fail Status
    public static String getserverSyncfailStatus() {
        return getPreferencesInstance().getString(SERVER_SYNC_FAILED_STATUS, "");

    }

    public static void setserverSyncfailStatus(String status) {
        getPreferencesInstance().edit().putString(SERVER_SYNC_FAILED_STATUS, status).apply();
    }

    //contactInsert Status
    public static boolean getContactInsertstatus() {
        return getPreferencesInstance().getBoolean(CONTACTINSERTSTATUS, false);

    }

    public static void setContactInsertstatus(boolean status) {
        getPreferencesInstance().edit().putBoolean(CONTACTINSERTSTATUS, status).apply();
    }

    //Refresh Token
    public static String getRefreshToken() {
        // Falls back to "1", not "", when no token has been stored, so an emptiness check does not
        // detect a missing token.
        return getPreferencesInstance().getString(REFRESHTOKEN, "1");

    }

    public static void setRefreshToken(String refreshToken) {
        getPreferencesInstance().edit().putString(REFRESHTOKEN, refreshToken).apply();
    }

    //Authorization Token
    public static String getAuthorizationKey() {
        // Same "1" fallback as getRefreshToken.
        return getPreferencesInstance().getString(AUTHORIZATIONTOKEN, "1");

    }

    public static void setAuthorizationKey(String refreshToken) {
        getPreferencesInstance().edit().putString(AUTHORIZATIONTOKEN, refreshToken).apply();
    }

    public static Set<String> getStringGroupSet() {
        // When an entry exists, the returned set belongs to SharedPreferences, so modify a copy
        // and pass that to setStringGroupSet. When none exists, a fresh empty HashSet comes back.
        return getPreferencesInstance().getStringSet(AppPrefConstants.GROUPSTRINGSID, new HashSet<>());
    }

    public static void setStringGroupSet(Set<String> groupIds) {
        getPreferencesInstance().edit().putStringSet(AppPrefConstants.GROUPSTRINGSID, groupIds).apply();
    }

    public static String getDeviceId() {
        return getPreferencesInstance().getString(DEVICETOKEN, "");
    }

    public static void setDeviceId(String deviceId) {
        getPreferencesInstance().edit().putString(DEVICETOKEN, deviceId).apply();
    }

    public static void setLiveLoc(String latlng) {
        // LIVE_LOC is a key inside the user file, not a separate file; the string is stored
        // exactly as given.
        getPreferencesInstance().edit().putString(LIVE_LOC, latlng).apply();
    }

    public static String getLiveLoc() {
        return getPreferencesInstance().getString(LIVE_LOC, "");
    }

    public static boolean isSecurityLoginVerify() {
        return getPreferencesInstance().getBoolean(ISSECURITYVERIFYFROMLOGIN, false);
    }

    public static void setSecurityLoginVerify(boolean status) {
        getPreferencesInstance().edit().putBoolean(ISSECURITYVERIFYFROMLOGIN, status).apply();
    }

    public static boolean isOTPEnabled() {
        return getPreferencesInstance().getBoolean(ISOTPENABLE, false);
    }

    public static void setIsOTPEnabled(boolean status) {
        getPreferencesInstance().edit().putBoolean(ISOTPENABLE, status).apply();
    }

    public static void setVerificationFlow(boolean status) {
        getPreferencesInstance().edit().putBoolean(VERIFICATION_FLOW, status).apply();
    }

    public static boolean getVerificationFlow() {
        return getPreferencesInstance().getBoolean(VERIFICATION_FLOW, false);
    }

    public static void setIsFirstTimeFcmCalled(boolean status) {
        getPreferencesInstance().edit().putBoolean(FCMTOKEN_UPDATED, status).apply();
    }

    public static String getFCMToken() {
        return getPreferencesInstance().getString(FCMTOKEN, "");
    }

    public static void setFCMToken(String token) {
        getPreferencesInstance().edit().putString(FCMTOKEN, token).apply();
    }

    public static boolean isFirstTimeFcmCalled() {
        return getPreferencesInstance().getBoolean(FCMTOKEN_UPDATED, false);
    }


    public static void setPassword(String password) {
        // Kept across clearAllPreferences, as is the fingerprint flag below.
        getPreferencesInstance().edit().putString(PASSW0RD, password).apply();
    }

    public static String getPassword() {
        return getPreferencesInstance().getString(PASSW0RD, "");
    }

    public static void setFingerPrint(boolean isFingerPrint){
        getPreferencesInstance().edit().putBoolean(ISFINGERPRINTENABLE, isFingerPrint).apply();
    }

    public static boolean isFingerPrintEnable(){
        return getPreferencesInstance().getBoolean(ISFINGERPRINTENABLE, false);
    }

    /**
     * Writes the ISDESCREAT flag, which getDescreat does not read; that method answers only from
     * the database.
     */
    public static void setDescreat(boolean isDescreat){
        getPreferencesInstance().edit().putBoolean(ISDESCREAT, isDescreat).apply();
    }

    /**
     * Looks up users whose ejabber username matches and checks only the first row. The result is
     * true only when its isSecret column equals "yes" in any case: "YES" gives true, while null,
     * "no" or no matching row give false. The cursor is closed before returning.
     */
    public static boolean getDescreat(String userXmppName){
        UserQuery userQuery = new UserQuery();
        userQuery.whereEjabberUsernameIn(userXmppName);
        UserCursor userCursor = userQuery.query(BaseApp.getInstance().getContentResolver());
        boolean isSecret = false;
        if(userCursor.moveToFirst()){
            isSecret = userCursor.getIsSecret() != null && userCursor.getIsSecret().equalsIgnoreCase("yes");
        }
        if(!userCursor.isClosed()) {
            userCursor.close();
        }
        return isSecret;
    }

    /**
     * Returns null when nothing is stored, because Gson maps "" to null. There is no catch here,
     * unlike getLastTransaction, so malformed JSON surfaces as a Gson exception to the caller.
     */
    public static User getUser() {
        User user;
        String getUserObject = getPreferencesInstance().getString(USERDATA, "");
        String logMessage = "getUser: " + getUserObject;
        user = new com.google.gson.Gson().fromJson(getUserObject, User.class);
        return user;

    }

    /**
     * @param user set user object
     */
    public static void setUser(User user) {
        // The whole object is serialized, so a field added to User is stored automatically; a null
        // user is written as "null".
        String getUserObject = new com.google.gson.Gson().toJson(user);
        getPreferencesInstance().edit().putString(USERDATA, getUserObject).apply();
    }

    public static String getSelectedLanguage() {
        // Falls back to the device locale's language code, such as "en", until a language is
        // chosen.
        return getPreferencesInstance().getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setSelectedLanguage(String selectedLanguage) {
        getPreferencesInstance().edit().putString(SELECTED_LANGUAGE, selectedLanguage).apply();
    }

    /**
     * This overload and the String one write the same key with different types, so the entry holds
     * whichever type was written last.
     */
    public static void setIsprofilePic(Boolean isprofile){
        getPreferencesInstance().edit().putBoolean(AppPrefConstants.PROFILE_PIC, isprofile).apply();
    }
    public static void setIsprofilePic(String isprofile){
        getPreferencesInstance().edit().putString(AppPrefConstants.PROFILE_PIC, isprofile).apply();
    }

    /**
     * Reading with getBoolean after the String overload wrote this key throws ClassCastException,
     * so pair each getter with the setter of its type.
     */
    public static Boolean getIsprofilePic(){
        return getPreferencesInstance().getBoolean(AppPrefConstants.PROFILE_PIC, false);
    }
    public static String getIsprofilePicRestore(){
        // Falls back to the text "false" rather than "" when unset.
        return getPreferencesInstance().getString(AppPrefConstants.PROFILE_PIC, "false");
    }

    /**
     * Unlike profile pic, last seen and status message, online status keeps its boolean and string
     * forms under two different keys, so both can coexist.
     */
    public static void setIsOnlineStatus(Boolean onlinestatusboolean){
        getPreferencesInstance().edit().putBoolean(AppPrefConstants.ONLINESTATUSBOOLEAN, onlinestatusboolean).apply();
    }
    public static void setIsOnlineStatusRestore(String onlinestatus){
        getPreferencesInstance().edit().putString(AppPrefConstants.ONLINESTATUS, onlinestatus).apply();
    }
    public static Boolean getIsOnlineStatus(){
        return getPreferencesInstance().getBoolean(AppPrefConstants.ONLINESTATUSBOOLEAN, false);
    }
    public static String getIsOnlineStatusRestore(){
        return getPreferencesInstance().getString(AppPrefConstants.ONLINESTATUS, "");
    }

    /**
     * Shares the LASTSEEN key with the String overload below; the same type-matching rule as for
     * profile pic applies.
     */
    public static void setIslastSeen(Boolean lastSeen){
        getPreferencesInstance().edit().putBoolean(AppPrefConstants.LASTSEEN, lastSeen).apply();
    }

    public static void setIslastSeen(String lastSeen){
        getPreferencesInstance().edit().putString(AppPrefConstants.LASTSEEN, lastSeen).apply();
    }

    public static Boolean getIslastSeen(){
        return getPreferencesInstance().getBoolean(AppPrefConstants.LASTSEEN, false);
    }
    public static String getIslastSeenRestore(){
        // Falls back to the text "false", while getIsstatusMsgRestore falls back to "".
        return getPreferencesInstance().getString(AppPrefConstants.LASTSEEN, "false");
    }

    public static void setProfilePicSignature(String empty){
        getPreferencesInstance().edit().putString(AppPrefConstants.PROFILE_PIC_SIGNATURE, empty).apply();
    }
    public static String getProfilePicSignature(){
        return getPreferencesInstance().getString(AppPrefConstants.PROFILE_PIC_SIGNATURE, "");
    }
    public static void setIsstatusMsg(Boolean statusMsg){
        // Shares the STATUSMSG key with the String overload below, so read it with the getter of
        // the type last written.
        getPreferencesInstance().edit().putBoolean(AppPrefConstants.STATUSMSG, statusMsg).apply();
    }

    public static void setIsstatusMsg(String statusMsg){
        getPreferencesInstance().edit().putString(AppPrefConstants.STATUSMSG, statusMsg).apply();
    }

    public static Boolean getIsstatusMsg(){
        return getPreferencesInstance().getBoolean(AppPrefConstants.STATUSMSG, false);
    }
    public static String getIsstatusMsgRestore(){
        return getPreferencesInstance().getString(AppPrefConstants.STATUSMSG, "");
    }
    public static void setIsReadReceipt(Boolean readreceipt){
        getPreferencesInstance().edit().putBoolean(AppPrefConstants.READRECEIPT, readreceipt).apply();
    }
    public static Boolean getIsReadReceipt(){
        return getPreferencesInstance().getBoolean(AppPrefConstants.READRECEIPT, false);
    }
    public static void setIsReadReceiptRestore(Boolean readreceiptrestore){
        // The restore value is a separate boolean key, so it never clashes with the read receipt
        // flag.
        getPreferencesInstance().edit().putBoolean(AppPrefConstants.READRECEIPTRESTORE, readreceiptrestore).apply();
    }
    public static Boolean getIsReadReceiptRestore(){
        return getPreferencesInstance().getBoolean(AppPrefConstants.READRECEIPTRESTORE, false);
    }


    public static String getQRAmount() {

        // The literal key equals AppPrefConstants.QR_AMOUNT; the QR code and coin accessors below
        // likewise match QRCODE and QRCODECOIN.
        return getPreferencesInstance().getString("QrAmount", "");

    }

    public static void setQRAmount(String QrAmount) {
        getPreferencesInstance().edit().putString("QrAmount", QrAmount).apply();
    }

    public static void setQRCode(String QrCode) {
        getPreferencesInstance().edit().putString("QrCode", QrCode).apply();
    }
    public static String getQRCode() {

        return getPreferencesInstance().getString("QrCode", "");

    }

    public static String getQRCodeCoin() {

        return getPreferencesInstance().getString("QrCodeCoin", "");

    }

    public static void setQRCodeCoin(String QrCodeCoin) {
        getPreferencesInstance().edit().putString("QrCodeCoin", QrCodeCoin).apply();
    }

    public static VerifyEstimationRes getLastTransaction() {
        // Returns null both when nothing is stored (Gson maps "" to null) and when parsing throws
        // for any reason.
        try {

            String lastTransactionSTriing = getPreferencesInstance().getString(LAST_TRANSACTION, "");
            return new com.google.gson.Gson().fromJson(lastTransactionSTriing, VerifyEstimationRes.class);

        } catch (Exception e) {
            return null;
        }

    }

    public static void lastTransactionData(VerifyEstimationRes verifyEstimationRes) {
        // Stored under LAST_TRANSACTION, which is a different key from the one setUser uses, so
        // the two objects never overwrite each other.
        String verifyEstimationResS = new com.google.gson.Gson().toJson(verifyEstimationRes);
        getPreferencesInstance().edit().putString(LAST_TRANSACTION, verifyEstimationResS).apply();

    }

    public static boolean isentersend() {
        return getPreferencesInstance().getBoolean(ISENTERISSEND, false);
    }

    public static void setEnterIssend(boolean status) {
        getPreferencesInstance().edit().putBoolean(ISENTERISSEND, status).apply();
    }

    public static void setisShowMedia(boolean value) {
        getPreferencesInstance().edit().putBoolean(SHOWMEDIAINGALARY, value).apply();
    }

    public static boolean isShowMedia() {
        // Falls back to true when unset; the other boolean flags here fall back to false.
        return getPreferencesInstance().getBoolean(SHOWMEDIAINGALARY, true);
    }

    public static void setNewLogin(boolean isNewLogin) {
        getPreferencesInstance().edit().putBoolean(USER_NEW_LOGIN, isNewLogin).apply();
    }

    /**
     * Builds a per-user key by appending "IsVerified", so user "u1" reads "u1IsVerified"; a null
     * name yields "nullIsVerified". An unknown user reads false.
     */
    public static boolean getUserVerified(String xmppUser) {
        String key = xmppUser + "IsVerified";
        return getPreferencesInstance().getBoolean(key, false);
    }

    /**
     * Can only set the flag to true. The only way shown to clear it is clearAllPreferences, which
     * does not keep these keys.
     */
    public static void setUserVerify(String xmppUser) {
        String key = xmppUser + "IsVerified";
        getPreferencesInstance().edit().putBoolean(key, true).apply();
    }
}
