/*
 * Draws a uniform int in [0, bound) from a SecureRandom without modulo bias.
 */
package unnamed;

import java.security.SecureRandom;

public class RandomUtil {
    static int nextBoundedInt(SecureRandom rnd, int bound) {
        int r, m = bound - 1;
        if ((bound & -bound) == bound)
        {
            // For bound 8, this keeps the top three of 31 random bits, giving 0..7.
            r = (int) ((bound * (long)(rnd.nextInt() >>> 1)) >> 31);
        }
        else
        {
            for (;;)
            {
                int bits = rnd.nextInt() >>> 1;
                int val = bits % bound;
                // A negative sum means the addition overflowed because bits fell in the incomplete
                // last block, so the draw is retried to avoid bias.
                if (bits - val + m >= 0)
                {
                    r = val;
                    break;
                }
            }
        }
        return r;
    }
}
