/*
 * Pairs a GeneralNames with an optional AlgorithmWithKeyInfo and maps them to and from a DER
 * sequence of one or two elements. getInstance returns existing instances as they are, parses any
 * other non-null object as a sequence, and returns null for null. Encoding writes the names first
 * and adds the second element only when it is present, so an instance without it round-trips as a
 * one-element sequence.
 */
package unnamed;

import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class TaggedPairSequence
    extends ASN1Object
{
    private GeneralNames name;
    private AlgorithmWithKeyInfo reasons;

    /**
     * Leaves the second element null, so it is left out when encoding.
     */
    public TaggedPairSequence(
        GeneralNames name)
    {
        this(name, null);
    }

    public TaggedPairSequence(
        GeneralNames name,
        AlgorithmWithKeyInfo reasons)
    {
        this.name = name;
        this.reasons = reasons;
    }

    private TaggedPairSequence(
        ASN1Sequence seq)
    {
        // Only sizes one and two are accepted. Element 0 is parsed as GeneralNames and element 1,
        // if present, as AlgorithmWithKeyInfo.
        if (seq.size() < 1 || seq.size() > 2)
        {
            throw new IllegalArgumentException("Bad sequence size: "
                    + seq.size());
        }

        name = GeneralNames.getInstance(seq.getObjectAt(0));

        if (seq.size() > 1)
        {
            reasons = AlgorithmWithKeyInfo.getInstance(seq.getObjectAt(1));
        }
    }

    public static TaggedPairSequence getInstance(
        Object obj)
    {
        if (obj instanceof TaggedPairSequence)
        {
            return (TaggedPairSequence) obj;
        }
        else if (obj != null)
        {
            return new TaggedPairSequence(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    /**
     * Returns the name.
     *
     * @return the name.
     */
    public GeneralNames getName()
    {
        return name;
    }

    /**
     * Returns the reasons.
     *
     * @return the reasons.
     */
    public AlgorithmWithKeyInfo getReasons()
    {
        return reasons;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(name.toASN1Primitive());

        AlgorithmWithKeyInfo reasons = this.reasons;
        if (reasons != null)
        {
            v.add(reasons.toASN1Primitive());
        }

        return new org.bouncycastle.asn1.DERSequence(v);
    }
}
