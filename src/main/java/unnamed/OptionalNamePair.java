package unnamed;

/**
 * A required name, optionally preceded by an optionalName.
 */
public class OptionalNamePair
    extends org.bouncycastle.asn1.o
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
     * If the first element is an a0, it holds optionalName and the name is the second element;
     * otherwise the first element is the name.
     */
    private OptionalNamePair(org.bouncycastle.asn1.u seq)
    {
        if (seq.t(0) instanceof org.bouncycastle.asn1.a0)
        {
            this.optionalName = ContentInfo.getInstanceTagged(org.bouncycastle.asn1.a0.q(seq.t(0)), true);
            this.name = ContentInfo.getInstance(seq.t(1));
        }
        else
        {
            this.optionalName = null;
            this.name = ContentInfo.getInstance(seq.t(0));
        }
    }

    /**
     * Returns the argument itself if it is already an OptionalNamePair, and null for null.
     */
    public static OptionalNamePair getInstance(Object obj)
    {
        if (obj instanceof OptionalNamePair)
        {
            return (OptionalNamePair)obj;
        }
        else if (obj != null)
        {
            return new OptionalNamePair(org.bouncycastle.asn1.u.q(obj));
        }
        return null;
    }

    /**
     * optionalName is written first, wrapped with 0, and only when non-null; name is always
     * written last, matching the order the parsing constructor expects.
     */
    @Override
    public org.bouncycastle.asn1.t e()
    {
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();
        if (this.optionalName != null)
        {
            v.a(new org.bouncycastle.asn1.y1(true, 0, this.optionalName));
        }
        v.a(this.name);

        return new org.bouncycastle.asn1.r1(v);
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
