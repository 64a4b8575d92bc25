package com.syritor.model;

import com.syritor.BaseApp;
import com.syritor.model.response.User;
import com.syritor.model.response.WalletBalances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * RealmMigrations upgrading a realm stored at schema version 1 to the version BaseApp opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmMigrationsTest {

    @Test
    public void upgradesVersionOneByCreatingAllUserData() {
        Realm old = Realm.getInstance(new RealmConfiguration.Builder()
                .name("migration-test.realm").schemaVersion(1).build());
        old.where(User.class).findAll();
        old.where(WalletBalances.class).findAll();
        old.close();

        long[] versions = new long[2];
        RealmObjectSchema[] created = new RealmObjectSchema[2];
        RealmConfiguration current = new RealmConfiguration.Builder()
                .name("migration-test.realm")
                .schemaVersion(BaseApp.REALM_SCHEMA_VERSION)
                .migration((realm, oldVersion, newVersion) -> {
                    assertNull(realm.getSchema().get("AllUserData"));
                    new RealmMigrations().migrate(realm, oldVersion, newVersion);
                    versions[0] = oldVersion;
                    versions[1] = newVersion;
                    created[0] = realm.getSchema().get("AllUserData");
                    created[1] = realm.getSchema().get("WalletBalances");
                })
                .build();
        Realm realm = Realm.getInstance(current);

        assertEquals(1, versions[0]);
        assertEquals(2, versions[1]);
        assertNotNull(created[0]);
        assertTrue(created[0].hasField("userAddresses"));
        assertTrue(created[1].hasField("btcStatus"));
        // The created class matches the model, so it can be written and read.
        realm.executeTransaction(r -> {
            AllUserData data = new AllUserData();
            data.setUserId("u1");
            data.setIsNewUser(true);
            r.insertOrUpdate(data);
        });
        assertEquals("u1", realm.where(AllUserData.class).findFirst().getUserId());
    }
}
