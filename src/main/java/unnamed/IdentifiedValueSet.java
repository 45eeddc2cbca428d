package unnamed;

public class IdentifiedValueSet
    extends org.bouncycastle.asn1.o
{
    private org.bouncycastle.asn1.p identifier;
    private org.bouncycastle.asn1.w values;

    public IdentifiedValueSet(org.bouncycastle.asn1.p identifier, org.bouncycastle.asn1.w values)
    {
        this.identifier = identifier;
        this.values = values;
    }

    private IdentifiedValueSet(org.bouncycastle.asn1.u seq)
    {
        // Positions 0 and 1 must match the order e() writes identifier and values; other element
        // types throw ClassCastException.
        this.identifier = (org.bouncycastle.asn1.p)seq.t(0);
        this.values = (org.bouncycastle.asn1.w)seq.t(1);
    }

    public static IdentifiedValueSet getInstance(Object o)
    {
        if (o instanceof IdentifiedValueSet)
        {
            return (IdentifiedValueSet)o;
        }
        else if (o != null)
        {
            return new IdentifiedValueSet(org.bouncycastle.asn1.u.q(o));
        }

        // Null input gives null rather than an exception.
        return null;
    }

    @Override
    public org.bouncycastle.asn1.t e()
    {
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();

        v.a(identifier);
        v.a(values);

        return new org.bouncycastle.asn1.r1(v);
    }

    public org.bouncycastle.asn1.p getIdentifier()
    {
        return identifier;
    }

    public org.bouncycastle.asn1.w getValues()
    {
        return values;
    }

    public org.bouncycastle.asn1.f[] getValueArray()
    {
        return values.z();
    }
}
