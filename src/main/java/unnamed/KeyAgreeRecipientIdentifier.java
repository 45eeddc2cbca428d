/*
 * Holds one of two forms of a key-agreement recipient identifier: an IssuerAndSerialNumber,
 * carried as an untagged sequence, or a RecipientKeyIdentifier, carried under implicit tag 0.
 * getInstance picks the form from the ASN.1 object type. toASN1Primitive writes the same shapes
 * back, so parsing an encoded value gives the same form again.
 */
package unnamed;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;

public class KeyAgreeRecipientIdentifier extends org.bouncycastle.asn1.ASN1Object implements org.bouncycastle.asn1.ASN1Choice {
    /**
     * Each constructor sets exactly one of originator and recipientKeyId and leaves the other
     * null.
     */
    private IssuerAndSerialNumber originator;
    private org.bouncycastle.asn1.cms.RecipientKeyIdentifier recipientKeyId;

    public KeyAgreeRecipientIdentifier(org.bouncycastle.asn1.cms.RecipientKeyIdentifier recipientKeyId) {
        this.originator = null;
        this.recipientKeyId = recipientKeyId;
    }

    public KeyAgreeRecipientIdentifier(IssuerAndSerialNumber originator) {
        this.originator = originator;
        this.recipientKeyId = null;
    }

    public static KeyAgreeRecipientIdentifier getInstance(Object o) {
        if (o == null || (o instanceof KeyAgreeRecipientIdentifier)) {
            return (KeyAgreeRecipientIdentifier) o;
        }
        if (o instanceof org.bouncycastle.asn1.ASN1Sequence) {
            return new KeyAgreeRecipientIdentifier(IssuerAndSerialNumber.getInstance(o));
        }
        // Only an ASN1TaggedObject whose getTagNo() is 0 is accepted, read with the explicit flag false. Any other
        // value of getTagNo() falls through to the exception.
        if (o instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
            org.bouncycastle.asn1.ASN1TaggedObject tagged = (org.bouncycastle.asn1.ASN1TaggedObject) o;
            if (tagged.getTagNo() == 0) {
                return new KeyAgreeRecipientIdentifier(org.bouncycastle.asn1.cms.RecipientKeyIdentifier.getInstance(tagged, false));
            }
        }
        throw new IllegalArgumentException("Invalid KeyAgreeRecipientIdentifier: " + o.getClass().getName());
    }

    public static KeyAgreeRecipientIdentifier getInstance(org.bouncycastle.asn1.ASN1TaggedObject obj, boolean explicit) {
        // The tagged content is read as a sequence and passed to the Object overload, so this path
        // always yields the IssuerAndSerialNumber form.
        return getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj, explicit));
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        // The originator is tested first. When it is null, the key identifier is encoded with the
        // explicit flag false and tag 0, matching what getInstance accepts.
        if (this.originator != null) {
            return this.originator.toASN1Primitive();
        }
        return new org.bouncycastle.asn1.DERTaggedObject(false, 0, this.recipientKeyId);
    }

    public IssuerAndSerialNumber getOriginator() {
        return this.originator;
    }

    public org.bouncycastle.asn1.cms.RecipientKeyIdentifier getRecipientKeyIdentifier() {
        return this.recipientKeyId;
    }
}
