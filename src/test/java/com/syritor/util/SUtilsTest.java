package com.syritor.util;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * SUtils' AES through the native library that BaseApp loads at start.
 */
@RunWith(RobolectricTestRunner.class)
public class SUtilsTest {

    @Test
    public void encryptThenDecryptGivesTheTextBackAsBase64() {
        String text = "{\"phoneNo\":\"5550100\"}";
        String encrypted = SUtils.encrypt(text);
        assertNotEquals("", encrypted);
        assertNotEquals(text, encrypted);
        String decrypted = SUtils.dcrypt(encrypted);
        assertEquals(text, new String(Base64.decode(decrypted, Base64.DEFAULT)));
    }
}
