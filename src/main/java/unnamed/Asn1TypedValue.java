/*
 * Pairs an ASN.1 object identifier with any value and encodes the two as a two-element DER
 * SEQUENCE, identifier first. getInstance reads a sequence back in that same order.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class Asn1TypedValue extends ASN1Object  {
    private org.bouncycastle.asn1.ASN1ObjectIdentifier type;
    private ASN1Encodable value;

    public Asn1TypedValue(org.bouncycastle.asn1.ASN1ObjectIdentifier type, ASN1Encodable value) {
        super();
        this.type = type;
        this.value = value;
    }

    /**
     * Reads only elements 0 and 1, and element 0 must convert to an object identifier. Any later
     * elements are ignored.
     */
    private Asn1TypedValue(ASN1Sequence seq) {
        super();
        this.type = org.bouncycastle.asn1.ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
        this.value = seq.getObjectAt(1);
    }

    /**
     * An existing instance passes through unchanged and null returns null. Any other input goes to
     * ASN1Sequence.getInstance, which rejects input that is not a sequence.
     */
    public static Asn1TypedValue getInstance(Object obj) {
        if (obj instanceof Asn1TypedValue) {
            return (Asn1TypedValue) obj;
        }

        if (obj != null) {
            return new Asn1TypedValue(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * The explicit flag tells ASN1Sequence whether the tag wraps a whole sequence or stands in
     * place of the sequence's own tag.
     */
    public static Asn1TypedValue getInstanceTagged(ASN1TaggedObject object,
                                                boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(object, explicit));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(this.type);
        v.add(this.value);

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    public ASN1Encodable getValue () {
        return value;
    }

    public org.bouncycastle.asn1.ASN1ObjectIdentifier getType () {
        return type;
    }
}
