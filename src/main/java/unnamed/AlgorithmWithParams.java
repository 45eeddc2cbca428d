/*
 * Pairs an object identifier with an arbitrary ASN.1 value and converts between that pair and a
 * two-element DER SEQUENCE. getInstance accepts an existing instance or anything
 * ASN1Sequence.getInstance can parse, and toASN1Primitive writes the pair back in the same order.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class AlgorithmWithParams
    extends ASN1Object
{
    private ASN1ObjectIdentifier algorithm;
    private ASN1Encodable parameters;

    public AlgorithmWithParams(
        ASN1ObjectIdentifier algorithm,
        ASN1Encodable parameters)
    {
        this.algorithm = algorithm;
        this.parameters = parameters;
    }

    public AlgorithmWithParams(
        ASN1Sequence seq)
    {
        // Element 0 must be an ASN1ObjectIdentifier or the cast throws ClassCastException; element
        // 1 is kept as is, and any later elements are ignored.
        this.algorithm = (ASN1ObjectIdentifier)seq.getObjectAt(0);
        this.parameters = seq.getObjectAt(1);
    }

    /**
     * Returns null for null input, so callers must check the result.
     */
    public static AlgorithmWithParams getInstance(Object o)
    {
        if (o instanceof AlgorithmWithParams)
        {
            return (AlgorithmWithParams)o;
        }
        else if (o != null)
        {
            return new AlgorithmWithParams(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(algorithm);
        v.add(parameters);

        return new DERSequence(v);
    }

    public ASN1Encodable getParameters()
    {
        return parameters;
    }

    public ASN1ObjectIdentifier getAlgorithm()
    {
        return algorithm;
    }
}
