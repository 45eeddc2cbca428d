package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;

/**
 * Collects optional TbsCertificate fields and builds one from them. Setters return this for
 * chaining, and each call overwrites the earlier value.
 */
public class TbsCertificateBuilder {

    private org.bouncycastle.asn1.m version;
    private org.bouncycastle.asn1.m serialNumber;
    private org.bouncycastle.asn1.x509.b signature;
    private DistinguishedName issuer;
    private ValidityPeriod validity;
    private DistinguishedName subject;
    private org.bouncycastle.asn1.x509.b1 subjectPublicKeyInfo;
    private org.bouncycastle.asn1.x0 issuerUniqueId;
    private org.bouncycastle.asn1.x0 subjectUniqueId;
    private org.bouncycastle.asn1.x509.z extensions;

    /**
     * Null fields are left out entirely, so their tag number is absent from the output rather than
     * encoded empty.
     */
    private void addOptional(ASN1EncodableVector v, int tagNo,
                             boolean isExplicit, ASN1Encodable obj)
    {
        if (obj != null)
        {
            v.add(new org.bouncycastle.asn1.y1(isExplicit, tagNo, obj));
        }
    }

    /**
     * Fields go in with ascending tag numbers 0 to 9. Only issuer (3) and subject (5) are passed
     * with isExplicit true. An untouched builder yields an empty vector.
     */
    public TbsCertificate build() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        addOptional(v, 0, false, version);
        addOptional(v, 1, false, serialNumber);
        addOptional(v, 2 ,false, signature);
        addOptional(v, 3, true, issuer);
        addOptional(v, 4 ,false, validity);
        addOptional(v, 5, true, subject);
        addOptional(v, 6 , false, subjectPublicKeyInfo);
        addOptional(v, 7, false, issuerUniqueId);
        addOptional(v, 8, false, subjectUniqueId);
        addOptional(v, 9, false, extensions);
        return TbsCertificate.getInstance(new org.bouncycastle.asn1.r1(v));
    }

    public TbsCertificateBuilder setExtensions(org.bouncycastle.asn1.x509.z extensions) {
        this.extensions = extensions;
        return  this;
    }

    public TbsCertificateBuilder setExtensionsFromObject(org.bouncycastle.asn1.x509.t1 extensionsObject) {
        return setExtensions(org.bouncycastle.asn1.x509.z.p(extensionsObject));
    }

    public TbsCertificateBuilder setIssuer(DistinguishedName issuer) {
        this.issuer = issuer;
        return this;
    }

    public TbsCertificateBuilder setIssuerUniqueId(org.bouncycastle.asn1.x0 issuerUniqueId) {
        this.issuerUniqueId = issuerUniqueId;
        return this;
    }

    public TbsCertificateBuilder setSubjectPublicKeyInfo(org.bouncycastle.asn1.x509.b1 publicKeyInfo) {
        this.subjectPublicKeyInfo = publicKeyInfo;
        return this;
    }

    public TbsCertificateBuilder setSerialNumber(org.bouncycastle.asn1.m serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public TbsCertificateBuilder setSignature(org.bouncycastle.asn1.x509.b signature) {
        this.signature = signature;
        return this;
    }

    public TbsCertificateBuilder setSubject(DistinguishedName subject) {
        this.subject = subject;
        return this;
    }

    public TbsCertificateBuilder setSubjectUniqueId(org.bouncycastle.asn1.x0 subjectUniqueId) {
        this.subjectUniqueId = subjectUniqueId;
        return this;
    }

    public TbsCertificateBuilder setValidity(ValidityPeriod validity) {
        this.validity = validity;
        return this;
    }

    /**
     * Takes a plain int and wraps it, replacing any earlier version.
     */
    public TbsCertificateBuilder setVersion(int version) {
        this.version = new org.bouncycastle.asn1.m(version);
        return this;
    }
}
