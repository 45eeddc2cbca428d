package unnamed;

import java.io.IOException;

/**
 * Reads a three-element sequence: content type, encryption algorithm and encrypted content.
 */
public class EncryptedContentInfoParser
{
    private org.bouncycastle.asn1.p contentType;
    private org.bouncycastle.asn1.x509.b contentEncryptionAlgorithm;
    private org.bouncycastle.asn1.b0 encryptedContent;

    public EncryptedContentInfoParser(org.bouncycastle.asn1.v seq)
            throws IOException
    {
        // Each readObject call consumes the next element, so these three reads must stay in this
        // order.
        this.contentType = (org.bouncycastle.asn1.p)seq.readObject();
        this.contentEncryptionAlgorithm = org.bouncycastle.asn1.x509.b.k(seq.readObject().e());
        this.encryptedContent = (org.bouncycastle.asn1.b0)seq.readObject();
    }

    public org.bouncycastle.asn1.x509.b getContentEncryptionAlgorithm()
    {
        return this.contentEncryptionAlgorithm;
    }

    public org.bouncycastle.asn1.p getContentType()
    {
        return this.contentType;
    }

    public org.bouncycastle.asn1.f getEncryptedContent(int tag)
            throws IOException
    {
        return this.encryptedContent.b(tag, false);
    }
}
