/*
 * Re-wraps an existing DERIA5String's text in this subclass, so toString prefixes the string with
 * a fixed label.
 */
package unnamed;

/**
 * Wrapper for a Verisign CZAG extension value.
 */
public class CzagExtension
    extends org.bouncycastle.asn1.DERIA5String
{
    public CzagExtension(
        org.bouncycastle.asn1.DERIA5String czagExtension)
    {
        super(czagExtension.getString());
    }

    @Override
    public String toString()
    {
        return "VerisignCzagExtension: " + getString();
    }
}
