package unnamed;

import java.util.Enumeration;

public class CertificateStructure extends org.bouncycastle.asn1.o {
    private org.bouncycastle.asn1.m version;
    private SignerIdentifier2 info;
    private org.bouncycastle.asn1.x509.b signatureAlgorithm;
    private org.bouncycastle.asn1.w issuerUniqueId;
    private org.bouncycastle.asn1.x509.b digestAlgorithm;
    private org.bouncycastle.asn1.q date;
    private org.bouncycastle.asn1.w extensions;

    /**
     * Elements are read in a fixed order: version, info, signatureAlgorithm, an optional a0,
     * digestAlgorithm, date, and an optional trailing element. A missing required element makes
     * nextElement throw NoSuchElementException.
     */
    public CertificateStructure(org.bouncycastle.asn1.u seq) {
        Enumeration            e = seq.u();

        this.version = (org.bouncycastle.asn1.m)e.nextElement();
        this.info = SignerIdentifier2.getInstance(e.nextElement());
        this.signatureAlgorithm = org.bouncycastle.asn1.x509.b.k(e.nextElement());
        
        Object obj = e.nextElement();
        // The optional element is recognised only by its type. When present, the next element is
        // read as digestAlgorithm.
        if (obj instanceof org.bouncycastle.asn1.a0) {
            this.issuerUniqueId = org.bouncycastle.asn1.w.s((org.bouncycastle.asn1.a0)obj, false);
            obj = e.nextElement();
        }

        this.digestAlgorithm = org.bouncycastle.asn1.x509.b.k(obj);
        this.date = org.bouncycastle.asn1.q.q(e.nextElement());

        if (e.hasMoreElements()) {
            // Any trailing element is cast to a0; another type throws ClassCastException.
            this.extensions = org.bouncycastle.asn1.w.s((org.bouncycastle.asn1.a0)e.nextElement(), false);
        }
    }

    public CertificateStructure(SignerIdentifier2 info, org.bouncycastle.asn1.x509.b signatureAlgorithm,  AttributeList issuerUniqueId,  org.bouncycastle.asn1.x509.b digestAlgorithm,  org.bouncycastle.asn1.q date,  AttributeList extensions) {
        // Version is 3 when info is tagged, otherwise 1.
        if (info.isTagged()) {
            this.version = new org.bouncycastle.asn1.m(3L);
        } else {
            this.version = new org.bouncycastle.asn1.m(1L);
        }

        this.info = info;
        this.signatureAlgorithm = signatureAlgorithm;
        this.issuerUniqueId = org.bouncycastle.asn1.w.r(issuerUniqueId);
        this.digestAlgorithm = digestAlgorithm;
        this.date = date;
        this.extensions = org.bouncycastle.asn1.w.r(extensions);
    }

    public CertificateStructure(SignerIdentifier2 info, org.bouncycastle.asn1.x509.b signatureAlgorithm,  org.bouncycastle.asn1.w issuerUniqueId,  org.bouncycastle.asn1.x509.b digestAlgorithm,  org.bouncycastle.asn1.q date,  org.bouncycastle.asn1.w extensions) {
        if (info.isTagged()) {
            this.version = new org.bouncycastle.asn1.m(3L);
        } else {
            this.version = new org.bouncycastle.asn1.m(1L);
        }

        this.info = info;
        this.signatureAlgorithm = signatureAlgorithm;
        this.issuerUniqueId = issuerUniqueId;
        this.digestAlgorithm = digestAlgorithm;
        this.date = date;
        this.extensions = extensions;
    }
    
    /**
     * null gives null and an existing instance is returned unchanged. Anything else is converted
     * through u.q, which decides what input is accepted.
     */
    public static CertificateStructure fromObject(Object obj)
        throws IllegalArgumentException {
        if ((obj == null) || (obj instanceof CertificateStructure)) {
            return (CertificateStructure)obj;
        } else if (obj != null) {
            return new CertificateStructure(org.bouncycastle.asn1.u.q(obj));
        }

        return null;
    }

    @Override
    public org.bouncycastle.asn1.t e() {
        // Output order must match the parsing constructor, which tells the optional fields apart
        // by position and type. Tags 0 and 1 are written only for fields that are present.
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();

        v.a(version);
        v.a(info);
        v.a(signatureAlgorithm);
        
        if (issuerUniqueId != null) {
            v.a(new org.bouncycastle.asn1.y1(false, 0, issuerUniqueId));
        }
        
        v.a(digestAlgorithm);
        v.a(date);
        
        if (extensions != null) {
            v.a(new org.bouncycastle.asn1.y1(false, 1, extensions));
        }

        return new org.bouncycastle.asn1.r1(v);
    }

    public org.bouncycastle.asn1.w getIssuerUniqueId() { return issuerUniqueId; }

    public org.bouncycastle.asn1.x509.b getSignatureAlgorithm() { return signatureAlgorithm; }
    
    public org.bouncycastle.asn1.x509.b getDigestAlgorithm() { return digestAlgorithm; }
    
    public org.bouncycastle.asn1.q getDate() { return date; }

    public SignerIdentifier2 getDetails() { return info; }

    public org.bouncycastle.asn1.w getExtensions() { return extensions; }
    
    public org.bouncycastle.asn1.m getVersion() { return version; }
}
