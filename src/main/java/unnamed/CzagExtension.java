package unnamed;

/**
 * Wrapper for a Verisign CZAG extension value.
 */
public class CzagExtension
    extends org.bouncycastle.asn1.i1
{
    public CzagExtension(
        org.bouncycastle.asn1.i1 czagExtension)
    {
        super(czagExtension.f());
    }

    @Override
    public String toString()
    {
        return "VerisignCzagExtension: " + f();
    }
}
