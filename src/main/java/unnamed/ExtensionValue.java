/*
 * Wraps an ASN.1 OCTET STRING as an ASN1Object. The ECPoint constructor fills it with the DSTU
 * 4145 point encoding. getInstance returns null or an existing instance unchanged, and otherwise
 * reads an octet string from obj. toASN1Primitive hands back the stored octet string.
 */
package unnamed;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.asn1.ua.DSTU4145PointEncoder;

public class ExtensionValue
        extends org.bouncycastle.asn1.ASN1Object {
    private org.bouncycastle.asn1.ASN1OctetString value;

    private ExtensionValue( org.bouncycastle.asn1.ASN1OctetString value)
    {
        this.value = value;
    }

    public ExtensionValue(ECPoint point)
    {
        this.value = new org.bouncycastle.asn1.DEROctetString(DSTU4145PointEncoder.encodePoint(point));
    }

    public static ExtensionValue getInstance(Object obj)
    {
        if (obj instanceof ExtensionValue || obj == null)
        {
            return (ExtensionValue)obj;
        }

        return new ExtensionValue(org.bouncycastle.asn1.ASN1OctetString.getInstance(obj));
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive()
    {
        return value;
    }
}
