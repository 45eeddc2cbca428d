// Stand-in for BouncyCastle's package-private 12-round ChaCha permutation (SPHINCS); hands on to the public ChaChaEngine core.
package unnamed;

import org.bouncycastle.crypto.engines.ChaChaEngine;
import org.bouncycastle.util.Pack;

class StatePermutation {
    private static final int ROUNDS = 12;

    /** Permutes the 64-byte state in (16 little-endian words) into out, which may be in itself. */
    void permute(byte[] out, byte[] in) {
        int[] state = Pack.littleEndianToInt(in, 0, 16);
        int[] x = new int[16];
        ChaChaEngine.chachaCore(ROUNDS, state, x);
        // chachaCore adds the input words to its result; the bare permutation does not.
        for (int i = 0; i < 16; i++) {
            x[i] -= state[i];
        }
        Pack.intToLittleEndian(x, out, 0);
    }
}
