/*
 * Branch-free integer routines that turn 1024 short coefficients into 256 bits and back. Each bit
 * uses four coefficients, at offsets u, 256+u, 512+u and 768+u. encodeBlock derives 32 bytes from
 * a seed and a tag byte, mixes one bit of them into each group, and writes two-bit results into s.
 * decodeBlock combines two such arrays per group and sets one plaintext bit from packFour. Choices
 * are made with sign masks rather than branches.
 */
package unnamed;

class ModQCodec {
    static short packFour(int a0, int a1, int a2, int a3) {
        a0 = modReduce(a0) + modReduce(a1) + modReduce(a2) + modReduce(a3);
        // Subtracting the bound and shifting the sign bit down unsigned gives 1 when the summed
        // distances fall below the bound and 0 otherwise.
        return (short) ((a0 - 98312) >>> 31);
    }

    static int absValue(int x) {
        int sign = x >> 31;
        // sign is 0 or -1. For x = -5: (-5 ^ -1) - (-1) = 4 + 1 = 5. Integer.MIN_VALUE comes back
        // unchanged.
        return (x ^ sign) - sign;
    }

    static int splitCoefficient(int[] d, int pos0, int pos1, int e) {
        int s0 = (e * 2730 >> 25);
        // The shift gives an estimate of the quotient. The sign-bit term is -1 when the remainder
        // is above the bound, which adds one without a branch.
        s0 = s0 - (((12288 - (e - s0 * 12289)) >> 31));
        // Writes two neighbouring halves. With s0 = 5, d[pos0] = 2 + 1 = 3 and d[pos1] = 2 + 0 =
        // 2. With s0 = 4, both are 2.
        d[pos0] = (s0 >> 1) + (s0 & 1);
        d[pos1] = ((s0 - 1) >> 1) + ((s0 - 1) & 1);
        s0 = absValue(e - 2 * d[pos0] * 12289);
        return s0;
    }

    static int modReduce(int x) {
        int t = x * 2730 >> 27;
        t = t - ((49155 - (x - 49156 * t)) >> 31);
        return absValue(((t >> 1) + (t & 1)) * 98312 - x);
    }

    static void encodeBlock(short[] s, short[] SK, byte[] seed, byte seedTag) {
        byte[] seedTagged = new byte[8];
        seedTagged[0] = seedTag;

        byte[] key = new byte[32];
        KeyStreamGenerator.generate(seed, seedTagged, key, 0, key.length);

        int[] di = new int[8];
        int[] f = new int[4];

        int pos0, pos1, pos2, pos3;
        for (int u = 0; u < 256; u++) {
            // Bit u of the derived key: bit u & 7 of byte u >>> 3, lowest bit first within each
            // byte.
            int b0 = (key[u >>> 3] >>> (u & 7)) & 1;

            pos0 = 0 + u;
            int norm = splitCoefficient(di, 0, 4, SK[pos0] * 8 + b0 * 4);

            pos1 = 256 + u;
            norm += splitCoefficient(di, 1, 5, SK[pos1] * 8 + b0 * 4);

            pos2 = 512 + u;
            norm += splitCoefficient(di, 2, 6, SK[pos2] * 8 + b0 * 4);

            pos3 = 768 + u;
            norm += splitCoefficient(di, 3, 7, SK[pos3] * 8 + b0 * 4);

            // flag is -1 when the summed norms exceed the bound and 0 otherwise. It serves as a
            // mask that picks d[4..7] over d[0..3] without branching.
            int flag = (24577 - norm) >> 31;

            f[0] = (flag & di[4]) ^ (~flag & di[0]);
            f[1] = (flag & di[5]) ^ (~flag & di[1]);
            f[2] = (flag & di[6]) ^ (~flag & di[2]);
            f[3] = (flag & di[7]) ^ (~flag & di[3]);

            s[pos0] = (short) ((f[0] - f[3]) & 3);
            s[pos1] = (short) ((f[1] - f[3]) & 3);
            s[pos2] = (short) ((f[2] - f[3]) & 3);
            // The last output also records the choice: with flag -1 it stores 2*f[3] + 1, masked
            // to two bits.
            s[pos3] = (short) ((f[3] * 2 - flag) & 3);
        }
    }

    static void decodeBlock(byte[] plaintext, short[] s1, short[] s2) {
        // plaintext is cleared first because bits are ORed in. It must hold at least 32 bytes.
        org.bouncycastle.util.Arrays.fill(plaintext, (byte) 0);
        int[] f = new int[4];

        int pos0, pos1, pos2, pos3;
        for (int u = 0; u < 256; u++) {

            pos0 = 0 + u;
            f[0] = (s1[pos0] * 8 + (12289 * 16)) - (s2[pos0] * 2 + s2[768 + u]) * 12289;

            pos1 = 256 + u;
            f[1] = (s1[pos1] * 8 + (12289 * 16)) - (s2[pos1] * 2 + s2[768 + u]) * 12289;

            pos2 = 512 + u;
            f[2] = (s1[pos2] * 8 + (12289 * 16)) - (s2[pos2] * 2 + s2[768 + u]) * 12289;

            pos3 = 768 + u;
            // The fourth coefficient gets no shared term, while each of the other three adds
            // s2[768 + u].
            f[3] = (s1[pos3] * 8 + (12289 * 16)) - s2[pos3] * 12289;

            // packFour gives 0 or 1, shifted into bit u & 7 of byte u >>> 3, the same layout
            // encodeBlock reads from its key.
            plaintext[u >>> 3] |= packFour(f[0], f[1], f[2], f[3]) << (u & 7);
        }
    }
}
