/*
 * Holds a signer identifier as an ASN.1 choice: an IssuerAndSerialNumber, an octet string kept
 * under implicit tag 0, or a primitive; toASN1Primitive encodes whichever is held.
 */
package unnamed;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;

public class SignerIdentifier2 extends org.bouncycastle.asn1.ASN1Object implements org.bouncycastle.asn1.ASN1Choice {
    private org.bouncycastle.asn1.ASN1Encodable value;

    /**
     * Null comes back as null. The octet-string check must precede the primitive check, because an
     * ASN1OctetString is itself an ASN1Primitive and would otherwise be stored untagged; any other
     * type throws.
     */
    public static SignerIdentifier2 getInstance(Object obj) {
        if (obj == null || obj instanceof SignerIdentifier2)
            return (SignerIdentifier2)obj;
        if (obj instanceof IssuerAndSerialNumber)
            return new SignerIdentifier2((IssuerAndSerialNumber)obj);
        if (obj instanceof org.bouncycastle.asn1.ASN1OctetString)
            return new SignerIdentifier2((org.bouncycastle.asn1.ASN1OctetString)obj);
        if (obj instanceof org.bouncycastle.asn1.ASN1Primitive)
            return new SignerIdentifier2((org.bouncycastle.asn1.ASN1Primitive)obj);
        throw new IllegalArgumentException("Illegal object in SignerIdentifier: " + obj
                .getClass().getName());
    }

    public SignerIdentifier2(org.bouncycastle.asn1.ASN1OctetString octetString) {
        // The octetString is stored wrapped as a DERTaggedObject with false and 0. The other constructors store
        // their argument as given.
        this.value = new org.bouncycastle.asn1.DERTaggedObject(false, 0, octetString);
    }

    public SignerIdentifier2(IssuerAndSerialNumber identifier) {
        this.value = identifier;
    }

    public SignerIdentifier2(org.bouncycastle.asn1.ASN1Primitive primitive) {
        this.value = primitive;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        return this.value.toASN1Primitive();
    }

    /**
     * True for the octet-string form, and also for a tagged object passed in through the primitive
     * constructor.
     */
    public boolean isTagged() {
        return this.value instanceof org.bouncycastle.asn1.ASN1TaggedObject;
    }

    /**
     * An ASN1TaggedObject value is unwrapped through ASN1OctetString.getInstance with false. Any other value is returned as stored.
     */
    public org.bouncycastle.asn1.ASN1Encodable getIdentifier() {
        return this.value instanceof org.bouncycastle.asn1.ASN1TaggedObject ? org.bouncycastle.asn1.ASN1OctetString.getInstance((org.bouncycastle.asn1.ASN1TaggedObject)this.value, false) : this.value;
    }
}
