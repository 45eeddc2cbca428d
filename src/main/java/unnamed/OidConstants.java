package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Shared object identifiers kept as interface constants, so they are implicitly public, static and
 * final.
 */
public interface OidConstants {

    public static final ASN1ObjectIdentifier pkixArc = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.16");

    /**
     * branch appends one arc, giving 1.3.6.1.5.5.7.16.2. The next constant gives ...16.4.
     */
    public static final ASN1ObjectIdentifier pkixArcChild2 = pkixArc.branch("2");

    public static final ASN1ObjectIdentifier pkixArcChild4 = pkixArc.branch("4");

    /**
     * These re-export SharedOids values, so both names refer to the same instances.
     */
    public static final ASN1ObjectIdentifier firstSharedOid = SharedOids.firstSharedOid;

    public static final ASN1ObjectIdentifier secondSharedOid = SharedOids.secondSharedOid;

    public static final ASN1ObjectIdentifier thirdSharedOid = SharedOids.thirdSharedOid;

    public static final ASN1ObjectIdentifier fourthSharedOid = SharedOids.fourthSharedOid;

    public static final ASN1ObjectIdentifier fifthSharedOid = SharedOids.fifthSharedOid;

    public static final ASN1ObjectIdentifier sixthSharedOid = SharedOids.sixthSharedOid;

    public static final ASN1ObjectIdentifier seventhSharedOid = SharedOids.seventhSharedOid;

    public static final ASN1ObjectIdentifier eighthSharedOid = SharedOids.eighthSharedOid;

    public static final ASN1ObjectIdentifier ninthSharedOid = SharedOids.ninthSharedOid;

    public static final ASN1ObjectIdentifier tenthSharedOid = SharedOids.tenthSharedOid;

}
