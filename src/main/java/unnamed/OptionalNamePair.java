/*
 * Holds an ASN.1 SEQUENCE made of an optional ContentInfo, carried as an explicitly tagged object,
 * followed by a required ContentInfo name. getInstance returns an existing instance unchanged,
 * decodes anything ASN1Sequence.getInstance accepts, and gives null for null. toASN1Primitive
 * writes the pair back in DER with the same layout: the optional part is tagged [0] and left out
 * when absent.
 */
package unnamed;

public class OptionalNamePair
    extends org.bouncycastle.asn1.ASN1Object
{
    private final ContentInfo optionalName;
    private final ContentInfo name;

    public OptionalNamePair(ContentInfo name)
    {
        this.optionalName = null;
        this.name = name;
    }

    public OptionalNamePair(ContentInfo optionalName, ContentInfo name)
    {
        this.optionalName = optionalName;
        this.name = name;
    }

    /**
     * If the first element is an ASN1TaggedObject, it holds optionalName and the name is the second element;
     * otherwise the first element is the name.
     */
    private OptionalNamePair(org.bouncycastle.asn1.ASN1Sequence seq)
    {
        if (seq.getObjectAt(0) instanceof org.bouncycastle.asn1.ASN1TaggedObject)
        {
            // Explicit tagging (true), matching the explicit [0] used when encoding. Any tag
            // number is accepted here.
            this.optionalName = ContentInfo.getInstanceTagged(org.bouncycastle.asn1.ASN1TaggedObject.getInstance(seq.getObjectAt(0)), true);
            this.name = ContentInfo.getInstance(seq.getObjectAt(1));
        }
        else
        {
            this.optionalName = null;
            this.name = ContentInfo.getInstance(seq.getObjectAt(0));
        }
    }

    public static OptionalNamePair getInstance(Object obj)
    {
        if (obj instanceof OptionalNamePair)
        {
            return (OptionalNamePair)obj;
        }
        else if (obj != null)
        {
            return new OptionalNamePair(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }
        // Null input gives null rather than an exception.
        return null;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive()
    {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();
        // When there is no optional name, the output is a one-element sequence that holds only the
        // name.
        if (this.optionalName != null)
        {
            v.add(new org.bouncycastle.asn1.DERTaggedObject(true, 0, this.optionalName));
        }
        v.add(this.name);

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    public ContentInfo getOptionalName()
    {
        return this.optionalName;
    }

    public ContentInfo getName()
    {
        return this.name;
    }
}
