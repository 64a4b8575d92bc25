/*
 * Reads and writes the locally persisted account, token, chat, settings and wallet-address records
 * in Realm. The static helpers each open and close their own default Realm. They return plain
 * strings, falling back to "" on any failure. The instance methods share the one Realm opened by
 * the constructor. They mostly return detached copies, or null when the record is missing. Token
 * storage writes the access and refresh tokens to AppPref immediately, then replaces the stored
 * Token row in a background transaction.
 */
package com.syritor.model.repository;

import com.syritor.model.chatmodel.api_responsemodel.StatusMessageModel;
import com.syritor.model.response.ChatUser;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.Token;
import com.syritor.model.response.User;
import com.syritor.model.response.UserAddresses;
import com.syritor.model.response.UserSettings;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.util.AppPref;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

import retrofit2.Response;

public class DataRepository {

    /**
     * Opened once per repository and thread-confined like any Realm instance, so instance methods
     * must run on the thread that constructed the object.
     */
    private Realm mRealm;

    public DataRepository() {
        this.mRealm = Realm.getDefaultInstance();
    }

    /**
     * Concatenates without a separator, so country code "1" and phone "2025550123" give
     * "12025550123". A failed lookup contributes "" for its part.
     */
    public static String UserNumber() {
        return getCountryCode() + getPhoneNumber();
    }

    /**
     * With no stored User, findFirst returns null, the getter throws, and the catch turns it into
     * "". The same holds for every static getter below.
     */
    public static String getCountryCode() {
        try (Realm realm = Realm.getDefaultInstance()) {
            User u = realm.where(User.class).findFirst();
            return u.getCountryCode();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPhoneNumber() {
        try (Realm realm = Realm.getDefaultInstance()) {
            User u = realm.where(User.class).findFirst();
            return u.getPhoneNo();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A User whose token link is null also ends in the catch and yields "".
     */
    public static String getRefreshToken() {
        try (Realm realm = Realm.getDefaultInstance()) {
            User u = realm.where(User.class).findFirst();
            return u.getToken().getRefreshToken();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static String getUserID() {
        try (Realm realm = Realm.getDefaultInstance()) {
            User u = realm.where(User.class).findFirst();
            // The id is string-concatenated, so a numeric id 42 becomes "42".
            return u.getId() + "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getUserName() {
        try (Realm realm = Realm.getDefaultInstance()) {
            User u = realm.where(User.class).findFirst();
            return u.getUserName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getUserUID() {
        try (Realm realm = Realm.getDefaultInstance()) {
            User u = realm.where(User.class).findFirst();
            return "" + u.getUserId();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Only the first list element is stored. A null body or empty list leaves both AppPref and
     * Realm untouched.
     */
    public static void storeToken(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        if (response.body() != null && response.body().list.size() > 0)
            storeToken(response.body().list.get(0));
    }

    /**
     * A null response is ignored.
     */
    public static void storeToken(RefreshTokenResponse response) {
        if (response != null) {
            // The preferences are updated synchronously, before the Realm write below finishes, so
            // AppPref is current even while the transaction is still pending.
            AppPref.setAuthorizationKey(response.getAccessToken());
            AppPref.setRefreshToken(response.getRefreshToken());
            // This Realm is kept open only to run the async transaction. It is closed in both the
            // success and the error callback, so it is released whichever way the write ends.
            Realm callerRealm = Realm.getDefaultInstance();
            callerRealm.executeTransactionAsync(
                    realm -> {
                        // Deleting every Token before inserting keeps at most one Token row, so
                        // findFirst-style reads see only the newest token.
                        realm.where(Token.class).findAll().deleteAllFromRealm();

                        Token token = new Token();
                        token.setAccessToken(response.getAccessToken());
                        token.setExpiresIn(response.getExpiresIn());
                        token.setRefreshToken(response.getRefreshToken());
                        token.setTokenType(response.getTokenType());
                        realm.insertOrUpdate(token);
                    }, () -> {
                        callerRealm.close();
                    }, (Throwable e) -> {
                        e.printStackTrace();
                        callerRealm.close();
                    }
            );
        }
    }
    /**
     * requireNonNull turns a missing row into an exception, which the catch converts into a null
     * return. copyFromRealm detaches the result, so it can be read after mRealm closes or on
     * another thread.
     */
    public StatusMessageModel getStatusMessage() {
        try {
            StatusMessageModel model = mRealm.where(StatusMessageModel.class).findFirst();
            Objects.requireNonNull(model);
            return mRealm.copyFromRealm(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ChatUser getChatUser() {
        try {
            ChatUser user = mRealm.where(ChatUser.class).findFirst();
            Objects.requireNonNull(user);
            return mRealm.copyFromRealm(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other getters, this returns the managed, live object. It is bound to mRealm and
     * its thread, and it reflects later writes.
     */
    public User getUser() {
        try {
            return mRealm.where(User.class).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public UserSettings getUserSettings() {
        try {
            UserSettings settings = mRealm.where(UserSettings.class).findFirst();
            Objects.requireNonNull(settings);
            return mRealm.copyFromRealm(settings);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The async delete is only queued, and the synchronous flag update below runs right away. The
     * flag can therefore be committed before the addresses are actually removed. Errors from the
     * synchronous transaction are not caught here.
     */
    public void removeWalletAddresses() {
        try {
            mRealm.executeTransactionAsync(r -> {
                r.where(UserAddresses.class).findAll().deleteAllFromRealm();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRealm.executeTransaction(realm -> {
            VerificationUserModel u = realm.where(VerificationUserModel.class).findFirst();
            if (u != null) {
                // The flag is set only when a VerificationUserModel row already exists. No new row
                // is created.
                u.setIsMnemonicSet(true);
                realm.insertOrUpdate(u);
            }
        });
    }

    /**
     * Matches the "address" field exactly and returns a detached copy of the first hit, or null
     * when none matches.
     */
    public UserAddresses getCoinByAddress(String address) {
        try {
            UserAddresses addresses = mRealm.where(UserAddresses.class).equalTo("address", address).findFirst();
            Objects.requireNonNull(addresses);
            return mRealm.copyFromRealm(addresses);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public UserAddresses getWalletAddressesByType(String coinType) {
        try {
            UserAddresses addresses = mRealm.where(UserAddresses.class).equalTo("coinType", coinType).findFirst();
            Objects.requireNonNull(addresses);
            return mRealm.copyFromRealm(addresses);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns live, managed results tied to mRealm. They update as the table changes and must not
     * be read from another thread.
     */
    public RealmResults<UserAddresses> getWalletAddresses() {
        try {
            return mRealm.where(UserAddresses.class).findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
