/*
 * Decrypts password-based CMS content: it unwraps the content key with the password, builds a
 * content cipher for the data algorithm and returns a recipient operator that decrypts input
 * streams.
 */
package unnamed;

import java.io.InputStream;

import org.bouncycastle.cms.CMSException;

public class PasswordDecryptorProvider extends PbeDecryptorBase
{
    public PasswordDecryptorProvider(char[] password)
    {
        super(password);
    }

    @Override
    public org.bouncycastle.cms.RecipientOperator b(org.bouncycastle.asn1.x509.AlgorithmIdentifier keyAlgorithm,
        final org.bouncycastle.asn1.x509.AlgorithmIdentifier dataAlgorithm, byte[] key, byte[] data)
        throws CMSException
    {
        // The cipher is created once here, so every stream this operator wraps shares the same
        // cipher object.
        final Object cipher = CipherHelper.createContentCipher(false,
            unwrapContentKey(keyAlgorithm, dataAlgorithm, key, data), dataAlgorithm);

        return new org.bouncycastle.cms.RecipientOperator(new org.bouncycastle.operator.InputDecryptor()
        {
            @Override
            public org.bouncycastle.asn1.x509.AlgorithmIdentifier a()
            {
                return dataAlgorithm;
            }

            @Override
            public InputStream b(InputStream in)
            {
                // The cipher is used as a block cipher when it is one; any other cipher is cast to
                // StreamCipher.
                if (cipher instanceof org.bouncycastle.crypto.BufferedBlockCipher)
                {
                    return new org.bouncycastle.crypto.io.CipherInputStream(in, (org.bouncycastle.crypto.BufferedBlockCipher)cipher);
                }
                else
                {
                    return new org.bouncycastle.crypto.io.CipherInputStream(in, (org.bouncycastle.crypto.StreamCipher)cipher);
                }
            }
        });
    }
}
