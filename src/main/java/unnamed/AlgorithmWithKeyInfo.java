package unnamed;

import java.math.BigInteger;

/**
 * Holds an algorithm, key data and an optional integer, always kept in that order.
 */
public class AlgorithmWithKeyInfo extends org.bouncycastle.asn1.o
{
    private ii1 algorithm;
    private org.bouncycastle.asn1.c0          keyData;

    private org.bouncycastle.asn1.m   extraInteger;

    /**
     * Leaves the integer absent.
     */
    public AlgorithmWithKeyInfo(ii1 algorithm, org.bouncycastle.asn1.c0  keyData)
    {
        this(algorithm, keyData, null);
    }

    public AlgorithmWithKeyInfo(ii1 algorithm, org.bouncycastle.asn1.c0 keyData, BigInteger eNumber)
    {
        this.algorithm = algorithm;
        this.keyData = keyData;
        if (eNumber != null)
        {
            this.extraInteger = new org.bouncycastle.asn1.m(eNumber);
        }
    }

    private AlgorithmWithKeyInfo(org.bouncycastle.asn1.u seq)
    {
        // Only two or three elements are accepted. Any other count throws
        // IllegalArgumentException.
        if (seq.size() < 2 || seq.size() > 3)
        {
            throw new IllegalArgumentException();
        }

        this.algorithm = ii1.l(seq.t(0));
        this.keyData = org.bouncycastle.asn1.c0.t(seq.t(1));
        // The third element, when present, is the integer.
        if (seq.size() > 2)
        {
            this.extraInteger = org.bouncycastle.asn1.m.q(seq.t(2));
        }
    }

    /**
     * Returns an existing instance unchanged and returns null for null. Anything else is parsed
     * from its elements.
     */
    public static AlgorithmWithKeyInfo getInstance(Object obj)
    {
        if (obj instanceof AlgorithmWithKeyInfo)
        {
            return (AlgorithmWithKeyInfo)obj;
        }

        if (obj != null)
        {
            return new AlgorithmWithKeyInfo(org.bouncycastle.asn1.u.q(obj));
        }

        return null;
    }

    @Override
    public org.bouncycastle.asn1.t e() {
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();

        v.a(this.algorithm.e());
        v.a(this.keyData);

        // Written only when set, so an instance built without it encodes two elements and parses
        // back the same.
        if (extraInteger != null)
        {
            v.a(this.extraInteger);
        }

        return new org.bouncycastle.asn1.r1(v);
    }

    public org.bouncycastle.asn1.c0 getKeyData()
    {
        return keyData;
    }

    public ii1 getAlgorithm()
    {
        return algorithm;
    }

    public BigInteger getExtraInteger()
    {
        return extraInteger == null ? null : extraInteger.t();
    }
}
