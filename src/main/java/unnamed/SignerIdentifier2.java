package unnamed;

public class SignerIdentifier2 extends org.bouncycastle.asn1.o implements org.bouncycastle.asn1.e {
    private org.bouncycastle.asn1.f value;

    /**
     * Null is returned as null. Any type not listed throws IllegalArgumentException naming its
     * class.
     */
    public static SignerIdentifier2 getInstance(Object obj) {
        if (obj == null || obj instanceof SignerIdentifier2)
            return (SignerIdentifier2)obj;
        if (obj instanceof OriginatorIdentifier)
            return new SignerIdentifier2((OriginatorIdentifier)obj);
        if (obj instanceof org.bouncycastle.asn1.q)
            return new SignerIdentifier2((org.bouncycastle.asn1.q)obj);
        if (obj instanceof org.bouncycastle.asn1.t)
            return new SignerIdentifier2((org.bouncycastle.asn1.t)obj);
        throw new IllegalArgumentException("Illegal object in SignerIdentifier: " + obj
                .getClass().getName());
    }

    public SignerIdentifier2(org.bouncycastle.asn1.q octetString) {
        // The octetString is stored wrapped as a y1 with false and 0. The other constructors store
        // their argument as given.
        this.value = new org.bouncycastle.asn1.y1(false, 0, octetString);
    }

    public SignerIdentifier2(OriginatorIdentifier identifier) {
        this.value = identifier;
    }

    public SignerIdentifier2(org.bouncycastle.asn1.t primitive) {
        this.value = primitive;
    }

    @Override
    public org.bouncycastle.asn1.t e() {
        return this.value.e();
    }

    public boolean isTagged() {
        return this.value instanceof org.bouncycastle.asn1.a0;
    }

    /**
     * An a0 value is unwrapped through q.r with false. Any other value is returned as stored.
     */
    public org.bouncycastle.asn1.f getIdentifier() {
        return this.value instanceof org.bouncycastle.asn1.a0 ? org.bouncycastle.asn1.q.r((org.bouncycastle.asn1.a0)this.value, false) : this.value;
    }
}
