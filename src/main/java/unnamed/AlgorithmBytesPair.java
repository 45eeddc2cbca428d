/*
 * Wraps an ASN.1 SEQUENCE of an algorithm identifier followed by a bit string, and re-encodes it
 * in DER. It can be read from a sequence or from a tagged object. fromObject returns an existing
 * instance unchanged, builds one from anything ASN1Sequence.getInstance accepts, and maps null to
 * null.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

public class AlgorithmBytesPair
    extends ASN1Object
{
    private org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithm;
    private org.bouncycastle.asn1.DERBitString data;

    public AlgorithmBytesPair(org.bouncycastle.asn1.ASN1Sequence seq)
    {
        // Position matters: element 0 is read as an algorithm identifier, and element 1 is cast
        // straight to DERBitString, so any other bit string class throws ClassCastException.
        // Elements past the second are ignored.
        this.algorithm = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        this.data = (org.bouncycastle.asn1.DERBitString)seq.getObjectAt(1);
    }

    public AlgorithmBytesPair(org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithm, byte[] data)
    {
        this.algorithm = algorithm;
        // The raw bytes become a bit string with zero pad bits.
        this.data = new org.bouncycastle.asn1.DERBitString(data);
    }

    public static AlgorithmBytesPair fromTagged(org.bouncycastle.asn1.ASN1TaggedObject tagged, boolean explicit)
    {
        // explicit says whether the tag wraps the sequence (explicit) or replaces the sequence's
        // own tag (implicit).
        return AlgorithmBytesPair.fromObject(org.bouncycastle.asn1.ASN1Sequence.getInstance(tagged, explicit));
    }

    public static AlgorithmBytesPair fromObject(Object obj)
    {
        if (obj instanceof AlgorithmBytesPair)
        {
            return (AlgorithmBytesPair)obj;
        }

        if (obj != null)
        {
            return new AlgorithmBytesPair(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public org.bouncycastle.asn1.x509.AlgorithmIdentifier getAlgorithm()
    {
        return algorithm;
    }

    public org.bouncycastle.asn1.DERBitString getData()
    {
        return data;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(algorithm);
        v.add(data);

        // Encodes in the same order the sequence constructor reads, so this output parses back
        // through fromObject.
        return new org.bouncycastle.asn1.DERSequence(v);
    }
}
