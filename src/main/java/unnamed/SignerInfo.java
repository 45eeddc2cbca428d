package unnamed;

import java.util.Enumeration;

/**
 * Holds one signer entry as an ordered sequence in which the sid, the digest encryption algorithm,
 * authAttrs and unauthAttrs are optional fields with tag numbers 0 to 3.
 */
public class SignerInfo extends org.bouncycastle.asn1.o {
    private org.bouncycastle.asn1.m version;
    private OriginatorInfo sid;
    private org.bouncycastle.asn1.x509.b digestAlgorithm;
    private org.bouncycastle.asn1.x509.b digestEncryptionAlgorithm;
    private ContentInfo signatureAlgorithm;
    private org.bouncycastle.asn1.w authAttrs;
    private org.bouncycastle.asn1.w unauthAttrs;
    private org.bouncycastle.asn1.w contentType;
    private org.bouncycastle.asn1.q signature;

    public SignerInfo(
            OriginatorInfo sid,
            org.bouncycastle.asn1.w contentType,
            org.bouncycastle.asn1.x509.b digestAlgorithm,
            org.bouncycastle.asn1.x509.b digestEncryptionAlgorithm,
            ContentInfo signatureAlgorithm,
            org.bouncycastle.asn1.w authAttrs,
            org.bouncycastle.asn1.q signature,
            org.bouncycastle.asn1.w unauthAttrs) {
        // digestEncryptionAlgorithm and authAttrs must be both null or both non-null.
        if ((digestEncryptionAlgorithm != null && authAttrs == null)
                || (digestEncryptionAlgorithm == null && authAttrs != null)) {
            throw new IllegalArgumentException("digestAlgorithm and authAttrs must be set together");
        }

        // The version is derived only from the sid's certificates and CRLs.
        this.version = new org.bouncycastle.asn1.m(calculateVersion(sid));
        this.sid = sid;
        this.digestAlgorithm = digestAlgorithm;
        this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
        this.contentType = contentType;
        this.signatureAlgorithm = signatureAlgorithm;
        this.authAttrs = authAttrs;
        this.signature = signature;
        this.unauthAttrs = unauthAttrs;
    }

    private SignerInfo(org.bouncycastle.asn1.u seq) {
        this.version = (org.bouncycastle.asn1.m) seq.t(0);

        // index always points at the next unread element. Each optional field is taken only if the
        // element is tagged, and then the cursor moves on.
        int index = 1;

        // 可选的隐式标记字段存在时，后续元素的下标随之后移
        org.bouncycastle.asn1.f fieldTmp = seq.t(index++);
        if (fieldTmp instanceof org.bouncycastle.asn1.a0) {
            this.sid = OriginatorInfo.getInstance((org.bouncycastle.asn1.a0) fieldTmp, false);
            fieldTmp = seq.t(index++);
        }

        this.contentType = org.bouncycastle.asn1.w.r(fieldTmp);

        this.digestAlgorithm = org.bouncycastle.asn1.x509.b.k(seq.t(index++));

        fieldTmp = seq.t(index++);
        if (fieldTmp instanceof org.bouncycastle.asn1.a0) {
            this.digestEncryptionAlgorithm = org.bouncycastle.asn1.x509.b.l((org.bouncycastle.asn1.a0) fieldTmp, false);
            fieldTmp = seq.t(index++);
        }

        this.signatureAlgorithm = ContentInfo.getInstance(fieldTmp);

        fieldTmp = seq.t(index++);
        if (fieldTmp instanceof org.bouncycastle.asn1.a0) {
            this.authAttrs = org.bouncycastle.asn1.w.s((org.bouncycastle.asn1.a0) fieldTmp, false);
            fieldTmp = seq.t(index++);
        }

        this.signature = org.bouncycastle.asn1.q.q(fieldTmp);

        if (seq.size() > index) {
            // Any element left after the signature must be tagged, or the cast fails. Elements
            // beyond it are ignored.
            this.unauthAttrs = org.bouncycastle.asn1.w.s((org.bouncycastle.asn1.a0) seq.t(index++), false);
        }
    }

