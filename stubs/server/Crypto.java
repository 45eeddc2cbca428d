// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: its side of the client's login crypto (CryptoUtils).
package server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding under SHA-256(secret + "\n" + salt), random IV in front, Base64: credentials
 * come sealed under the request's nonce (empty salt); the phone the server hands out is sealed under
 * the fixed key of MXAPI.decrypt with the nonce as salt.
 */
class Crypto {
    /** The key MXAPI.decrypt opens server-sealed texts with (as it stands in the client). */
    static final String CLIENT_KEY = "JS_SECRET_KEY_PLACEHOLDER";

    /** Opens a credential sealed under the nonce; a 400 error when it doesn't open. */
    static String open(String nonce, String data) {
        if (data == null) return null;
        try {
            byte[] in = Base64.getDecoder().decode(data);
            if (in.length < 32) throw new GeneralSecurityException("short");
            Cipher c = cipher(Cipher.DECRYPT_MODE, nonce, "", Arrays.copyOf(in, 16));
            return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Req.ApiError(400, "credentials could not be read");
        }
    }

    /** Seals a text for the client under the fixed key, the nonce as salt. */
    static String sealForClient(String nonce, String text) {
        try {
            byte[] iv = new byte[16];
            Store.RANDOM.nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, CLIENT_KEY, nonce, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seals under the nonce, as the client does (for tests that act as the client). */
    static String seal(String nonce, String text) {
        try {
            byte[] iv = new byte[16];
            Store.RANDOM.nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, nonce, "", iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key, String salt, byte[] iv) throws GeneralSecurityException {
        byte[] raw = MessageDigest.getInstance("SHA-256").digest((key + "\n" + salt).getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(iv));
        return c;
    }
}
