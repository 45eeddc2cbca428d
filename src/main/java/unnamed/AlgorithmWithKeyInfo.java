/*
 * Models an ASN.1 object made of an X500Name, a bit string and an optional integer, encoded as a
 * DER SEQUENCE of two or three elements. Instances come from the public constructors or from
 * getInstance, which parses a sequence with the private constructor. toASN1Primitive writes the
 * elements in the same order the parser reads them, so an encoded object parses back to equal
 * fields.
 */
package unnamed;

import org.bouncycastle.asn1.x500.X500Name;
import java.math.BigInteger;

public class AlgorithmWithKeyInfo extends org.bouncycastle.asn1.ASN1Object
{
    private X500Name algorithm;
    private org.bouncycastle.asn1.ASN1BitString          keyData;

    /**
     * Optional third element; null when absent, in which case encoding emits only two elements and
     * getExtraInteger returns null.
     */
    private org.bouncycastle.asn1.ASN1Integer   extraInteger;

    public AlgorithmWithKeyInfo(X500Name algorithm, org.bouncycastle.asn1.ASN1BitString  keyData)
    {
        this(algorithm, keyData, null);
    }

    public AlgorithmWithKeyInfo(X500Name algorithm, org.bouncycastle.asn1.ASN1BitString keyData, BigInteger eNumber)
    {
        this.algorithm = algorithm;
        this.keyData = keyData;
        // A null eNumber leaves extraInteger unset rather than encoding a value.
        if (eNumber != null)
        {
            this.extraInteger = new org.bouncycastle.asn1.ASN1Integer(eNumber);
        }
    }

    private AlgorithmWithKeyInfo(org.bouncycastle.asn1.ASN1Sequence seq)
    {
        // Only two- or three-element sequences are accepted; a one- or four-element sequence
        // throws before any field is read.
        if (seq.size() < 2 || seq.size() > 3)
        {
            throw new IllegalArgumentException();
        }

        this.algorithm = X500Name.getInstance(seq.getObjectAt(0));
        this.keyData = org.bouncycastle.asn1.ASN1BitString.getInstance(seq.getObjectAt(1));
        if (seq.size() > 2)
        {
            this.extraInteger = org.bouncycastle.asn1.ASN1Integer.getInstance(seq.getObjectAt(2));
        }
    }

    /**
     * Returns the same object when already of this type, parses any other non-null input as a
     * sequence, and maps null to null.
     */
    public static AlgorithmWithKeyInfo getInstance(Object obj)
    {
        if (obj instanceof AlgorithmWithKeyInfo)
        {
            return (AlgorithmWithKeyInfo)obj;
        }

        if (obj != null)
        {
            return new AlgorithmWithKeyInfo(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

        v.add(this.algorithm.toASN1Primitive());
        v.add(this.keyData);

        // Appended last so its position matches index 2 in the parsing constructor.
        if (extraInteger != null)
        {
            v.add(this.extraInteger);
        }

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    public org.bouncycastle.asn1.ASN1BitString getKeyData()
    {
        return keyData;
    }

    public X500Name getAlgorithm()
    {
        return algorithm;
    }

    public BigInteger getExtraInteger()
    {
        return extraInteger == null ? null : extraInteger.getValue();
    }
}
