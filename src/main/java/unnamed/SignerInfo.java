/*
 * Holds one signer entry as an ASN.1 structure, built either from its parts or from a parsed
 * sequence, and writes it back as a sequence. Parsing and encoding use the same field order, with
 * four optional fields carried under implicit context tags 0 to 3 in the order sid,
 * digestEncryptionAlgorithm, authAttrs, unauthAttrs. The version is computed from sid when built
 * from parts, but read as is when parsed.
 */
package unnamed;

import java.util.Enumeration;

public class SignerInfo extends org.bouncycastle.asn1.ASN1Object {
    private org.bouncycastle.asn1.ASN1Integer version;
    private org.bouncycastle.asn1.cms.OriginatorInfo sid;
    private org.bouncycastle.asn1.x509.AlgorithmIdentifier digestAlgorithm;
    private org.bouncycastle.asn1.x509.AlgorithmIdentifier digestEncryptionAlgorithm;
    private ContentInfo signatureAlgorithm;
    private org.bouncycastle.asn1.ASN1Set authAttrs;
    private org.bouncycastle.asn1.ASN1Set unauthAttrs;
    private org.bouncycastle.asn1.ASN1Set contentType;
    private org.bouncycastle.asn1.ASN1OctetString signature;

    /**
     * digestEncryptionAlgorithm and authAttrs must both be given or both be null; for example, an
     * algorithm with null authAttrs throws. A null sid gives version 0.
     */
    public SignerInfo(
            org.bouncycastle.asn1.cms.OriginatorInfo sid,
            org.bouncycastle.asn1.ASN1Set contentType,
            org.bouncycastle.asn1.x509.AlgorithmIdentifier digestAlgorithm,
            org.bouncycastle.asn1.x509.AlgorithmIdentifier digestEncryptionAlgorithm,
            ContentInfo signatureAlgorithm,
            org.bouncycastle.asn1.ASN1Set authAttrs,
            org.bouncycastle.asn1.ASN1OctetString signature,
            org.bouncycastle.asn1.ASN1Set unauthAttrs) {
        if ((digestEncryptionAlgorithm != null && authAttrs == null)
                || (digestEncryptionAlgorithm == null && authAttrs != null)) {
            throw new IllegalArgumentException("digestAlgorithm and authAttrs must be set together");
        }

        this.version = new org.bouncycastle.asn1.ASN1Integer(calculateVersion(sid));
        this.sid = sid;
        this.digestAlgorithm = digestAlgorithm;
        this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
        this.contentType = contentType;
        this.signatureAlgorithm = signatureAlgorithm;
        this.authAttrs = authAttrs;
        this.signature = signature;
        this.unauthAttrs = unauthAttrs;
    }

    /**
     * Reads the elements in order with a running index. Each optional tagged field moves the index
     * only when present, so every later field shifts by one.
     */
    private SignerInfo(org.bouncycastle.asn1.ASN1Sequence seq) {
        // The first element must already be an integer object, or the cast fails.
        this.version = (org.bouncycastle.asn1.ASN1Integer) seq.getObjectAt(0);

        int index = 1;

        // 可选的隐式标记字段存在时，后续元素的下标随之后移
        org.bouncycastle.asn1.ASN1Encodable fieldTmp = seq.getObjectAt(index++);
        // Any tagged element in this slot is taken as sid whatever its tag number, and is decoded
        // as an implicit tag.
        if (fieldTmp instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
            this.sid = org.bouncycastle.asn1.cms.OriginatorInfo.getInstance((org.bouncycastle.asn1.ASN1TaggedObject) fieldTmp, false);
            fieldTmp = seq.getObjectAt(index++);
        }

        this.contentType = org.bouncycastle.asn1.ASN1Set.getInstance(fieldTmp);

        this.digestAlgorithm = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(seq.getObjectAt(index++));

        fieldTmp = seq.getObjectAt(index++);
        // As with sid, only the presence of a tag decides that this element is
        // digestEncryptionAlgorithm.
        if (fieldTmp instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
            this.digestEncryptionAlgorithm = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance((org.bouncycastle.asn1.ASN1TaggedObject) fieldTmp, false);
            fieldTmp = seq.getObjectAt(index++);
        }

        this.signatureAlgorithm = ContentInfo.getInstance(fieldTmp);

        fieldTmp = seq.getObjectAt(index++);
        // Position alone identifies authAttrs too; an untagged element here is read as the
        // signature instead.
        if (fieldTmp instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
            this.authAttrs = org.bouncycastle.asn1.ASN1Set.getInstance((org.bouncycastle.asn1.ASN1TaggedObject) fieldTmp, false);
            fieldTmp = seq.getObjectAt(index++);
        }

        this.signature = org.bouncycastle.asn1.ASN1OctetString.getInstance(fieldTmp);

        // At most one element after the signature is read, and it must be tagged or the cast
        // fails; anything further is ignored.
        if (seq.size() > index) {
            this.unauthAttrs = org.bouncycastle.asn1.ASN1Set.getInstance((org.bouncycastle.asn1.ASN1TaggedObject) seq.getObjectAt(index++), false);
        }
    }

