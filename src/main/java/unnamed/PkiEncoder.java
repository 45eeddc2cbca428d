package unnamed;

/**
 * Name and OID helpers over ii1 and ASN.1 objects. Certificate lookup returns an array for each
 * serial.
 */
public interface PkiEncoder {

    boolean matchesName(ii1 signature, ii1 alg);

    CertificateEntry[] findCertificates(String serial);

    org.bouncycastle.asn1.p toAsnObject(String name);

    int getNameHash(ii1 name);

    org.bouncycastle.asn1.f createExtension(org.bouncycastle.asn1.p asnObject, String val);

    String getOidName(org.bouncycastle.asn1.p issuer);

    String[] getRdnValues(org.bouncycastle.asn1.p asnObject);

    String formatName(ii1 issuer);
}
