/*
 * Collects optional certificate-template fields through setters that return the builder for
 * chaining. build encodes each field that is set as a context-tagged element, tags 0 to 9 in
 * ascending order, into a DER SEQUENCE, and parses that as a CertTemplate. Fields left null are
 * omitted, so an untouched builder yields an empty template.
 */
package unnamed;

import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.crmf.OptionalValidity;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;

public class TbsCertificateBuilder {

    private org.bouncycastle.asn1.ASN1Integer version;
    private org.bouncycastle.asn1.ASN1Integer serialNumber;
    private org.bouncycastle.asn1.x509.AlgorithmIdentifier signature;
    private X500Name issuer;
    private OptionalValidity validity;
    private X500Name subject;
    private org.bouncycastle.asn1.x509.SubjectPublicKeyInfo subjectPublicKeyInfo;
    private org.bouncycastle.asn1.DERBitString issuerUniqueId;
    private org.bouncycastle.asn1.DERBitString subjectUniqueId;
    private org.bouncycastle.asn1.x509.Extensions extensions;

    /**
     * Appends obj under context tag tagNo unless obj is null. An explicit tag wraps the value's
     * own encoding, while an implicit one replaces its tag.
     */
    private void addOptional(ASN1EncodableVector v, int tagNo,
                             boolean isExplicit, ASN1Encodable obj)
    {
        if (obj != null)
        {
            v.add(new org.bouncycastle.asn1.DERTaggedObject(isExplicit, tagNo, obj));
        }
    }

    public CertTemplate build() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        // Tags follow CertTemplate's field order and must stay ascending. Issuer and subject are
        // explicit because an X.500 Name is an ASN.1 CHOICE, which cannot carry an implicit tag.
        // For example, setting only the serial number and subject gives SEQUENCE { [1] INTEGER,
        // [5] { Name } }.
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
        // Parsing back through CertTemplate.getInstance turns the encoded sequence into a typed
        // template.
        return CertTemplate.getInstance(new org.bouncycastle.asn1.DERSequence(v));
    }

    public TbsCertificateBuilder setExtensions(org.bouncycastle.asn1.x509.Extensions extensions) {
        this.extensions = extensions;
        return  this;
    }

    public TbsCertificateBuilder setExtensionsFromObject(org.bouncycastle.asn1.x509.X509Extensions extensionsObject) {
        // Converts the older X509Extensions type into Extensions before storing it.
        return setExtensions(org.bouncycastle.asn1.x509.Extensions.getInstance(extensionsObject));
    }

    public TbsCertificateBuilder setIssuer(X500Name issuer) {
        this.issuer = issuer;
        return this;
    }

    public TbsCertificateBuilder setIssuerUniqueId(org.bouncycastle.asn1.DERBitString issuerUniqueId) {
        this.issuerUniqueId = issuerUniqueId;
        return this;
    }

    public TbsCertificateBuilder setSubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo publicKeyInfo) {
        this.subjectPublicKeyInfo = publicKeyInfo;
        return this;
    }

    public TbsCertificateBuilder setSerialNumber(org.bouncycastle.asn1.ASN1Integer serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public TbsCertificateBuilder setSignature(org.bouncycastle.asn1.x509.AlgorithmIdentifier signature) {
        this.signature = signature;
        return this;
    }

    public TbsCertificateBuilder setSubject(X500Name subject) {
        this.subject = subject;
        return this;
    }

    public TbsCertificateBuilder setSubjectUniqueId(org.bouncycastle.asn1.DERBitString subjectUniqueId) {
        this.subjectUniqueId = subjectUniqueId;
        return this;
    }

    public TbsCertificateBuilder setValidity(OptionalValidity validity) {
        this.validity = validity;
        return this;
    }

    public TbsCertificateBuilder setVersion(int version) {
        // Wraps the plain int as an ASN1Integer. For example, setVersion(2) later encodes as
        // INTEGER 2 under implicit tag 0.
        this.version = new org.bouncycastle.asn1.ASN1Integer(version);
        return this;
    }
}