    /**
     * Derives the version from the tagged entries in sid, with a result of 0, 1 or 3. For example,
     * certificates with a tag 2 entry give 1, and adding a CRL with tag 1 raises it to 3.
     */
    public static int calculateVersion(org.bouncycastle.asn1.cms.OriginatorInfo sid) {
        if (sid == null)
            return 0;

        int result = 0;

        // No certificates means an empty enumeration, so only the CRL scan can change the result.
        Enumeration en = sid.getCertificates() != null ? sid.getCertificates().getObjects() : java.util.Collections.emptyEnumeration();
        while (en.hasMoreElements()) {
            Object obj = en.nextElement();
            if (obj instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
                org.bouncycastle.asn1.ASN1TaggedObject tag = (org.bouncycastle.asn1.ASN1TaggedObject) obj;
                // Tag 2 sets 1 but keeps scanning, so a later tag 3 entry can still raise it; tag
                // 3 ends the scan.
                if (tag.getTagNo() == 2) {
                    result = 1;

                } else if (tag.getTagNo() == 3) {
                    result = 3;
                    break;
                }
            }
        }

        // CRLs are optional. Certificates are optional as well.
        if (sid.getCRLs() != null) {
            // A tag 1 entry among the CRLs gives 3, overriding a 1 found among the certificates.
            en = sid.getCRLs().getObjects();

            while (en.hasMoreElements()) {
                Object obj = en.nextElement();
                if (obj instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
                    org.bouncycastle.asn1.ASN1TaggedObject tag = (org.bouncycastle.asn1.ASN1TaggedObject) obj;
                    if (tag.getTagNo() == 1) {
                        result = 3;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * An existing instance is returned as is and null gives null; anything else goes through
     * ASN1Sequence.getInstance and the parsing constructor.
     */
    public static SignerInfo getInstance(Object obj) {
        if (obj instanceof SignerInfo)
            return (SignerInfo) obj;
        else if (obj != null)
            return new SignerInfo(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));

        return null;
    }

    /**
     * The explicit flag tells Bouncy Castle whether the tag wraps the sequence or replaces its own
     * tag.
     */
    public static SignerInfo getInstance(org.bouncycastle.asn1.ASN1TaggedObject obj, boolean explicit) {
        return getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * Writes the fields in the order the parsing constructor reads them. The four optional ones
     * are added only when non-null, under implicit tags 0 to 3, so the output parses back into the
     * same layout.
     */
    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

        v.add(this.version);

        if (this.sid != null)
            v.add(new org.bouncycastle.asn1.DERTaggedObject(false, 0, this.sid));

        v.add(this.contentType);
        v.add(this.digestAlgorithm);
        if (this.digestEncryptionAlgorithm != null)
            v.add(new org.bouncycastle.asn1.DERTaggedObject(false, 1, this.digestEncryptionAlgorithm));

        v.add(this.signatureAlgorithm);
        if (this.authAttrs != null)
            v.add(new org.bouncycastle.asn1.DERTaggedObject(false, 2, this.authAttrs));

        v.add(this.signature);

        if (this.unauthAttrs != null)
            v.add(new org.bouncycastle.asn1.DERTaggedObject(false, 3, this.unauthAttrs));

        // Built as a BER sequence rather than a DER one.
        return new org.bouncycastle.asn1.BERSequence(v);

    }

    public org.bouncycastle.asn1.ASN1Set getAuthAttrs() {
        return this.authAttrs;
    }

    public org.bouncycastle.asn1.x509.AlgorithmIdentifier getDigestEncryptionAlgorithm() {
        return this.digestEncryptionAlgorithm;
    }

    public ContentInfo getSignatureAlgorithm() {
        return this.signatureAlgorithm;
    }

    public org.bouncycastle.asn1.ASN1OctetString getSignature() {
        return this.signature;
    }

    public org.bouncycastle.asn1.x509.AlgorithmIdentifier getDigestAlgorithm() {
        return this.digestAlgorithm;
    }

    public org.bouncycastle.asn1.cms.OriginatorInfo getSid() {
        return this.sid;
    }

    public org.bouncycastle.asn1.ASN1Set getContentType() {
        return this.contentType;
    }

    public org.bouncycastle.asn1.ASN1Set getUnauthAttrs() {
        return this.unauthAttrs;
    }

    public org.bouncycastle.asn1.ASN1Integer getVersion() {
        return this.version;
    }
}