    /**
     * A null sid gives 0. A certificate tagged 2 gives 1 unless a later one is tagged 3. A
     * certificate tagged 3, or any CRL tagged 1, gives 3 and ends that scan. For example,
     * certificate tags [2, 0] with no CRLs give 1.
     */
    public static int calculateVersion(OriginatorInfo sid) {
        if (sid == null)
            return 0;

        int result = 0;

        Enumeration en = sid.getCertificates().v();
        while (en.hasMoreElements()) {
            Object obj = en.nextElement();
            if (obj instanceof org.bouncycastle.asn1.a0) {
                org.bouncycastle.asn1.a0 tag = (org.bouncycastle.asn1.a0) obj;
                if (tag.d() == 2) {
                    result = 1;

                } else if (tag.d() == 3) {
                    result = 3;
                    break;
                }
            }
        }

        // CRLs are optional. Certificates are read without a null check.
        if (sid.getCrls() != null) {
            en = sid.getCrls().v();

            while (en.hasMoreElements()) {
                Object obj = en.nextElement();
                if (obj instanceof org.bouncycastle.asn1.a0) {
                    org.bouncycastle.asn1.a0 tag = (org.bouncycastle.asn1.a0) obj;
                    if (tag.d() == 1) {
                        result = 3;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * An existing instance is returned as is, and null gives null.
     */
    public static SignerInfo getInstance(Object obj) {
        if (obj instanceof SignerInfo)
            return (SignerInfo) obj;
        else if (obj != null)
            return new SignerInfo(org.bouncycastle.asn1.u.q(obj));

        return null;
    }

    public static SignerInfo getInstance(org.bouncycastle.asn1.a0 obj, boolean explicit) {
        return getInstance(org.bouncycastle.asn1.u.r(obj, explicit));
    }

    /**
     * Fields are written in the order and with the tag numbers 0 to 3 that the private constructor
     * reads, each with the same false flag it passes. Changing either breaks parsing.
     */
    @Override
    public org.bouncycastle.asn1.t e() {
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();

        v.a(this.version);

        if (this.sid != null)
            v.a(new org.bouncycastle.asn1.y1(false, 0, this.sid));

        v.a(this.contentType);
        v.a(this.digestAlgorithm);
        if (this.digestEncryptionAlgorithm != null)
            v.a(new org.bouncycastle.asn1.y1(false, 1, this.digestEncryptionAlgorithm));

        v.a(this.signatureAlgorithm);
        if (this.authAttrs != null)
            v.a(new org.bouncycastle.asn1.y1(false, 2, this.authAttrs));

        v.a(this.signature);

        if (this.unauthAttrs != null)
            v.a(new org.bouncycastle.asn1.y1(false, 3, this.unauthAttrs));

        return new org.bouncycastle.asn1.m0(v);

    }

    public org.bouncycastle.asn1.w getAuthAttrs() {
        return this.authAttrs;
    }

    public org.bouncycastle.asn1.x509.b getDigestEncryptionAlgorithm() {
        return this.digestEncryptionAlgorithm;
    }

    public ContentInfo getSignatureAlgorithm() {
        return this.signatureAlgorithm;
    }

    public org.bouncycastle.asn1.q getSignature() {
        return this.signature;
    }

    public org.bouncycastle.asn1.x509.b getDigestAlgorithm() {
        return this.digestAlgorithm;
    }

    public OriginatorInfo getSid() {
        return this.sid;
    }

    public org.bouncycastle.asn1.w getContentType() {
        return this.contentType;
    }

    public org.bouncycastle.asn1.w getUnauthAttrs() {
        return this.unauthAttrs;
    }

    public org.bouncycastle.asn1.m getVersion() {
        return this.version;
    }
}
