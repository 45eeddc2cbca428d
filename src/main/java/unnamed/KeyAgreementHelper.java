/*
 * Derives a 32-byte shared secret from a NewHope private key stored by init and a peer's NewHope
 * public key. init must run first, and parameters of other types fail with ClassCastException.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.pqc.crypto.newhope.NHPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.newhope.NHPublicKeyParameters;

public class KeyAgreementHelper {

    private NHPrivateKeyParameters params;

    public byte[] deriveSecret(CipherParameters parameters) {
        NHPublicKeyParameters other = (NHPublicKeyParameters) parameters;
        byte[] secret = new byte[32];
        HashUtil.computeSharedSecret(secret, params.getSecData(), other.getPubData());
        return secret;
    }

    public void init(CipherParameters parameters) {
        params = (NHPrivateKeyParameters) parameters;
    }

}
