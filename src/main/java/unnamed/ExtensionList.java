/*
 * ASN.1 wrapper around a sequence of X.509 Extension entries. Parsing checks up front that every
 * element reads as an Extension but keeps the original sequence, so encoding returns it unchanged.
 * getItems converts the entries into a new array on each call.
 */
package unnamed;

import org.bouncycastle.asn1.x509.Extension;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class ExtensionList extends ASN1Object
{
    private ASN1Sequence sequence;

    private ExtensionList(
            ASN1Sequence seq)
    {
        Enumeration   e = seq.getObjects();

        // check that every element can be parsed
        while (e.hasMoreElements())
        {
            // The parsed value is thrown away; the call is only there to throw on the first bad
            // element, so no instance ever holds a sequence that getItems could not read.
            Extension.getInstance(e.nextElement());
        }

        sequence = seq;
    }

    public ExtensionList(
            Extension[] items)
    {
        this.sequence = new org.bouncycastle.asn1.DERSequence(items);
    }

    /**
     * Same lookup rules as the other ASN.1 wrappers: the same instance, a parsed sequence, or null
     * for null.
     */
    public static ExtensionList getInstance(Object obj)
    {
        if (obj instanceof ExtensionList)
        {
            return (ExtensionList)obj;
        }
        else if (null != obj)
        {
            return new ExtensionList(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return sequence;
    }

    public Extension[] getItems()
    {
        // A new array on each call, so changing it does not touch the stored sequence.
        Extension[] its = new Extension[sequence.size()];
        for (int i = 0; i != its.length; i++)
        {
            its[i] = Extension.getInstance(sequence.getObjectAt(i));
        }
        return its;
    }
}
