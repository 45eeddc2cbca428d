package unnamed;

public class PopoSigningKeyInput
        extends org.bouncycastle.asn1.o
{
    private SigningKeyInput input;
    private org.bouncycastle.asn1.x509.b algorithm;
    private org.bouncycastle.asn1.x0 signature;

    /**
     * An optional a0 may come first; any tag number other than 0 throws. The algorithm and the
     * signature follow in that order. Elements after those are not read.
     */
    private PopoSigningKeyInput(org.bouncycastle.asn1.u seq)
    {
        int    i = 0;

        if (seq.t(0) instanceof org.bouncycastle.asn1.a0)
        {
            org.bouncycastle.asn1.a0   tagObj = (org.bouncycastle.asn1.a0)seq.t(0);

            if (tagObj.d() != 0)
            {
                throw new IllegalArgumentException("Unknown POPOSigningKeyInput tag: " + tagObj.d());
            }

            input = SigningKeyInput.getInstance(tagObj.s());
            i++;
        }

        algorithm = org.bouncycastle.asn1.x509.b.k(seq.t(i++));
        signature = org.bouncycastle.asn1.x0.z(seq.t(i++));
    }

    /**
     * Creates a new PopoSigningKeyInput.
     */
    public PopoSigningKeyInput(
            SigningKeyInput          input,
            org.bouncycastle.asn1.x509.b   algorithm,
            org.bouncycastle.asn1.x0      signature)
    {
        this.input = input;
        this.algorithm = algorithm;
        this.signature = signature;
    }

    /**
     * An existing instance is returned as is. Any other non-null object is parsed through u.q, and
     * null returns null.
     */
    public static PopoSigningKeyInput getInstance(
            Object  obj)
    {
        if (obj instanceof PopoSigningKeyInput)
        {
            return (PopoSigningKeyInput)obj;
        }
        else if (obj != null)
        {
            return new PopoSigningKeyInput(org.bouncycastle.asn1.u.q(obj));
        }

        return null;
    }

    public static PopoSigningKeyInput getInstance(
            org.bouncycastle.asn1.a0 obj,
            boolean          explicit)
    {
        return getInstance(org.bouncycastle.asn1.u.r(obj, explicit));
    }

    /**
     * Return the ASN.1 sequence representing this PopoSigningKeyInput.
     *
     * @return the ASN.1 representation of this object.
     */
    @Override
    public org.bouncycastle.asn1.t e()
    {
        // Written in the order the constructor reads it: the input under tag 0 only when present,
        // then the algorithm, then the signature.
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();

        if (input != null)
        {
            v.a(new org.bouncycastle.asn1.y1(false, 0, input));
        }

        v.a(algorithm);
        v.a(signature);

        return new org.bouncycastle.asn1.r1(v);
    }

    public org.bouncycastle.asn1.x509.b getAlgorithm()
    {
        return algorithm;
    }

    public SigningKeyInput  getInput()
    {
        return input;
    }

    public org.bouncycastle.asn1.x0 getSignature()
    {
        return signature;
    }
}
