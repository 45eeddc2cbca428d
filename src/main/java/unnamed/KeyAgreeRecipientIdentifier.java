package unnamed;

/**
 * Exactly one of originator and recipientKeyId is set. Each constructor fills one and nulls the
 * other.
 */
public class KeyAgreeRecipientIdentifier extends org.bouncycastle.asn1.o implements org.bouncycastle.asn1.e {
    private OriginatorIdentifier originator;
    private RecipientKeyIdentifier recipientKeyId;

    public KeyAgreeRecipientIdentifier(RecipientKeyIdentifier recipientKeyId) {
        this.originator = null;
        this.recipientKeyId = recipientKeyId;
    }

    public KeyAgreeRecipientIdentifier(OriginatorIdentifier originator) {
        this.originator = originator;
        this.recipientKeyId = null;
    }

    public static KeyAgreeRecipientIdentifier getInstance(Object o) {
        // Null input returns null.
        if (o == null || (o instanceof KeyAgreeRecipientIdentifier)) {
            return (KeyAgreeRecipientIdentifier) o;
        }
        if (o instanceof org.bouncycastle.asn1.u) {
            return new KeyAgreeRecipientIdentifier(OriginatorIdentifier.getInstance(o));
        }
        // Only an a0 whose d() is 0 is accepted, read with the explicit flag false. Any other
        // value of d() falls through to the exception.
        if (o instanceof org.bouncycastle.asn1.a0) {
            org.bouncycastle.asn1.a0 tagged = (org.bouncycastle.asn1.a0) o;
            if (tagged.d() == 0) {
                return new KeyAgreeRecipientIdentifier(RecipientKeyIdentifier.getInstance(tagged, false));
            }
        }
        // o cannot be null here, because null returned earlier.
        throw new IllegalArgumentException("Invalid KeyAgreeRecipientIdentifier: " + o.getClass().getName());
    }

    public static KeyAgreeRecipientIdentifier getInstance(org.bouncycastle.asn1.a0 obj, boolean explicit) {
        return getInstance(org.bouncycastle.asn1.u.r(obj, explicit));
    }

    @Override
    public org.bouncycastle.asn1.t e() {
        if (this.originator != null) {
            return this.originator.e();
        }
        // Mirrors getInstance: tag 0 with explicit set to false, so parsing this result gives back
        // a RecipientKeyIdentifier.
        return new org.bouncycastle.asn1.y1(false, 0, this.recipientKeyId);
    }

    public OriginatorIdentifier getOriginator() {
        return this.originator;
    }

    public RecipientKeyIdentifier getRecipientKeyIdentifier() {
        return this.recipientKeyId;
    }
}
