/*
 * ASN.1 value that pairs an object identifier with a set of values, encoded as a DER SEQUENCE of
 * the identifier then the set, and parsed back from that same two-element layout.
 */
package unnamed;

public class IdentifiedValueSet
    extends org.bouncycastle.asn1.ASN1Object
{
    private org.bouncycastle.asn1.ASN1ObjectIdentifier identifier;
    private org.bouncycastle.asn1.ASN1Set values;

    public IdentifiedValueSet(org.bouncycastle.asn1.ASN1ObjectIdentifier identifier, org.bouncycastle.asn1.ASN1Set values)
    {
        this.identifier = identifier;
        this.values = values;
    }

    private IdentifiedValueSet(org.bouncycastle.asn1.ASN1Sequence seq)
    {
        // Positions 0 and 1 must match the order toASN1Primitive() writes identifier and values; other element
        // types throw ClassCastException.
        this.identifier = (org.bouncycastle.asn1.ASN1ObjectIdentifier)seq.getObjectAt(0);
        this.values = (org.bouncycastle.asn1.ASN1Set)seq.getObjectAt(1);
    }

    /**
     * Returns an existing instance as is and null for null; anything else must be accepted by
     * ASN1Sequence.getInstance and is then parsed by position.
     */
    public static IdentifiedValueSet getInstance(Object o)
    {
        if (o instanceof IdentifiedValueSet)
        {
            return (IdentifiedValueSet)o;
        }
        else if (o != null)
        {
            return new IdentifiedValueSet(org.bouncycastle.asn1.ASN1Sequence.getInstance(o));
        }

        return null;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive()
    {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

        v.add(identifier);
        v.add(values);

        // DER encoding writes the identifier first, then the values set.
        return new org.bouncycastle.asn1.DERSequence(v);
    }

    public org.bouncycastle.asn1.ASN1ObjectIdentifier getIdentifier()
    {
        return identifier;
    }

    public org.bouncycastle.asn1.ASN1Set getValues()
    {
        return values;
    }

    public org.bouncycastle.asn1.ASN1Encodable[] getValueArray()
    {
        // Returns the set's elements as an array.
        return values.toArray();
    }
}
