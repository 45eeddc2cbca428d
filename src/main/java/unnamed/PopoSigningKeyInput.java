package unnamed;

import org.bouncycastle.asn1.crmf.POPOSigningKeyInput;

public class PopoSigningKeyInput
        extends org.bouncycastle.asn1.ASN1Object
{
    private POPOSigningKeyInput input;
    private org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithm;
    private org.bouncycastle.asn1.DERBitString signature;

    /**
     * An optional ASN1TaggedObject may come first; any tag number other than 0 throws. The algorithm and the
     * signature follow in that order. Elements after those are not read.
     */
    private PopoSigningKeyInput(org.bouncycastle.asn1.ASN1Sequence seq)
    {
        int    i = 0;

        if (seq.getObjectAt(0) instanceof org.bouncycastle.asn1.ASN1TaggedObject)
        {
            org.bouncycastle.asn1.ASN1TaggedObject   tagObj = (org.bouncycastle.asn1.ASN1TaggedObject)seq.getObjectAt(0);

            if (tagObj.getTagNo() != 0)
            {
                throw new IllegalArgumentException("Unknown POPOSigningKeyInput tag: " + tagObj.getTagNo());
            }

            input = POPOSigningKeyInput.getInstance(tagObj.getObject());
            i++;
        }

        algorithm = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(seq.getObjectAt(i++));
        signature = org.bouncycastle.asn1.DERBitString.getInstance(seq.getObjectAt(i++));
    }

    /**
     * Creates a new PopoSigningKeyInput.
     */
    public PopoSigningKeyInput(
            POPOSigningKeyInput          input,
            org.bouncycastle.asn1.x509.AlgorithmIdentifier   algorithm,
            org.bouncycastle.asn1.DERBitString      signature)
    {
        this.input = input;
        this.algorithm = algorithm;
        this.signature = signature;
    }

    /**
     * An existing instance is returned as is. Any other non-null object is parsed through ASN1Sequence.getInstance, and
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
            return new PopoSigningKeyInput(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public static PopoSigningKeyInput getInstance(
            org.bouncycastle.asn1.ASN1TaggedObject obj,
            boolean          explicit)
    {
        return getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * Return the ASN.1 sequence representing this PopoSigningKeyInput.
     *
     * @return the ASN.1 representation of this object.
     */
    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive()
    {
        // Written in the order the constructor reads it: the input under tag 0 only when present,
        // then the algorithm, then the signature.
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

        if (input != null)
        {
            v.add(new org.bouncycastle.asn1.DERTaggedObject(false, 0, input));
        }

        v.add(algorithm);
        v.add(signature);

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    public org.bouncycastle.asn1.x509.AlgorithmIdentifier getAlgorithm()
    {
        return algorithm;
    }

    public POPOSigningKeyInput  getInput()
    {
        return input;
    }

    public org.bouncycastle.asn1.DERBitString getSignature()
    {
        return signature;
    }
}
