/*
 * Generates key pairs. init keeps the random source, and generateKeyPair has HashUtil.generateKeys
 * fill a 1824-byte array and a 1024-element short array. The bytes are wrapped as
 * NHPublicKeyParameters and the shorts as NHPrivateKeyParameters.
 */
package unnamed;

import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.pqc.crypto.newhope.NHPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.newhope.NHPublicKeyParameters;

public class NtruKeyPairGenerator implements AsymmetricCipherKeyPairGenerator {
    private SecureRandom random;

    @Override
    public void init(KeyGenerationParameters param) {
        // Must run before generateKeyPair, which reads this source.
        random = param.getRandom();
    }

    @Override
    public AsymmetricCipherKeyPair generateKeyPair() {
        byte[] priv = new byte[1824];
        short[] H = new short[1024];
        HashUtil.generateKeys(random, priv, H);

        return new AsymmetricCipherKeyPair(
                new NHPublicKeyParameters(priv), new NHPrivateKeyParameters(H));
    }
}
