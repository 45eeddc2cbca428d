/*
 * Decrypts one Base64 line with AES in CBC mode. The UTF-8 bytes of the key and IV strings are
 * used directly, so they must be 16, 24 or 32 bytes and exactly 16 bytes long, or init throws.
 */
package com.welbefen.kit.internal.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 decryption of one Base64 line of an exported message history file.
 */
public class CipherUtils {
    public static String decrypt(String key, String iv, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // doFinal strips the PKCS5 padding; a wrong key or a damaged line usually ends in
        // BadPaddingException.
        byte[] plain = cipher.doFinal(Base64.decode(base64, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
