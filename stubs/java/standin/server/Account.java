package standin.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in REST backend ({@link StandInServer}): one user known by phone, with the
 * state the endpoints read and change, and the JSON views of it in the shapes the app's models
 * read (User, UserSettings, ChatUser, StatusMessageModel, UserAddresses).
 */
final class Account {

    /** The keys of UserSettings that the settings calls may change. */
    static final String[] SETTING_KEYS = {"badge", "faceDeductorEnabled", "fingerPrintEnabled",
            "fingerPrintHash", "isAgreed", "isEmailNotificationEnabled", "isSMSNotificationEnabled",
            "languageCode", "profilePicture", "deviceFCMId", "twoFaEnabled", "secretMsgTime",
            "isSecurityAnsExist"};

    final String id;
    final String countryCode;
    final String phoneNo;
    final long createdAt = System.currentTimeMillis();
    /** Set once the phone has been verified by OTP. */
    boolean registered;
    String chatName;
    String chatPassword;
    String verificationCode;
    private String pinHash;
    int wrongPins;
    long blockedUntil;
    /** The paper key the user saved, and the one last generated for them. */
    List<String> mnemonic;
    List<String> offeredMnemonic;
    final Map<String, String> addresses = new LinkedHashMap<>();
    final Map<String, BigDecimal> balances = new HashMap<>();
    final JsonObject profile = new JsonObject();
    final JsonObject settings = J.o("isAgreed", false, "isEmailNotificationEnabled", false,
            "isSMSNotificationEnabled", false, "fingerPrintEnabled", false, "faceDeductorEnabled", false,
            "twoFaEnabled", false, "isSecurityAnsExist", false, "languageCode", "en", "kycStatus", "none");
    final JsonObject privacy = J.o("onlineDisplay", "everyone", "readReceipts", true, "lastSeen", "everyone",
            "profilePic", "everyone", "statusMsg", "everyone");
    final List<JsonObject> statusMessages = new ArrayList<>();
    /** The phone numbers of the last contact sync, as the app sent them. */
    final Set<String> contacts = new LinkedHashSet<>();
    final Set<String> blocked = new LinkedHashSet<>();
    final Map<String, JsonObject> mutes = new LinkedHashMap<>();
    String statusLanguage = "en";
    JsonObject kyc;

    Account(String id, String countryCode, String phoneNo) {
        this.id = id;
        this.countryCode = countryCode;
        this.phoneNo = phoneNo;
    }

    String fullNumber() {
        return countryCode + phoneNo;
    }

    boolean hasPin() {
        return pinHash != null;
    }

    void setPin(String pin) {
        pinHash = pin == null ? null : hash(id + ":" + pin);
        wrongPins = 0;
        blockedUntil = 0;
    }

    boolean pinMatches(String pin) {
        return pinHash != null && pin != null && pinHash.equals(hash(id + ":" + pin));
    }

    String name() {
        String legal = J.s(profile, "legalName");
        return legal != null && !legal.isBlank() ? legal : "+" + fullNumber();
    }

    /** Whether this user lists the other user's number among the contacts it synced. */
    boolean hasContact(Account other) {
        for (String c : contacts) {
            if (StandInServer.numberMatches(J.digits(c), other)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a privacy value ("everyone", "contacts", "nobody", …) lets the viewer see it. */
    boolean shows(String privacyKey, Account viewer) {
        if (viewer == this) {
            return true;
        }
        String v = String.valueOf(J.s(privacy, privacyKey)).toLowerCase();
        if (v.contains("nobody") || v.contains("none") || v.equals("false")) {
            return false;
        }
        return !v.contains("contact") || hasContact(viewer);
    }

    JsonObject user() {
        return J.o("id", id, "userId", id, "firstName", J.s(profile, "firstName"),
                "lastName", J.s(profile, "lastName"), "legalName", J.s(profile, "legalName"),
                "email", J.s(profile, "email"), "role", "user", "phoneNo", phoneNo,
                "countryCode", countryCode, "userName", chatName, "isPhoneVerified", registered,
                "isEmailVerified", false, "createdAt", J.iso(createdAt));
    }

    JsonObject settingsJson() {
        JsonObject s = settings.deepCopy();
        s.addProperty("id", id);
        return s;
    }

    JsonObject chatUser() {
        return chatName == null ? null : J.o("userName", chatName, "password", chatPassword);
    }

    JsonObject activeStatus() {
        for (JsonObject m : statusMessages) {
            if (m.get("isActive").getAsBoolean()) {
                return m;
            }
        }
        return null;
    }

    static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
