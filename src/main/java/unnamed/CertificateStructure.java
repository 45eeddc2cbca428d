/*
 * Holds one ASN.1 SEQUENCE of seven fields: a version integer, a SignerIdentifier2, a signature
 * AlgorithmIdentifier, an optional set, a digest AlgorithmIdentifier, an octet string and a second
 * optional set. An instance is either parsed from an ASN1Sequence (directly or through fromObject)
 * or assembled from parts, in which case the version is derived from info. toASN1Primitive writes
 * the fields back in the parsing order and tags the optional sets implicitly as [0] and [1], so an
 * encoded instance can be read again by the parsing constructor.
 */
package unnamed;

import org.bouncycastle.asn1.cms.Attributes;
import java.util.Enumeration;

public class CertificateStructure extends org.bouncycastle.asn1.ASN1Object {
    private org.bouncycastle.asn1.ASN1Integer version;
    private SignerIdentifier2 info;
    private org.bouncycastle.asn1.x509.AlgorithmIdentifier signatureAlgorithm;
    private org.bouncycastle.asn1.ASN1Set issuerUniqueId;
    private org.bouncycastle.asn1.x509.AlgorithmIdentifier digestAlgorithm;
    private org.bouncycastle.asn1.ASN1OctetString date;
    private org.bouncycastle.asn1.ASN1Set extensions;

    /**
     * Elements are read in a fixed order: version, info, signatureAlgorithm, an optional ASN1TaggedObject,
     * digestAlgorithm, date, and an optional trailing element. A missing required element makes
     * nextElement throw NoSuchElementException.
     */
    public CertificateStructure(org.bouncycastle.asn1.ASN1Sequence seq) {
        Enumeration            e = seq.getObjects();

        // The first element must already be an ASN1Integer; the cast throws ClassCastException
        // otherwise.
        this.version = (org.bouncycastle.asn1.ASN1Integer)e.nextElement();
        this.info = SignerIdentifier2.getInstance(e.nextElement());
        this.signatureAlgorithm = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(e.nextElement());
        
        // The fourth element is either the optional tagged set or, when that set is absent,
        // already the digest algorithm, so obj is carried on to the digestAlgorithm step below.
        Object obj = e.nextElement();
        if (obj instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
            // Passing false reads the set as implicitly tagged, matching DERTaggedObject(false, 0,
            // ...) in toASN1Primitive; the tag number is not checked, so any tagged object in this
            // position becomes issuerUniqueId.
            this.issuerUniqueId = org.bouncycastle.asn1.ASN1Set.getInstance((org.bouncycastle.asn1.ASN1TaggedObject)obj, false);
            obj = e.nextElement();
        }

        this.digestAlgorithm = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(obj);
        this.date = org.bouncycastle.asn1.ASN1OctetString.getInstance(e.nextElement());

        if (e.hasMoreElements()) {
            // Any trailing element is cast to ASN1TaggedObject; another type throws ClassCastException.
            this.extensions = org.bouncycastle.asn1.ASN1Set.getInstance((org.bouncycastle.asn1.ASN1TaggedObject)e.nextElement(), false);
        }
    }

    public CertificateStructure(SignerIdentifier2 info, org.bouncycastle.asn1.x509.AlgorithmIdentifier signatureAlgorithm,  Attributes issuerUniqueId,  org.bouncycastle.asn1.x509.AlgorithmIdentifier digestAlgorithm,  org.bouncycastle.asn1.ASN1OctetString date,  Attributes extensions) {
        // The version follows info rather than the caller: 3 when info.isTagged() returns true, 1
        // otherwise.
        if (info.isTagged()) {
            this.version = new org.bouncycastle.asn1.ASN1Integer(3L);
        } else {
            this.version = new org.bouncycastle.asn1.ASN1Integer(1L);
        }

        this.info = info;
        this.signatureAlgorithm = signatureAlgorithm;
        // The Attributes arguments are converted to sets here, so both part-based constructors
        // store the same field types.
        this.issuerUniqueId = org.bouncycastle.asn1.ASN1Set.getInstance(issuerUniqueId);
        this.digestAlgorithm = digestAlgorithm;
        this.date = date;
        this.extensions = org.bouncycastle.asn1.ASN1Set.getInstance(extensions);
    }

    public CertificateStructure(SignerIdentifier2 info, org.bouncycastle.asn1.x509.AlgorithmIdentifier signatureAlgorithm,  org.bouncycastle.asn1.ASN1Set issuerUniqueId,  org.bouncycastle.asn1.x509.AlgorithmIdentifier digestAlgorithm,  org.bouncycastle.asn1.ASN1OctetString date,  org.bouncycastle.asn1.ASN1Set extensions) {
        // Same version rule as the Attributes constructor; the sets are stored as given, and a
        // null set is simply left out of the encoding.
        if (info.isTagged()) {
            this.version = new org.bouncycastle.asn1.ASN1Integer(3L);
        } else {
            this.version = new org.bouncycastle.asn1.ASN1Integer(1L);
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
     * through ASN1Sequence.getInstance, which decides what input is accepted.
     */
    public static CertificateStructure fromObject(Object obj)
        throws IllegalArgumentException {
        if ((obj == null) || (obj instanceof CertificateStructure)) {
            return (CertificateStructure)obj;
        } else if (obj != null) {
            return new CertificateStructure(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

        // This order mirrors the parsing constructor; reordering these adds would make the output
        // unreadable by it.
        v.add(version);
        v.add(info);
        v.add(signatureAlgorithm);
        
        if (issuerUniqueId != null) {
            // Implicit tag 0, which the parsing constructor recognises only as an ASN1TaggedObject
            // in the fourth position.
            v.add(new org.bouncycastle.asn1.DERTaggedObject(false, 0, issuerUniqueId));
        }
        
        v.add(digestAlgorithm);
        v.add(date);
        
        if (extensions != null) {
            // Implicit tag 1, which the parsing constructor reads as the trailing element.
            v.add(new org.bouncycastle.asn1.DERTaggedObject(false, 1, extensions));
        }

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    public org.bouncycastle.asn1.ASN1Set getIssuerUniqueId() { return issuerUniqueId; }

    public org.bouncycastle.asn1.x509.AlgorithmIdentifier getSignatureAlgorithm() { return signatureAlgorithm; }
    
    public org.bouncycastle.asn1.x509.AlgorithmIdentifier getDigestAlgorithm() { return digestAlgorithm; }
    
    public org.bouncycastle.asn1.ASN1OctetString getDate() { return date; }

    public SignerIdentifier2 getDetails() { return info; }

    public org.bouncycastle.asn1.ASN1Set getExtensions() { return extensions; }
    
    public org.bouncycastle.asn1.ASN1Integer getVersion() { return version; }
}
