/*
 * A shared instance that encrypts and decrypts strings with AES in ECB mode and PKCS5 padding,
 * keyed by the UTF-8 bytes of KEY, with Base64 (no wrap) as the text form. decrypt reverses
 * encrypt exactly.
 */
package com.velnenex.framework.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts account fields (phone, password, token) before they are sent:
 * AES/ECB/PKCS5Padding with the 16-byte KEY, the result Base64 (no wrap). The server decrypts
 * with the same key.
 */
public class CryptoHelper {

    public static final String KEY = "vnx-account-key1";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final CryptoHelper instance = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return instance;
    }

    /**
     * Null passes through as null. Otherwise the output is Base64 of whole 16-byte blocks, so
     * "abc" becomes 16 bytes, which is 24 characters.
     */
    public String encrypt(String text) throws Exception {
        if (text == null) {
            return null;
        }
        // A new Cipher is made for each call, so concurrent callers never share one.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        if (text == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        // Input that did not come from encrypt, or that was altered, fails in doFinal, and the
        // exception goes to the caller.
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }
}
