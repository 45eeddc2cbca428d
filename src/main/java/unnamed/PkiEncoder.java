package unnamed;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * Name and OID helpers over X500Name and ASN.1 objects. Certificate lookup returns an array for each
 * serial.
 */
public interface PkiEncoder {

    boolean matchesName(X500Name signature, X500Name alg);

    RDN[] findCertificates(String serial);

    org.bouncycastle.asn1.ASN1ObjectIdentifier toAsnObject(String name);

    int getNameHash(X500Name name);

    org.bouncycastle.asn1.ASN1Encodable createExtension(org.bouncycastle.asn1.ASN1ObjectIdentifier asnObject, String val);

    String getOidName(org.bouncycastle.asn1.ASN1ObjectIdentifier issuer);

    String[] getRdnValues(org.bouncycastle.asn1.ASN1ObjectIdentifier asnObject);

    String formatName(X500Name issuer);
}
