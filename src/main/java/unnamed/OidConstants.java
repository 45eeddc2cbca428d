/*
 * Gathers ASN.1 object identifiers as shared constants: two child arcs built under one fixed PKIX
 * arc, and ten PKCS#7/CMS content-type identifiers reused from Bouncy Castle's
 * PKCSObjectIdentifiers. As interface fields they are implicitly public, static and final, so any
 * class implementing this interface can use them unqualified.
 */
package unnamed;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants {

    public static final ASN1ObjectIdentifier pkixArc = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.16");

    /**
     * branch appends one arc, so this is 1.3.6.1.5.5.7.16.2 and the next one is
     * 1.3.6.1.5.5.7.16.4.
     */
    public static final ASN1ObjectIdentifier pkixArcChild2 = pkixArc.branch("2");

    public static final ASN1ObjectIdentifier pkixArcChild4 = pkixArc.branch("4");

    /**
     * These ten refer to the library's existing identifier objects, so they compare equal, and
     * even identical, to the matching PKCSObjectIdentifiers fields.
     */
    public static final ASN1ObjectIdentifier firstSharedOid = PKCSObjectIdentifiers.data;

    public static final ASN1ObjectIdentifier secondSharedOid = PKCSObjectIdentifiers.signedData;

    public static final ASN1ObjectIdentifier thirdSharedOid = PKCSObjectIdentifiers.envelopedData;

    public static final ASN1ObjectIdentifier fourthSharedOid = PKCSObjectIdentifiers.signedAndEnvelopedData;

    public static final ASN1ObjectIdentifier fifthSharedOid = PKCSObjectIdentifiers.digestedData;

    public static final ASN1ObjectIdentifier sixthSharedOid = PKCSObjectIdentifiers.encryptedData;

    public static final ASN1ObjectIdentifier seventhSharedOid = PKCSObjectIdentifiers.id_ct_authData;

    public static final ASN1ObjectIdentifier eighthSharedOid = PKCSObjectIdentifiers.id_ct_compressedData;

    public static final ASN1ObjectIdentifier ninthSharedOid = PKCSObjectIdentifiers.id_ct_authEnvelopedData;

    public static final ASN1ObjectIdentifier tenthSharedOid = PKCSObjectIdentifiers.id_ct_timestampedData;

}
