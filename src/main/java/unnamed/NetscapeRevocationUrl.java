package unnamed;

public class NetscapeRevocationUrl
    extends org.bouncycastle.asn1.i1
{
    /**
     * Copies str.f() into this instance. toString prefixes that value with a label.
     */
    public NetscapeRevocationUrl(
        org.bouncycastle.asn1.i1 str)
    {
        super(str.f());
    }

    @Override
    public String toString()
    {
        return "NetscapeRevocationURL: " + f();
    }
}
