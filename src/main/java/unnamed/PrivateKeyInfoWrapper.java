package unnamed;

import java.io.IOException;

import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.b;

public class PrivateKeyInfoWrapper
    extends b
{
    public PrivateKeyInfoWrapper(PrivateKeyData privateKeyInfo)
    {
        super(privateKeyInfo);
    }

    public PrivateKeyInfoWrapper(b pkWrapper)
    {
        super(pkWrapper.j());
    }

    public PrivateKeyInfoWrapper(byte[] privateKeyInfo)
        throws IOException
    {
        super(privateKeyInfo);
    }

    /**
     * Any IOException from decoding is rethrown as a PKCSException, keeping the original message
     * and cause.
     */
    public BooleanBase parsePrivateKey()
        throws PKCSException
    {
        try
        {
            return org.bouncycastle.crypto.util.PrivateKeyFactory.b(this.g());
        }
        catch (IOException e)
        {
            throw new PKCSException("error extracting key encoding: " + e.getMessage(), e);
        }
    }
}
