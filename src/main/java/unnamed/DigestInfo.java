/*
 * Represents an ASN.1 SEQUENCE of an algorithm identifier followed by an octet-string digest. It
 * is built either directly from those two values or by parsing a sequence through getInstance, and
 * it is re-encoded as DER in the same field order.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class DigestInfo
    extends ASN1Object
{
    private AlgorithmIdentifier algorithm;
    private ASN1OctetString        digest;

    private DigestInfo(
        ASN1Sequence seq)
    {
        // Exactly two elements are accepted; a shorter or longer sequence is rejected before any
        // element is read.
        if (seq.size() != 2)
        {
            throw new IllegalArgumentException("Bad sequence size: "
                    + seq.size());
        }

        algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        digest = ASN1OctetString.getInstance(seq.getObjectAt(1));
    }

    public DigestInfo(
        AlgorithmIdentifier algId,
        ASN1OctetString       digest)
    {
        this.algorithm = algId;
        this.digest = digest;
    }

    /**
     * An existing DigestInfo is returned as is, null yields null, and anything else must convert
     * to an ASN1Sequence to be parsed.
     */
    public static DigestInfo getInstance(
        Object  obj)
    {
        if (obj instanceof DigestInfo)
        {
            return (DigestInfo)obj;
        }
        else if (obj != null)
        {
            return new DigestInfo(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public AlgorithmIdentifier getAlgorithm()
    {
        return algorithm;
    }

    public ASN1OctetString getDigest()
    {
        return digest;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector    v = new ASN1EncodableVector();

        v.add(algorithm);
        v.add(digest);

        return new DERSequence(v);
    }
}
