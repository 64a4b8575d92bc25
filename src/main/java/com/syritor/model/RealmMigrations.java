/*
 * Upgrades an on-device Realm schema when the app opens a file written under an older schema
 * version. Only a file at version 1 is changed: WalletBalances gains three boolean status fields,
 * and an AllUserData class is created whose columns mirror the AllUserData model, named through
 * AllUserDataFields.
 */
package com.syritor.model;

import com.syritor.model.chatmodel.api_responsemodel.StatusMessageModel;
import com.syritor.model.response.ChatUser;
import com.syritor.model.response.Token;
import com.syritor.model.response.User;
import com.syritor.model.response.UserAddresses;
import com.syritor.model.response.UserSettings;
import com.syritor.model.response.WalletBalances;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class RealmMigrations implements RealmMigration {
    private static final String TAG = "RealmMigrations";

    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {
        final RealmSchema schema = realm.getSchema();
        // Any other old version passes through unchanged, so each later schema change needs its
        // own branch here.
        if (oldVersion == 1) {
            final RealmObjectSchema walletSchedule = schema.get(WalletBalances.class.getSimpleName());
            if (walletSchedule != null) {
                // The hasField checks make each add safe to repeat, so a file that already has the
                // field does not fail on a duplicate field.
                if (!walletSchedule.hasField("btcStatus")) {
                    // Primitive boolean.class makes a required, non-nullable column, unlike the
                    // nullable Boolean.class columns used for AllUserData below.
                    walletSchedule.addField("btcStatus", boolean.class);
                }
                if (!walletSchedule.hasField("ethStatus")) {
                    walletSchedule.addField("ethStatus", boolean.class);
                }
                if (!walletSchedule.hasField("glamStatus")) {
                    walletSchedule.addField("glamStatus", boolean.class);
                }
            }
            RealmObjectSchema userDataSchedule = schema.get(AllUserData.class.getSimpleName());
            // Created only when absent; an AllUserData class that already exists is left as it is,
            // even if its fields differ.
            if (userDataSchedule == null) {
                // Linked classes are looked up by simple class name, the name Realm gives a model
                // class, so Token, User and the other linked classes must already exist in the
                // schema.
                schema.create(AllUserData.class.getSimpleName())
                        .addField(AllUserDataFields.SUCCESS, Boolean.class)
                        .addField(AllUserDataFields.IS_NEW_USER, Boolean.class)
                        .addField(AllUserDataFields.VERIFICATION_CODE, String.class)
                        .addField(AllUserDataFields.USER_ID, String.class, FieldAttribute.PRIMARY_KEY)
                        .addField(AllUserDataFields.IS_MNEMONIC_SET, Boolean.class)
                        .addRealmObjectField(AllUserDataFields.TOKEN.$, schema.get(Token.class.getSimpleName()))
                        .addRealmObjectField(AllUserDataFields.USER.$, schema.get(User.class.getSimpleName()))
                        .addRealmObjectField(AllUserDataFields.USER_SETTING.$, schema.get(UserSettings.class.getSimpleName()))
                        .addRealmObjectField(AllUserDataFields.CHAT_USER.$, schema.get(ChatUser.class.getSimpleName()))
                        .addRealmObjectField(AllUserDataFields.STATUS_MESSAGE.$, schema.get(StatusMessageModel.class.getSimpleName()))
                        .addRealmListField(AllUserDataFields.USER_ADDRESSES.$, schema.get(UserAddresses.class.getSimpleName()));
            }
        }
    }
}
