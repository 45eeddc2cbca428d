package com.welbefen.kit.internal.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps text typed on the safe keyboard encrypted in memory.
 * <p>
 * A random AES key is made once per process and never leaves it. {@link #encrypt(String)}
 * gives base64(iv | AES-GCM ciphertext); {@link #decrypt(String)} reverses it and gives null for
 * null, empty or damaged input.
 */
public final class SafeTextUtils {

    private static final int IV_LEN = 12;
    private static SecretKey sKey;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SafeTextUtils() {
    }

    private static synchronized SecretKey key() throws GeneralSecurityException {
        if (sKey == null) {
            KeyGenerator gen = KeyGenerator.getInstance("AES");
            gen.init(128, RANDOM);
            sKey = gen.generateKey();
        }
        return sKey;
    }

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LEN];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] body = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LEN + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(body, 0, out, IV_LEN, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return null;
        }
        try {
            byte[] all = Base64.decode(encrypted, Base64.NO_WRAP);
            if (all.length <= IV_LEN) {
                return null;
            }
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, IV_LEN));
            byte[] plain = c.doFinal(all, IV_LEN, all.length - IV_LEN);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
