package com.syritor.util;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syritor.ui.activities.wallet.QrcodeAddressScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * AddressValidator as the send screen's QR scan uses it: a payment URI with a valid BTC address is
 * taken with its amount, a plain valid one too; an address whose checksum is off is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressValidatorTest {

    private static final String BECH32 = "bc1qw508d6qejxtdg4y5r3zarvary0c5xw7kv8f3t4";

    @Test
    public void scannedAddressIsTakenOnlyWithAValidChecksum() {
        QrcodeAddressScanActivity accepted = scan("bitcoin:" + BECH32 + "?amount=0.5&label=rent");
        assertEquals(BECH32, AppPref.getQRCode());
        assertEquals("0.5", AppPref.getQRAmount());
        assertEquals("BTC", shadowOf(accepted).getResultIntent().getStringExtra("selectedCoin"));

        scan("1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN2");
        assertEquals("1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN2", AppPref.getQRCode());

        // One character changed: the Base58Check checksum no longer matches.
        QrcodeAddressScanActivity refused = scan("1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN3");
        assertEquals("", AppPref.getQRCode());
        assertEquals(Activity.RESULT_OK, shadowOf(refused).getResultCode());
        assertNull(shadowOf(refused).getResultIntent());
        assertEquals("Invalid qrcode address", ShadowToast.getTextOfLatestToast());
    }

    /** A payment URI whose amount is left empty gives its address and no amount. */
    @Test
    public void paymentUriWithAnEmptyAmountGivesTheAddress() {
        scan("bitcoin:" + BECH32 + "?amount=");
        assertEquals(BECH32, AppPref.getQRCode());
        assertEquals("", AppPref.getQRAmount());
    }

    private static QrcodeAddressScanActivity scan(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrcodeAddressScanActivity.class)
                .putExtra("selectedCoin", "BTC");
        QrcodeAddressScanActivity activity = Robolectric.buildActivity(QrcodeAddressScanActivity.class, intent).create().get();
        activity.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return activity;
    }
}
