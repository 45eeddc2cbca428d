/*
 * Adapts a Bouncy Castle Signer to an OutputStream, so each byte written feeds the signer's
 * update. Once all data has been written, generateSignature or verifySignature completes the
 * signing or checking.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.crypto.CryptoException;

public class SignerOutputStream extends OutputStream
{
    private org.bouncycastle.crypto.Signer signer;

    SignerOutputStream(
            org.bouncycastle.crypto.Signer  signer)
    {
        this.signer = signer;
    }

    byte[] generateSignature()
            throws CryptoException
    {
        return signer.generateSignature();
    }

    boolean verifySignature(byte[] expected)
    {
        return signer.verifySignature(expected);
    }

    public void write(
            int b)
            throws IOException
    {
        // Only the low eight bits of b are used, following the OutputStream contract.
        signer.update((byte)b);
    }

    public void write(
            byte[] bytes) throws IOException
    {
        signer.update(bytes, 0, bytes.length);
    }

    public void write(
            byte[] bytes,
            int off,
            int len) throws IOException
    {
        signer.update(bytes, off, len);
    }
}
