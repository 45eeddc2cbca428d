package unnamed;

/**
 * Four-element sequence: version, body, algorithm, signature, in that order.
 */
public class SignedStructure
    extends org.bouncycastle.asn1.o
{
    private org.bouncycastle.asn1.m version;
    private AlgorithmParams body;
    private org.bouncycastle.asn1.x509.b algorithm;
    private org.bouncycastle.asn1.q signature;

    public SignedStructure(org.bouncycastle.asn1.u seq)
    {
        // Elements are read by positions 0 to 3, in the order e() writes them; a wrong element
        // type throws ClassCastException.
        this.version = (org.bouncycastle.asn1.m) seq.t(0);
        this.body = AlgorithmParams.getInstance(seq.t(1));
        this.algorithm = org.bouncycastle.asn1.x509.b.k(seq.t(2));
        this.signature = (org.bouncycastle.asn1.q)seq.t(3);

    }

    public SignedStructure(AlgorithmParams body, org.bouncycastle.asn1.x509.b algorithm, org.bouncycastle.asn1.q signature)
    {
        // Structures built here always carry version 4.
        this.version = new org.bouncycastle.asn1.m(4L);
        this.body = body;
        this.algorithm = algorithm;
        this.signature = signature;
    }

    public static SignedStructure getInstance(
        Object  obj)
    {
        // An existing instance is returned as is, null gives null, and anything else is parsed.
        if (obj instanceof SignedStructure)
        {
            return (SignedStructure)obj;
        }
        if (obj != null)
        {
            return new SignedStructure(org.bouncycastle.asn1.u.q(obj));
        }

        return null;
    }

    public static SignedStructure getInstance(
        org.bouncycastle.asn1.a0  obj,
        boolean      explicit)
    {
        // The explicit flag is passed through unchanged before parsing.
        return getInstance(org.bouncycastle.asn1.u.r(obj, explicit));
    }

    @Override
    public org.bouncycastle.asn1.t e()
    {
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();

        v.a(version);
        v.a(body);
        v.a(algorithm);
        v.a(signature);

        return new org.bouncycastle.asn1.r1(v);
    }

    public org.bouncycastle.asn1.q getSignature()
    {
        return signature;
    }

    public AlgorithmParams getBody()
    {
        return body;
    }

    public org.bouncycastle.asn1.x509.b getAlgorithm()
    {
        return algorithm;
    }

    public org.bouncycastle.asn1.m getVersion()
    {
        return version;
    }
}
