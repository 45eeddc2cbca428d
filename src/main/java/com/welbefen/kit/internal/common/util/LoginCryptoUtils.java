package com.welbefen.kit.internal.common.util;

/**
 * The nonce and password sealing of a login, the same scheme as CryptoUtils.
 */
public class LoginCryptoUtils {

    public static String generateNonce() {
        return CryptoUtils.generateNonce();
    }

    public static String encryptPassword(String nonce, String password) {
        return CryptoUtils.encrypt(nonce, password);
    }
}
