/*
 * Mixes fixed-size byte blocks through one shared StatePermutation. Each derive method copies 32
 * input bytes next to the 32-byte SIGMA constant in a fresh 64-byte buffer, permutes it in place
 * and copies the first 32 bytes out. The Xor variants first combine the input with an equal-length
 * mask. digestInto feeds bytes to the supplied digest, and the fallback digest is only stored and
 * handed back. Each int-returning method returns 0.
 */
package unnamed;

import org.bouncycastle.util.Strings;

class ChaChaKeyStream
{
    private static final byte[] SIGMA = Strings.toByteArray("expand 32-byte to 64-byte state!");

    private final StatePermutation core = new StatePermutation();
    private final org.bouncycastle.crypto.Digest digest;
    private final org.bouncycastle.crypto.Digest fallback;

    ChaChaKeyStream(org.bouncycastle.crypto.Digest digest)
    {
        this(digest, null);
    }

    ChaChaKeyStream(org.bouncycastle.crypto.Digest digest, org.bouncycastle.crypto.Digest fallback)
    {
        this.digest = digest;
        this.fallback = fallback;
    }

    org.bouncycastle.crypto.Digest getFallback()
    {
        return fallback;
    }

    /**
     * Reads 64 input bytes and writes 32. The first half is permuted with SIGMA, the leading 32
     * bytes of the result are XORed with the second half, and the buffer is permuted again with
     * its upper 32 bytes kept from the first pass.
     */
    int deriveKeyStream(byte[] out, int outOff, byte[] input, int inOff)
    {
        byte[] buf = new byte[64];
        for (int j = 0; j < 32; j++)
        {
            buf[j] = input[inOff + j];
            buf[j + 32] = SIGMA[j];
        }
        core.permute(buf, buf);

        for (int j = 0; j < 32; j++)
        {
            buf[j] = (byte)(buf[j] ^ input[inOff + j + 32]);
        }
        core.permute(buf, buf);

        for (int j = 0; j < 32; j++)
        {
            out[outOff + j] = buf[j];
        }
        return 0;
    }

    int crypt(byte[] out, int outOff, byte[] input, int inOff, byte[] mask, int maskOff)
    {
        byte[] buf = new byte[64];
        for (int i = 0; i < 64; i++)
        {
            buf[i] = (byte)(input[inOff + i] ^ mask[maskOff + i]);
        }

        return deriveKeyStream(out, outOff, buf, 0);
    }

    int deriveSubkey(byte[] out, int outOff, byte[] input, int inOff)
    {
        byte[] buf = new byte[64];
        for (int i = 0; i < 32; i++)
        {
            buf[i] = input[inOff + i];
            buf[i + 32] = SIGMA[i];
        }
        core.permute(buf, buf);

        for (int i = 0; i < 32; i++)
        {
            out[outOff + i] = buf[i];
        }
        return 0;
    }

    int deriveSubkeyXor(byte[] out, int outOff, byte[] input, int inOff, byte[] mask, int maskOff)
    {
        byte[] buf = new byte[32];
        for (int i = 0; i < 32; i++)
        {
            buf[i] = (byte)(input[inOff + i] ^ mask[maskOff + i]);
        }

        return deriveSubkey(out, outOff, buf, 0);
    }

    /**
     * Writes as many bytes as the digest produces, starting at outOff; inLen counts from input[0],
     * not from an offset.
     */
    int digestInto(byte[] out, int outOff, byte[] input, int inLen)
    {
        digest.update(input, 0, inLen);
        digest.doFinal(out, outOff);
        return 0;
    }
}
