package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class TaggedAlgorithm
    extends org.bouncycastle.asn1.o
{
    private ASN1ObjectIdentifier algorithm;
    private org.bouncycastle.asn1.f             value;
    private org.bouncycastle.asn1.w encryptionRecipientInfos;

    public TaggedAlgorithm(
        ASN1ObjectIdentifier algorithm,
        org.bouncycastle.asn1.f             value)
    {
        this.algorithm = algorithm;
        this.value = value;
        this.encryptionRecipientInfos = null;
    }

    public TaggedAlgorithm( ASN1ObjectIdentifier algorithm, org.bouncycastle.asn1.f value, org.bouncycastle.asn1.w attrSet)
    {
        this.algorithm = algorithm;
        this.value = value;
        this.encryptionRecipientInfos = attrSet;
    }

    private TaggedAlgorithm(org.bouncycastle.asn1.u seq)
    {
        algorithm = (ASN1ObjectIdentifier)seq.t(0);
        value = ((org.bouncycastle.asn1.a0)seq.t(1)).s();

        if (seq.size() == 3)
        {
            encryptionRecipientInfos = (org.bouncycastle.asn1.w)seq.t(2);
        }
    }

    public static TaggedAlgorithm getInstance(
            Object obj)
    {
        if (obj instanceof TaggedAlgorithm)
        {
            return (TaggedAlgorithm)obj;
        }

        if (obj != null)
        {
            return new TaggedAlgorithm(org.bouncycastle.asn1.u.q(obj));
        }

        return null;
    }

    /**
     * Encodes algorithm, the value explicitly tagged [0] and the optional set.
     */
    @Override
    public org.bouncycastle.asn1.t e()
    {
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();
        v.a(algorithm);
        v.a(new org.bouncycastle.asn1.j2(true, 0, value));

        if (encryptionRecipientInfos != null)
        {
            v.a(encryptionRecipientInfos);
        }

        return new org.bouncycastle.asn1.h2(v);
    }

    public org.bouncycastle.asn1.w getAttributes()
    {
        return encryptionRecipientInfos;
    }

    public ASN1ObjectIdentifier getAlgorithm()
    {
        return algorithm;
    }

    public org.bouncycastle.asn1.f getValue()
    {
        return value;
    }
}
