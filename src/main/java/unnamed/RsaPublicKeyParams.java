package unnamed;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import java.math.BigInteger;

import org.bouncycastle.crypto.CipherParameters;

public class RsaPublicKeyParams
        implements CipherParameters {

    private RSAKeyParameters key;
    private BigInteger exponent;

    /**
     * Parameters for an RSA public key.
     *
     * @param key      the RSA key parameters, must not be a private CRT key
     * @param exponent the accompanying value
     */
    public RsaPublicKeyParams(
            RSAKeyParameters key,
            BigInteger exponent) {
        // Only RsaPrivateCrtKeyParameters instances are rejected. Nothing else about key or
        // exponent is checked, so null values are accepted.
        if (key instanceof RSAPrivateCrtKeyParameters) {
            throw new IllegalArgumentException("RSA parameters should be for a public key");
        }

        this.key = key;
        this.exponent = exponent;
    }

    public BigInteger getExponent() {
        return exponent;
    }

    public RSAKeyParameters getKey() {
        return key;
    }
}
