/*
 * Extends PKCS10CertificationRequest and can be built from a CertificationRequest structure, from
 * another request, or from encoded request bytes. parsePrivateKey turns the request's subject
 * public key info into a lightweight-API key parameter.
 */
package unnamed;

import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import java.io.IOException;

import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public class PrivateKeyInfoWrapper
    extends PKCS10CertificationRequest
{
    public PrivateKeyInfoWrapper(CertificationRequest privateKeyInfo)
    {
        super(privateKeyInfo);
    }

    public PrivateKeyInfoWrapper(PKCS10CertificationRequest pkWrapper)
    {
        // The other request is re-wrapped through its underlying ASN.1 structure.
        super(pkWrapper.toASN1Structure());
    }

    public PrivateKeyInfoWrapper(byte[] privateKeyInfo)
        throws IOException
    {
        super(privateKeyInfo);
    }

    public AsymmetricKeyParameter parsePrivateKey()
        throws PKCSException
    {
        try
        {
            // The key is built by PublicKeyFactory from the subject public key info, so the result
            // is the request's public key. An IOException is rethrown as PKCSException with the
            // original exception as its cause.
            return org.bouncycastle.crypto.util.PublicKeyFactory.createKey(this.getSubjectPublicKeyInfo());
        }
        catch (IOException e)
        {
            throw new PKCSException("error extracting key encoding: " + e.getMessage(), e);
        }
    }
}
