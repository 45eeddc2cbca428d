/*
 * ASN.1 SEQUENCE of a version integer and an octet string. Decoding needs exactly two elements and
 * throws IllegalArgumentException otherwise; building from bytes always sets version 0. fromObject
 * returns instances as they are, decodes other non-null objects, and returns null for null.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.Arrays;

public class VersionedData
    extends ASN1Object
{
    private org.bouncycastle.asn1.ASN1Integer version;
    private byte[] data;

    private VersionedData(org.bouncycastle.asn1.ASN1Sequence seq)
    {
        if (seq.size() != 2)
        {
            throw new IllegalArgumentException("size of seq = " + seq.size());
        }
        this.version = org.bouncycastle.asn1.ASN1Integer.getInstance(seq.getObjectAt(0));
        // The version is read but not checked, so any integer is accepted.
        this.data = org.bouncycastle.asn1.ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets();
    }

    public VersionedData(byte[] data)
    {
        this.version = new org.bouncycastle.asn1.ASN1Integer(0L);
        // The array is kept by reference here, while getData hands out a clone each time.
        this.data = data;
    }

    public static VersionedData fromObject(Object obj)
    {
        if (obj instanceof VersionedData)
        {
            return (VersionedData)obj;
        }

        if (obj != null)
        {
            return new VersionedData(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public byte[] getData()
    {
        return Arrays.clone(data);
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(version);
        // The bytes are wrapped at encode time, so their contents at that moment are what gets
        // encoded.
        v.add(new org.bouncycastle.asn1.DEROctetString(data));

        return new org.bouncycastle.asn1.DERSequence(v);
    }
}
