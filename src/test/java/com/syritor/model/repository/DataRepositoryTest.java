package com.syritor.model.repository;

import android.os.Looper;

import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.Token;
import com.syritor.model.response.User;
import com.syritor.model.response.UserAddresses;
import com.syritor.util.AppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * DataRepository reading back what the app stores in the default Realm that BaseApp configures.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    private static final String BTC_ADDRESS = "1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN2";

    @Test
    public void readsBackUserTokenAndWalletAddresses() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            Token token = new Token();
            token.setTokenType("Bearer");
            token.setAccessToken("access-1");
            token.setRefreshToken("refresh-1");
            User user = new User();
            user.setId("7");
            user.setCountryCode("1");
            user.setPhoneNo("5550100");
            user.setToken(token);
            r.insertOrUpdate(user);
            UserAddresses btc = new UserAddresses();
            btc.setCoinType("BTC");
            btc.setAddress(BTC_ADDRESS);
            r.insertOrUpdate(btc);
        });

        assertEquals("15550100", DataRepository.UserNumber());
        assertEquals("refresh-1", DataRepository.getRefreshToken());
        assertEquals("7", DataRepository.getUserID());
        DataRepository repository = new DataRepository();
        assertEquals("5550100", repository.getUser().getPhoneNo());
        assertEquals(BTC_ADDRESS, repository.getWalletAddressesByType("BTC").getAddress());
        assertEquals("BTC", repository.getCoinByAddress(BTC_ADDRESS).getCoinType());
        assertNull(repository.getCoinByAddress("unknown"));

        // A refreshed token reaches AppPref at once and replaces the Token row asynchronously.
        RefreshTokenResponse refreshed = new RefreshTokenResponse();
        refreshed.setTokenType("Bearer");
        refreshed.setAccessToken("access-2");
        refreshed.setRefreshToken("refresh-2");
        DataRepository.storeToken(refreshed);
        assertEquals("access-2", AppPref.getAuthorizationKey());
        for (int i = 0; i < 200 && !"refresh-2".equals(storedRefreshToken(realm)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("refresh-2", storedRefreshToken(realm));
        assertEquals(1, realm.where(Token.class).findAll().size());
    }

    private static String storedRefreshToken(Realm realm) {
        Token token = realm.where(Token.class).findFirst();
        return token == null ? null : token.getRefreshToken();
    }
}
