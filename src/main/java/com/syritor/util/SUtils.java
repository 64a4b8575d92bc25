/*
 * Turns request objects into encrypted, Base64-encoded bodies and back. The key, IV, key algorithm
 * and cipher transformation all come from native methods. generateString serializes the object
 * with Gson and hands the JSON to encrypt. Plain Base64 helpers cover URL text.
 */
package com.syritor.util;

import android.util.Base64;

import com.syritor.model.request.RequestDataBody;
import com.google.gson.Gson;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SUtils {


    public static native String getVal1();

    public static native String getVal2();

    public static native String getVal3();

    public static native String getVal4();

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE; on any exception the stack trace is printed and an empty
     * string is returned.
     */
    public static String encrypt(String value) {
        String encryptedString = "";
        try {

            SecretKeySpec skeySpec = new SecretKeySpec(getVal1().getBytes(), getVal3());
            Cipher cipher = Cipher.getInstance(getVal4());
            cipher.init(1, skeySpec, new IvParameterSpec(getVal2().getBytes()));
            encryptedString = Base64.encodeToString(cipher.doFinal(value.getBytes()), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }

    public static RequestDataBody generateString(Object object) {
        Gson gson = new Gson();
        String request = "request " + gson.toJson(object);
        String string = encrypt(gson.toJson(object));
        // Base64 flag 0 is DEFAULT, which inserts line breaks and ends with a newline, so trim
        // strips that trailing break before the body is built.
        return new RequestDataBody(string.trim());
    }

public static String dcrypt(String encryptedString) {
    String normal="";
    try {
        SecretKeySpec skeySpec = new SecretKeySpec(getVal1().getBytes(), getVal3());
        Cipher cipher = Cipher.getInstance(getVal4());
        // Mode 2 is Cipher.DECRYPT_MODE; if decoding or decryption throws, the input string itself
        // is returned.
        cipher.init(2, skeySpec, new IvParameterSpec(getVal2().getBytes()));
          normal = Base64.encodeToString(cipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT)), Base64.DEFAULT);
    }catch (Exception e){
        e.printStackTrace();
        normal = encryptedString;
    }
    return normal;
}

 /**
  * Plain Base64 with DEFAULT flags and no key; decryptUrl reverses it, and both convert between
  * strings and bytes with the platform default charset.
  */
 public static String encryptUrl(String encodemessage){
        return new String(Base64.encode(encodemessage.getBytes(),Base64.DEFAULT));

}


public static String decryptUrl(String decrpytmessage){
         return new String(Base64.decode(decrpytmessage.getBytes(),Base64.DEFAULT));
}
}
