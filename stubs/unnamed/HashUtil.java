// Stand-in for BouncyCastle's package-private NewHope key exchange core; hands on to the public NHKeyPairGenerator and NHAgreement.
package unnamed;

import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.pqc.crypto.newhope.NHAgreement;
import org.bouncycastle.pqc.crypto.newhope.NHKeyPairGenerator;
import org.bouncycastle.pqc.crypto.newhope.NHPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.newhope.NHPublicKeyParameters;

final class HashUtil {
    private HashUtil() {
    }

    /** Fills send (the 1824-byte public message) and sk (the 1024 secret coefficients) with a fresh key pair. */
    static void generateKeys(SecureRandom random, byte[] send, short[] sk) {
        NHKeyPairGenerator generator = new NHKeyPairGenerator();
        generator.init(new KeyGenerationParameters(random, 1024));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        byte[] pub = ((NHPublicKeyParameters) pair.getPublic()).getPubData();
        short[] sec = ((NHPrivateKeyParameters) pair.getPrivate()).getSecData();
        System.arraycopy(pub, 0, send, 0, pub.length);
        System.arraycopy(sec, 0, sk, 0, sec.length);
    }

    /** Writes into shared the 32-byte key that sk and the peer's received message give. */
    static void computeSharedSecret(byte[] shared, short[] sk, byte[] received) {
        NHAgreement agreement = new NHAgreement();
        agreement.init(new NHPrivateKeyParameters(sk));
        byte[] key = agreement.calculateAgreement(new NHPublicKeyParameters(received));
        System.arraycopy(key, 0, shared, 0, key.length);
    }
}
