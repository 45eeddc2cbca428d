/*
 * Wraps an ASN.1 sequence of Targets elements. The constructors build a DER sequence from one item
 * or from an array in array order, getInstance returns an existing instance or wraps any ASN.1
 * sequence, and getItems converts each stored element back into Targets.
 */
package unnamed;

import org.bouncycastle.asn1.x509.Targets;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class NameSequence extends ASN1Object
{
    private ASN1Sequence sequence;


    public NameSequence(Targets item)
    {
        // Builds a one-element sequence.
        sequence = new DERSequence(item);
    }

    /**
     * Used by getInstance to wrap a parsed sequence without checking its elements up front.
     */
    private NameSequence(ASN1Sequence sequence)
    {
        this.sequence = sequence;
    }

    public NameSequence(Targets[] item)
    {
        ASN1EncodableVector vector = new ASN1EncodableVector();

        // Array order is kept; an empty array gives an empty sequence.
        for (int i = 0; i < item.length; i++)
        {
            vector.add(item[i]);
        }

        this.sequence = new DERSequence(vector);
    }

    public static NameSequence getInstance(
            Object obj)
    {
        if (obj instanceof NameSequence)
        {
            return (NameSequence)obj;
        }
        else if (obj != null)
        {
            return new NameSequence(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public ASN1Primitive toASN1Primitive()
    {
        // Returns the stored sequence itself, whether built here as DER or parsed.
        return sequence;
    }

    public Targets[] getItems()
    {
        // A new array is built on each call, and each element is converted here, so a malformed
        // element only fails when getItems runs.
        Targets[] items = new Targets[sequence.size()];

        for (int i = 0; i != items.length; i++)
        {
            items[i] = Targets.getInstance(sequence.getObjectAt(i));
        }

        return items;
    }
}
