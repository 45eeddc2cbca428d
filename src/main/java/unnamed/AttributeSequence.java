/*
 * Holds an object identifier paired with an ASN.1 set and converts between that pair and a
 * two-element DER sequence. Instances come from the constructor taking both parts or from
 * getInstance, which returns existing instances as they are and parses raw sequences.
 * toASN1Primitive writes the identifier first and the set second, the same order the sequence
 * constructor reads.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class AttributeSequence
    extends ASN1Object
{
    private org.bouncycastle.asn1.ASN1ObjectIdentifier oid;
	private org.bouncycastle.asn1.ASN1Set parameters;

	public AttributeSequence(org.bouncycastle.asn1.ASN1ObjectIdentifier oid, org.bouncycastle.asn1.ASN1Set parameters)
    {
        this.oid = oid;
        this.parameters = parameters;
    }

    public AttributeSequence(ASN1Sequence seq)
    {
        // Element 0 must be an object identifier and element 1 a set. A shorter sequence or other
        // element types make these lookups or casts throw, and elements after index 1 are ignored.
        this.oid = ((org.bouncycastle.asn1.ASN1ObjectIdentifier)seq.getObjectAt(0));
        this.parameters = (org.bouncycastle.asn1.ASN1Set) seq.getObjectAt(1);
    }

    public static AttributeSequence getInstance(Object obj)
    {
        // A null argument comes back as null rather than throwing.
        if (obj == null || obj instanceof AttributeSequence)
        {
            return (AttributeSequence)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new AttributeSequence((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

	@Override
	public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(this.oid);
        v.add(this.parameters);

        return new org.bouncycastle.asn1.DERSequence(v);
    }

	public org.bouncycastle.asn1.ASN1ObjectIdentifier getOid() {
		return oid;
	}

	public org.bouncycastle.asn1.ASN1Set getParameters() {
		return parameters;
	}

	public org.bouncycastle.asn1.ASN1Encodable[] getExtensions() {
		return parameters.toArray();
	}
}
