package unnamed;

public class NetscapeRevocationUrl
    extends org.bouncycastle.asn1.DERIA5String
{
    /**
     * Copies str.getString() into this instance. toString prefixes that value with a label.
     */
    public NetscapeRevocationUrl(
        org.bouncycastle.asn1.DERIA5String str)
    {
        super(str.getString());
    }

    @Override
    public String toString()
    {
        return "NetscapeRevocationURL: " + getString();
    }
}
