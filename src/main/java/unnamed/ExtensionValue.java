package unnamed;

public class ExtensionValue
        extends org.bouncycastle.asn1.o {
    private org.bouncycastle.asn1.q value;

    private ExtensionValue( org.bouncycastle.asn1.q value)
    {
        this.value = value;
    }

    public ExtensionValue(CurvePoint point)
    {
        this.value = new org.bouncycastle.asn1.n1(PointEncoding.encode(point));
    }

    public static ExtensionValue getInstance(Object obj)
    {
        if (obj instanceof ExtensionValue || obj == null)
        {
            return (ExtensionValue)obj;
        }

        return new ExtensionValue(org.bouncycastle.asn1.q.q(obj));
    }

    @Override
    public org.bouncycastle.asn1.t e()
    {
        return value;
    }
}
