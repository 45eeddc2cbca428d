package unnamed;

public class ItemSequence
        extends org.bouncycastle.asn1.o {
    private SequenceItem[] items;
    private boolean definite      = true;

    private ItemSequence(
            org.bouncycastle.asn1.u seq) {
        this.items = new SequenceItem[seq.size()];

        for (int i = 0; i != items.length; i++) {
            items[i] = SequenceItem.getInstance(seq.t(i));
        }

        this.definite = seq instanceof org.bouncycastle.asn1.m0;
    }

    public static ItemSequence getInstance(
            Object obj) {
        if (obj instanceof ItemSequence) {
            return (ItemSequence) obj;
        }

        if (obj != null) {
            return new ItemSequence(org.bouncycastle.asn1.u.q(obj));
        }

        return null;
    }


    public ItemSequence(SequenceItem[] items) {
        this.items = items;
    }

    @Override
    public org.bouncycastle.asn1.t e() {
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();

        for (int i = 0; i != items.length; i++) {
            v.a(items[i]);
        }

        if (definite) {

            return new org.bouncycastle.asn1.m0(v);
        }

        return new org.bouncycastle.asn1.h2(v);
    }

    public SequenceItem[] getItems() {
        return items;
    }
}
