package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * Request entry made of a hash algorithm, an issuer hash and a serial number, plus an optional
 * nonce under tag 0 and optional extensions under tag 1.
 */
public class SingleRequestData extends ASN1Object
{
    private HashAlgorithmInfo      hashAlgorithm;
    private IssuerHashInfo      issuerHash;
    private   org.bouncycastle.asn1.j serialNumber;
    private org.bouncycastle.asn1.j nonce;
    private org.bouncycastle.asn1.x509.z extensions;

    public SingleRequestData(
            HashAlgorithmInfo       hashAlgorithm,
            IssuerHashInfo          issuerHash,
            org.bouncycastle.asn1.j serialNumber,
            org.bouncycastle.asn1.j nonce,
            org.bouncycastle.asn1.x509.t1                 extensions)
    {
        this(hashAlgorithm, issuerHash, serialNumber, nonce, org.bouncycastle.asn1.x509.z.p(extensions));
    }

    public SingleRequestData(
            HashAlgorithmInfo       hashAlgorithm,
            IssuerHashInfo          issuerHash,
            org.bouncycastle.asn1.j serialNumber,
            org.bouncycastle.asn1.j nonce,
            org.bouncycastle.asn1.x509.z extensions)
    {
        this.hashAlgorithm = hashAlgorithm;
        this.issuerHash = issuerHash;
        this.serialNumber = serialNumber;
        this.nonce = nonce;
        this.extensions = extensions;
    }

    /**
     * Positions 0 to 2 are required. With four elements, the fourth is the nonce when tagged 0 and
     * the extensions otherwise. With five, element 3 is the nonce and element 4 the extensions.
     */
    private SingleRequestData(
            ASN1Sequence seq)
    {
        this.hashAlgorithm = HashAlgorithmInfo.getInstance(seq.getObjectAt(0));
        this.issuerHash = IssuerHashInfo.getInstance(seq.getObjectAt(1));
        this.serialNumber = org.bouncycastle.asn1.j.t(seq.getObjectAt(2));
        ASN1TaggedObject xp;
        // Only positions 3 and 4 are read, so any element after them is ignored, and the tag on
        // element 3 is not checked.
        if (seq.size() > 4)
        {
            this.nonce = org.bouncycastle.asn1.j.u((ASN1TaggedObject)seq.getObjectAt(3), true);
            xp = (ASN1TaggedObject)seq.getObjectAt(4);
        }
        else if (seq.size() > 3)
        {
            xp = (ASN1TaggedObject)seq.getObjectAt(3);
            // Tag 0 marks the nonce. Any other tag is taken as extensions without checking that it
            // is 1.
            if (xp.getTagNo() == 0)
            {
                this.nonce = org.bouncycastle.asn1.j.u(xp, true);
                return;
            }
        }
        else
        {
            // With exactly three elements, both optional fields stay null.
            return;
        }
        this.extensions = org.bouncycastle.asn1.x509.z.q(xp, true);
    }

    public static SingleRequestData getInstance(
            Object o)
    {
        if (o instanceof SingleRequestData)
        {
            return (SingleRequestData)o;
        }

        if (o != null)
        {
            return new SingleRequestData(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    /**
     * explicit is passed to the sequence lookup that unwraps the tagged object.
     */
    public static SingleRequestData getTaggedInstance(
            ASN1TaggedObject obj,
            boolean explicit)
    {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(hashAlgorithm);
        v.add(issuerHash);
        v.add(serialNumber);
        // The nonce is written with 0 and before the extensions, which use 1. This matches the tag
        // numbers and order the parsing constructor relies on.
        if (nonce != null)
        {
            v.add(new org.bouncycastle.asn1.y1(true, 0, nonce));
        }
        if (extensions != null)
        {
            // extensions are optional
            v.add(new org.bouncycastle.asn1.y1(true, 1, extensions));
        }

        return new org.bouncycastle.asn1.r1(v);
    }

    public HashAlgorithmInfo getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    public IssuerHashInfo getIssuerHash()
    {
        return issuerHash;
    }

    public org.bouncycastle.asn1.j getNonce()
    {
        return nonce;
    }

    public org.bouncycastle.asn1.x509.z getExtensions()
    {
        return extensions;
    }

    public org.bouncycastle.asn1.j getSerialNumber()
    {
        return serialNumber;
    }
}
