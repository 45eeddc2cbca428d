/*
 * Reads the three parts of an encrypted-content structure, in order, from a streaming ASN.1
 * sequence parser: the content type identifier, the content encryption algorithm, and a tagged
 * object that holds the encrypted content. The constructor reads all three at once, and
 * getEncryptedContent opens the stored tagged object.
 */
package unnamed;

import java.io.IOException;

public class EncryptedContentInfoParser
{
    private org.bouncycastle.asn1.ASN1ObjectIdentifier contentType;
    private org.bouncycastle.asn1.x509.AlgorithmIdentifier contentEncryptionAlgorithm;
    private org.bouncycastle.asn1.ASN1TaggedObjectParser encryptedContent;

    public EncryptedContentInfoParser(org.bouncycastle.asn1.ASN1SequenceParser seq)
            throws IOException
    {
        // The first element must be an object identifier, or the cast throws ClassCastException.
        this.contentType = (org.bouncycastle.asn1.ASN1ObjectIdentifier)seq.readObject();
        // The parsed element is turned into a full primitive so AlgorithmIdentifier.getInstance
        // can build from it.
        this.contentEncryptionAlgorithm = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(seq.readObject().toASN1Primitive());
        this.encryptedContent = (org.bouncycastle.asn1.ASN1TaggedObjectParser)seq.readObject();
    }

    public org.bouncycastle.asn1.x509.AlgorithmIdentifier getContentEncryptionAlgorithm()
    {
        return this.contentEncryptionAlgorithm;
    }

    public org.bouncycastle.asn1.ASN1ObjectIdentifier getContentType()
    {
        return this.contentType;
    }

    public org.bouncycastle.asn1.ASN1Encodable getEncryptedContent(int tag)
            throws IOException
    {
        // false requests implicit tagging, so tag gives the type expected inside the tagged
        // object.
        return this.encryptedContent.getObjectParser(tag, false);
    }
}
