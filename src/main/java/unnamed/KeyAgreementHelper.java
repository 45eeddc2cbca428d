package unnamed;

import org.bouncycastle.crypto.CipherParameters;

public class KeyAgreementHelper {

    private PrivateParameters params;

    /**
     * init must run first. The secret is always written into a new 32-byte array.
     */
    public byte[] deriveSecret(CipherParameters parameters) {
        SecretParameters other = (SecretParameters) parameters;
        byte[] secret = new byte[32];
        HashUtil.computeSharedSecret(secret, params.key, other.key);
        return secret;
    }

    public void init(CipherParameters parameters) {
        params = (PrivateParameters) parameters;
    }

}
