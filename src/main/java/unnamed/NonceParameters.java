/*
 * ASN.1 parameters holding a nonce and a MAC size, encoded as a SEQUENCE that leaves the integer
 * out when it equals 12. Parsing applies the same default, so a one-element sequence comes back
 * with macSize 12. The nonce is cloned on construction and on every read, so callers cannot change
 * the stored bytes.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.Arrays;

public class NonceParameters
    extends ASN1Object
{
    private byte[]  nonce;
    private int     macSize;

    private NonceParameters(org.bouncycastle.asn1.ASN1Sequence sequence)
    {
        this.nonce = org.bouncycastle.asn1.ASN1OctetString.getInstance(sequence.getObjectAt(0)).getOctets();

        // Any size other than 2 takes the default, and elements past the second are not read. An
        // empty sequence throws at the nonce read above.
        if (sequence.size() == 2)
        {
            // intValue silently truncates integers outside the int range.
            this.macSize = org.bouncycastle.asn1.ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue().intValue();
        }
        else
        {
            this.macSize = 12;  // default
        }
    }
    
    public NonceParameters(byte[] nonce, int macSize)
    {
        this.nonce = Arrays.clone(nonce);
        this.macSize = macSize;
    }

    public static NonceParameters fromObject(Object obj)
    {
        if (obj instanceof NonceParameters)
        {
            return (NonceParameters)obj;
        }

        if (obj != null)
        {
            return new NonceParameters(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public int getMacSize()
    {
        return macSize;
    }

    public byte[] getNonce()
    {
        return Arrays.clone(nonce);
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new org.bouncycastle.asn1.DEROctetString(nonce));
        // Leaving out the default matches the parsing rule, so both forms decode to the same
        // value.
        if (macSize != 12)
        {
            v.add(new org.bouncycastle.asn1.ASN1Integer(macSize));
        }
        return new org.bouncycastle.asn1.DERSequence(v);
    }
}
