package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * A pair of an algorithm and a data value, parsed and encoded in that same order.
 */
public class AlgorithmBytesPair
    extends ASN1Object
{
    private org.bouncycastle.asn1.x509.b algorithm;
    private org.bouncycastle.asn1.x0 data;

    public AlgorithmBytesPair(org.bouncycastle.asn1.u seq)
    {
        this.algorithm = org.bouncycastle.asn1.x509.b.k(seq.t(0));
        // The second element is cast directly, so an element of any other type throws
        // ClassCastException. Elements after the second are ignored.
        this.data = (org.bouncycastle.asn1.x0)seq.t(1);
    }

    public AlgorithmBytesPair(org.bouncycastle.asn1.x509.b algorithm, byte[] data)
    {
        this.algorithm = algorithm;
        this.data = new org.bouncycastle.asn1.x0(data);
    }

    /**
     * The explicit flag is passed straight to the tagged-object parsing.
     */
    public static AlgorithmBytesPair fromTagged(org.bouncycastle.asn1.a0 tagged, boolean explicit)
    {
        return AlgorithmBytesPair.fromObject(org.bouncycastle.asn1.u.r(tagged, explicit));
    }

    public static AlgorithmBytesPair fromObject(Object obj)
    {
        if (obj instanceof AlgorithmBytesPair)
        {
            return (AlgorithmBytesPair)obj;
        }

        if (obj != null)
        {
            return new AlgorithmBytesPair(org.bouncycastle.asn1.u.q(obj));
        }

        return null;
    }

    public org.bouncycastle.asn1.x509.b getAlgorithm()
    {
        return algorithm;
    }

    public org.bouncycastle.asn1.x0 getData()
    {
        // The stored object itself is returned, not a copy.
        return data;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(algorithm);
        v.add(data);

        return new org.bouncycastle.asn1.r1(v);
    }
}
