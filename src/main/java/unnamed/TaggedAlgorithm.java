/*
 * Models an ASN.1 SEQUENCE of an algorithm identifier, a value wrapped in explicit tag [0], and an
 * optional SET. Instances come from the public constructors or from getInstance, which parses an
 * existing sequence. toASN1Primitive writes the same layout back as a DL sequence.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class TaggedAlgorithm
    extends org.bouncycastle.asn1.ASN1Object
{
    private ASN1ObjectIdentifier algorithm;
    private org.bouncycastle.asn1.ASN1Encodable             value;
    private org.bouncycastle.asn1.ASN1Set encryptionRecipientInfos;

    public TaggedAlgorithm(
        ASN1ObjectIdentifier algorithm,
        org.bouncycastle.asn1.ASN1Encodable             value)
    {
        this.algorithm = algorithm;
        this.value = value;
        this.encryptionRecipientInfos = null;
    }

    public TaggedAlgorithm( ASN1ObjectIdentifier algorithm, org.bouncycastle.asn1.ASN1Encodable value, org.bouncycastle.asn1.ASN1Set attrSet)
    {
        this.algorithm = algorithm;
        this.value = value;
        this.encryptionRecipientInfos = attrSet;
    }

    private TaggedAlgorithm(org.bouncycastle.asn1.ASN1Sequence seq)
    {
        // Index 0 must be an OID and index 1 a tagged object, or the casts throw
        // ClassCastException; the set is read only at exactly three elements, so two leaves it
        // null.
        algorithm = (ASN1ObjectIdentifier)seq.getObjectAt(0);
        value = ((org.bouncycastle.asn1.ASN1TaggedObject)seq.getObjectAt(1)).getObject();

        if (seq.size() == 3)
        {
            encryptionRecipientInfos = (org.bouncycastle.asn1.ASN1Set)seq.getObjectAt(2);
        }
    }

    /**
     * Existing instances pass through and null gives null; anything else goes through
     * ASN1Sequence.getInstance before parsing.
     */
    public static TaggedAlgorithm getInstance(
            Object obj)
    {
        if (obj instanceof TaggedAlgorithm)
        {
            return (TaggedAlgorithm)obj;
        }

        if (obj != null)
        {
            return new TaggedAlgorithm(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * Encodes algorithm, the value explicitly tagged [0] and the optional set.
     */
    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive()
    {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();
        v.add(algorithm);
        v.add(new org.bouncycastle.asn1.DLTaggedObject(true, 0, value));

        // Skipping a null set keeps the output at two elements, which the parser reads back as
        // having no set.
        if (encryptionRecipientInfos != null)
        {
            v.add(encryptionRecipientInfos);
        }

        return new org.bouncycastle.asn1.DLSequence(v);
    }

    public org.bouncycastle.asn1.ASN1Set getAttributes()
    {
        return encryptionRecipientInfos;
    }

    public ASN1ObjectIdentifier getAlgorithm()
    {
        return algorithm;
    }

    public org.bouncycastle.asn1.ASN1Encodable getValue()
    {
        return value;
    }
}
