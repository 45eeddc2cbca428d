/*
 * ASN.1 sequence of a hash algorithm, a MessageImprint and a serial number, then an optional nonce
 * under explicit tag [0] and optional Extensions under explicit tag [1]. Instances come from the
 * public constructors or from parsing through getInstance or getTaggedInstance. toASN1Primitive
 * writes the three fixed fields and then only the optional ones that are set, tagged to match what
 * the parser expects.
 */
package unnamed;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class SingleRequestData extends ASN1Object
{
    private AlgorithmIdentifier      hashAlgorithm;
    private MessageImprint      issuerHash;
    private   org.bouncycastle.asn1.ASN1Integer serialNumber;
    private org.bouncycastle.asn1.ASN1Integer nonce;
    private org.bouncycastle.asn1.x509.Extensions extensions;

    public SingleRequestData(
            AlgorithmIdentifier       hashAlgorithm,
            MessageImprint          issuerHash,
            org.bouncycastle.asn1.ASN1Integer serialNumber,
            org.bouncycastle.asn1.ASN1Integer nonce,
            org.bouncycastle.asn1.x509.X509Extensions                 extensions)
    {
        // Converts the X509Extensions argument to Extensions, then delegates to the main
        // constructor.
        this(hashAlgorithm, issuerHash, serialNumber, nonce, org.bouncycastle.asn1.x509.Extensions.getInstance(extensions));
    }

    public SingleRequestData(
            AlgorithmIdentifier       hashAlgorithm,
            MessageImprint          issuerHash,
            org.bouncycastle.asn1.ASN1Integer serialNumber,
            org.bouncycastle.asn1.ASN1Integer nonce,
            org.bouncycastle.asn1.x509.Extensions extensions)
    {
        this.hashAlgorithm = hashAlgorithm;
        this.issuerHash = issuerHash;
        this.serialNumber = serialNumber;
        this.nonce = nonce;
        this.extensions = extensions;
    }

    /**
     * The first three elements are required; a shorter sequence fails in getObjectAt. What follows
     * depends on the count.
     */
    private SingleRequestData(
            ASN1Sequence seq)
    {
        this.hashAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        this.issuerHash = MessageImprint.getInstance(seq.getObjectAt(1));
        this.serialNumber = org.bouncycastle.asn1.ASN1Integer.getInstance(seq.getObjectAt(2));
        ASN1TaggedObject xp;
        // With five or more elements, index 3 is read as the nonce and index 4 as the extensions
        // without checking tag numbers; anything after index 4 is ignored.
        if (seq.size() > 4)
        {
            this.nonce = org.bouncycastle.asn1.ASN1Integer.getInstance((ASN1TaggedObject)seq.getObjectAt(3), true);
            xp = (ASN1TaggedObject)seq.getObjectAt(4);
        }
        else if (seq.size() > 3)
        {
            // With exactly four elements, the tag decides: [0] is taken as the nonce and parsing
            // stops, while any other tag, such as [1], falls through and is read as extensions,
            // leaving nonce null.
            xp = (ASN1TaggedObject)seq.getObjectAt(3);
            if (xp.getTagNo() == 0)
            {
                this.nonce = org.bouncycastle.asn1.ASN1Integer.getInstance(xp, true);
                return;
            }
        }
        else
        {
            // Exactly three elements: neither optional field is present.
            return;
        }
        // Reached only on paths that set xp, so the extensions come from index 4 or from a
        // non-zero-tagged index 3.
        this.extensions = org.bouncycastle.asn1.x509.Extensions.getInstance(xp, true);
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

    public static SingleRequestData getTaggedInstance(
            ASN1TaggedObject obj,
            boolean explicit)
    {
        // Unwraps the sequence inside the tag, explicitly or implicitly as asked, then parses it
        // as usual.
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(hashAlgorithm);
        v.add(issuerHash);
        v.add(serialNumber);
        if (nonce != null)
        {
            // Tag [0] is the one the four-element parse path checks for the nonce.
            v.add(new org.bouncycastle.asn1.DERTaggedObject(true, 0, nonce));
        }
        if (extensions != null)
        {
            // extensions are optional
            v.add(new org.bouncycastle.asn1.DERTaggedObject(true, 1, extensions));
        }

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    public AlgorithmIdentifier getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    public MessageImprint getIssuerHash()
    {
        return issuerHash;
    }

    public org.bouncycastle.asn1.ASN1Integer getNonce()
    {
        return nonce;
    }

    public org.bouncycastle.asn1.x509.Extensions getExtensions()
    {
        return extensions;
    }

    public org.bouncycastle.asn1.ASN1Integer getSerialNumber()
    {
        return serialNumber;
    }
}
