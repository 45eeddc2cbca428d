/*
 * Implements the symmetric scheme of the login exchange. cipher derives an AES-256 key from
 * SHA-256 of key, newline and salt; encryptWithKey prepends a fresh IV to the CBC output and
 * Base64-encodes the whole; decrypt takes that layout apart again. The nonce helpers produce the
 * per-request secrets passed in as key, and one SecureRandom serves both nonces and IVs.
 */
package com.welbefen.kit.internal.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login crypto shared with the server. A text is sealed with AES/CBC/PKCS5Padding under the
 * key SHA-256(secret + "\n" + salt); a fresh random IV is put in front of the cipher text and the
 * whole is Base64. Credentials go out under a per-request nonce (secret = nonce, empty salt) and
 * the nonce travels beside them; texts the server seals for the client (the phone of an account)
 * use a fixed secret with the nonce as salt.
 */
public class CryptoUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** 32 random hex digits. */
    public static String generateNonce() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return HashUtils.hex(bytes);
    }

    /** A nonce that starts with the current time (hex milliseconds), then 16 random hex digits. */
    public static String getRawKeyByTime() {
        // Long.toHexString writes no leading zeros, so the length of the time part follows the
        // clock; substring(16) keeps the last 16 of the nonce's 32 hex digits.
        return Long.toHexString(System.currentTimeMillis()) + generateNonce().substring(16);
    }

    /** Seals text under the nonce; null stays null. */
    public static String encrypt(String nonce, String text) {
        return encryptWithKey(nonce, "", text);
    }

    /** Seals text under the secret key and the salt; null stays null. */
    public static String encryptWithKey(String key, String salt, String text) {
        if (text == null) {
            return null;
        }
        try {
            // A new IV on every call means the same text sealed twice gives different outputs;
            // decrypt recovers it as the first 16 bytes.
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, salt, iv);
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures become unchecked here, so callers of encrypt need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** Opens what encryptWithKey(key, salt, ...) sealed. */
    public static String decrypt(String key, String salt, String data) throws GeneralSecurityException {
        // java.util.Base64 throws IllegalArgumentException on malformed input, not
        // GeneralSecurityException.
        byte[] in = Base64.getDecoder().decode(data);
        // 32 bytes is the least encryptWithKey can produce: 16 bytes of IV plus one padded block,
        // since PKCS5 pads even empty text to 16 bytes. For example, a 5-byte text gives 32 bytes,
        // which is 44 Base64 characters.
        if (in.length < 32) {
            throw new GeneralSecurityException("sealed text too short");
        }
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, salt, Arrays.copyOf(in, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String salt, byte[] iv) throws GeneralSecurityException {
        byte[] raw = MessageDigest.getInstance("SHA-256")
                .digest((key + "\n" + (salt == null ? "" : salt)).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
