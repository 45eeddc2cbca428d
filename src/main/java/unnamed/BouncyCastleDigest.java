/*
 * Adapts a Bouncy Castle digest to the standard MessageDigest API, taking the algorithm name from
 * it at construction and passing update and reset calls straight through to it.
 */
package unnamed;

import java.security.MessageDigest;

public class BouncyCastleDigest extends MessageDigest
{
    protected org.bouncycastle.crypto.Digest digest;

    protected BouncyCastleDigest(
        org.bouncycastle.crypto.Digest digest)
    {
        super(digest.getAlgorithmName());
        this.digest = digest;
    }

    @Override
    public byte[] engineDigest()
    {
        // The buffer is sized from the digest's output length, and doFinal fills it and leaves the
        // digest reset.
        byte[]  digestBytes = new byte[digest.getDigestSize()];

        digest.doFinal(digestBytes, 0);

        return digestBytes;
    }

    @Override
    public void engineReset()
    {
        digest.reset();
    }

    @Override
    public void engineUpdate(byte input)
    {
        digest.update(input);
    }

    @Override
    public void engineUpdate(byte[] input, int offset, int len)
    {
        digest.update(input, offset, len);
    }
}
