/*
 * GCM multiplier: init stores the hash key H as 32-bit words, and multiplyH multiplies the given
 * block by H in place, so init must run before multiplyH.
 */
package unnamed;

import org.bouncycastle.crypto.modes.gcm.GCMMultiplier;
import org.bouncycastle.crypto.modes.gcm.GCMUtil;

public class IntKeyHolder implements GCMMultiplier {
    private int[] keys;

    @Override
    public void init(byte[] bytes) {
        this.keys = GCMUtil.asInts(bytes);
    }

    @Override
    public void multiplyH(byte[] bytes) {
        int[] values = GCMUtil.asInts(bytes);
        GCMUtil.multiply(values, this.keys);
        GCMUtil.asBytes(values, bytes);
    }
}
