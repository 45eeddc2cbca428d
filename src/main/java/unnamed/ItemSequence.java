/*
 * Holds an ordered array of PKCS ContentInfo items as an ASN.1 object. getInstance passes existing
 * instances through and returns null for null. Any other input is parsed as a sequence, element by
 * element. toASN1Primitive rebuilds a sequence whose encoding class depends on the definite flag.
 */
package unnamed;

public class ItemSequence
        extends org.bouncycastle.asn1.ASN1Object {
    private org.bouncycastle.asn1.pkcs.ContentInfo[] items;
    private boolean definite      = true;

    private ItemSequence(
            org.bouncycastle.asn1.ASN1Sequence seq) {
        this.items = new org.bouncycastle.asn1.pkcs.ContentInfo[seq.size()];

        for (int i = 0; i != items.length; i++) {
            items[i] = org.bouncycastle.asn1.pkcs.ContentInfo.getInstance(seq.getObjectAt(i));
        }

        // True only when the parsed sequence was a BERSequence; any other sequence type sets it
        // false.
        this.definite = seq instanceof org.bouncycastle.asn1.BERSequence;
    }

    public static ItemSequence getInstance(
            Object obj) {
        if (obj instanceof ItemSequence) {
            return (ItemSequence) obj;
        }

        if (obj != null) {
            return new ItemSequence(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }


    public ItemSequence(org.bouncycastle.asn1.pkcs.ContentInfo[] items) {
        this.items = items;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

        for (int i = 0; i != items.length; i++) {
            v.add(items[i]);
        }

        // A true flag, including the default left by the array constructor, yields a BERSequence;
        // false yields a DLSequence.
        if (definite) {

            return new org.bouncycastle.asn1.BERSequence(v);
        }

        return new org.bouncycastle.asn1.DLSequence(v);
    }

    public org.bouncycastle.asn1.pkcs.ContentInfo[] getItems() {
        return items;
    }
}
