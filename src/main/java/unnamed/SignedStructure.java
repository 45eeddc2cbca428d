/*
 * ASN.1 structure of a version number, a TBSCertificate body, an algorithm identifier and a
 * signature octet string. It is encoded as a DER SEQUENCE in that order and parsed back from the
 * same layout.
 */
package unnamed;

import org.bouncycastle.asn1.x509.TBSCertificate;

public class SignedStructure
    extends org.bouncycastle.asn1.ASN1Object
{
    private org.bouncycastle.asn1.ASN1Integer version;
    private TBSCertificate body;
    private org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithm;
    private org.bouncycastle.asn1.ASN1OctetString signature;

    public SignedStructure(org.bouncycastle.asn1.ASN1Sequence seq)
    {
        // Elements are read by positions 0 to 3, in the order toASN1Primitive() writes them; a wrong element
        // type throws ClassCastException.
        this.version = (org.bouncycastle.asn1.ASN1Integer) seq.getObjectAt(0);
        // Body and algorithm go through their own getInstance parsers, while version and signature
        // are plain casts.
        this.body = TBSCertificate.getInstance(seq.getObjectAt(1));
        this.algorithm = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
        this.signature = (org.bouncycastle.asn1.ASN1OctetString)seq.getObjectAt(3);

    }

    public SignedStructure(TBSCertificate body, org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithm, org.bouncycastle.asn1.ASN1OctetString signature)
    {
        // Objects built here always carry version 4; a parsed object keeps whatever integer its
        // encoding held.
        this.version = new org.bouncycastle.asn1.ASN1Integer(4L);
        this.body = body;
        this.algorithm = algorithm;
        this.signature = signature;
    }

    /**
     * Returns an existing instance as is and null for null; anything else is turned into a
     * sequence by ASN1Sequence.getInstance and parsed by position.
     */
    public static SignedStructure getInstance(
        Object  obj)
    {
        if (obj instanceof SignedStructure)
        {
            return (SignedStructure)obj;
        }
        if (obj != null)
        {
            return new SignedStructure(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * For a tagged field, explicit tells ASN1Sequence.getInstance whether the sequence sits inside
     * the tag or the tag replaces the sequence's own.
     */
    public static SignedStructure getInstance(
        org.bouncycastle.asn1.ASN1TaggedObject  obj,
        boolean      explicit)
    {
        return getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj, explicit));
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive()
    {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

        v.add(version);
        v.add(body);
        v.add(algorithm);
        v.add(signature);

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    public org.bouncycastle.asn1.ASN1OctetString getSignature()
    {
        return signature;
    }

    public TBSCertificate getBody()
    {
        return body;
    }

    public org.bouncycastle.asn1.x509.AlgorithmIdentifier getAlgorithm()
    {
        return algorithm;
    }

    public org.bouncycastle.asn1.ASN1Integer getVersion()
    {
        return version;
    }
}
