/*
 * Computes SHA-2 digests of strings as hex text and checks a digest against one it computes. Only
 * SHA-256, SHA-384 and SHA-512 are accepted; empty input, other names or digest errors yield an
 * empty string, which the verify methods never accept as a match.
 */
package unnamed;

import android.util.Log;
import org.bouncycastle.util.encoders.Hex;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {

    private DigestUtils() {
    }

    private static final String TAG = "ek";

    private static final String DEFAULT_ALGORITHM = "SHA-256";

    private static final String[] SAFE_ALGORITHMS = {"SHA-256", "SHA-384", "SHA-512"};

    private static final String EMPTY = "";

    private static boolean isSafeAlgorithm(String algorithm) {
        for (String tmp : SAFE_ALGORITHMS) {
            if (tmp.equals(algorithm)) {
                return true;
            }
        }
        return false;
    }

    public static String sha256(String content) {
        return digest(content, DEFAULT_ALGORITHM);
    }

    /**
     * Returns lowercase hex from UTF-8 bytes: 64 characters for SHA-256, 96 for SHA-384, 128 for
     * SHA-512.
     */
    public static String digest(String content, String algorithm) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(algorithm)) {
            Log.e(TAG, "content or algorithm is null.");
            return EMPTY;
        }

        // Names are matched exactly, so a lowercase name like "sha-256" is rejected.
        if (!isSafeAlgorithm(algorithm)) {
            Log.e(TAG, "algorithm is not safe or legal");
            return EMPTY;
        }

        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(content.getBytes("UTF-8"));
            return Hex.toHexString(md.digest());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Error in generate SHA UnsupportedEncodingException");
            return EMPTY;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Error in generate SHA NoSuchAlgorithmException");
            return EMPTY;
        }
    }

    public static boolean verifyDigest(String content, String digest, String algorithm) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(digest) || TextUtils
                .isEmpty(algorithm)) {
            // Rejecting an empty digest here means the empty string returned on failure can never
            // match.
            return false;
        }

        String computed = digest(content, algorithm);
        // An exact, case-sensitive comparison, so an uppercase hex digest does not match.
        return digest.equals(computed);
    }

    public static boolean verifySha256(String content, String digest) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(digest)) {
            return false;
        }

        String computed = sha256(content);
        return digest.equals(computed);
    }
}
