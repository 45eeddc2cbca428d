/*
 * Declares a small tree of object identifiers, each built by appending arcs to its parent with
 * branch.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface EtsiOids
{
	ASN1ObjectIdentifier ETSI_ROOT = new ASN1ObjectIdentifier("0.4.0.127.0.7");

	ASN1ObjectIdentifier ETSI_1 = ETSI_ROOT.branch("1.1");

	/**
	 * ETSI_4 adds two arcs to ETSI_1, and the six constants below are sibling identifiers one arc
	 * beneath it.
	 */
	ASN1ObjectIdentifier ETSI_4 = ETSI_1.branch("4.1");

	ASN1ObjectIdentifier ETSI_4_1 = ETSI_4.branch("1");
	ASN1ObjectIdentifier ETSI_4_2 = ETSI_4.branch("2");
	ASN1ObjectIdentifier ETSI_4_3 = ETSI_4.branch("3");
	ASN1ObjectIdentifier ETSI_4_4 = ETSI_4.branch("4");
	ASN1ObjectIdentifier ETSI_4_5 = ETSI_4.branch("5");
	ASN1ObjectIdentifier ETSI_4_6 = ETSI_4.branch("6");
}
