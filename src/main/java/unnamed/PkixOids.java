/*
 * Declares object identifiers as interface constants: pkix is 1.3.6.1.5.5.7, and each branch call
 * appends one arc to its parent, so pkixSubtreeOneTwo is 1.3.6.1.5.5.7.5.1.2.
 */
package unnamed;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface PkixOids {

    ASN1ObjectIdentifier pkix            = new ASN1ObjectIdentifier("1.3.6.1.5.5.7");

    ASN1ObjectIdentifier pkixSubtree        = pkix.branch("5");
    ASN1ObjectIdentifier pkixSubtreeOne     = pkixSubtree.branch("1");
    ASN1ObjectIdentifier pkixSubtreeOneOne  = pkixSubtreeOne.branch("1");
    ASN1ObjectIdentifier pkixSubtreeOneTwo  = pkixSubtreeOne.branch("2");
    ASN1ObjectIdentifier pkixSubtreeOneThree= pkixSubtreeOne.branch("3");
    ASN1ObjectIdentifier pkixSubtreeOneFour = pkixSubtreeOne.branch("4");
    /**
     * Hangs off the PKCS id_ct arc, not off pkix.
     */
    ASN1ObjectIdentifier pkixSubtreeTwoOne  = PKCSObjectIdentifiers.id_ct.branch("21");

}
