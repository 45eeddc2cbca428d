/*
 * ASN.1 structure that holds a key octet string followed by an integer iteration count, encoded as
 * a DER sequence in that order. It is built either from a parsed sequence or from raw bytes plus a
 * count. Key bytes are cloned both on the way in and on the way out, so callers never share the
 * stored array.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class AlgorithmValue extends ASN1Object
{
    /**
     * 迭代次数
     */
    org.bouncycastle.asn1.ASN1Integer       count;
    /**
     * 密钥数据
     */
    ASN1OctetString             keyBytes;

    public AlgorithmValue(
            ASN1Sequence obj)
    {
        // Parsing expects the octet string at index 0 and the integer at index 1; any other order
        // throws ClassCastException, and extra elements are ignored.
        this.keyBytes = (ASN1OctetString)obj.getObjectAt(0);
        this.count = (org.bouncycastle.asn1.ASN1Integer)obj.getObjectAt(1);
    }

    public AlgorithmValue(
            byte[] key,
            int iterationCount)
    {
        this.keyBytes = new org.bouncycastle.asn1.DEROctetString(org.bouncycastle.util.Arrays.clone(key));
        this.count = new org.bouncycastle.asn1.ASN1Integer(iterationCount);
    }

    /**
     * Returns an existing instance as is, parses anything else that is not null as a sequence, and
     * returns null for null.
     */
    public static AlgorithmValue getInstance(
            Object obj)
    {
        if (obj instanceof AlgorithmValue)
        {
            return (AlgorithmValue)obj;
        }
        else if (obj != null)
        {
            return new AlgorithmValue(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(keyBytes);
        v.add(count);

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    /**
     * 获取密钥
     * @return byte[]
     */
    public byte[] getKey()
    {
        return org.bouncycastle.util.Arrays.clone(keyBytes.getOctets());
    }

    /**
     * 获取迭代次数
     * @return int
     */
    public int getCount()
    {
        // intValue keeps only the low 32 bits, so counts beyond the int range come back changed.
        return count.getValue().intValue();
    }
}
