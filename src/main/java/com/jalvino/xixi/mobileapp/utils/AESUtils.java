/*
 * Encrypts a string with AES under one fixed key and returns the ciphertext as a single Base64
 * line, building a new Cipher on each call.
 */
package com.jalvino.xixi.mobileapp.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding over the UTF-8 bytes, Base64 (NO_WRAP) text out. The server decodes with
 * the same KEY.
 */
public class AESUtils {
    /**
     * AES needs a key of 16, 24 or 32 bytes, and this string's UTF-8 bytes set that length; the
     * decoding side must use the same value.
     */
    public static final String KEY = "xixiShipwashKey1";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
            // PKCS5 padding always adds bytes: 5 input bytes give 16 encrypted bytes, and 16 give
            // 32.
            byte[] encrypted = cipher.doFinal(plain.getBytes(UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
