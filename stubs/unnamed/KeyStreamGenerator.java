// Stand-in for BouncyCastle's package-private NewHope ChaCha20 helper; hands on to the public ChaChaEngine.
package unnamed;

import org.bouncycastle.crypto.engines.ChaChaEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

final class KeyStreamGenerator {
    private KeyStreamGenerator() {
    }

    /** XORs len bytes of buf from off, in place, with the 20-round ChaCha stream of key and the 8-byte nonce. */
    static void generate(byte[] key, byte[] nonce, byte[] buf, int off, int len) {
        ChaChaEngine engine = new ChaChaEngine(20);
        engine.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
        engine.processBytes(buf, off, len, buf, off);
    }
}
