/*
 * Builds a tree of ASN.1 object identifiers as interface constants, starting from a fixed dotted
 * root. Each constant is derived by branch from an earlier one. Interface fields initialise in
 * declaration order, so every constant must be declared after the identifier it extends.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIdRegistry
{
    static final ASN1ObjectIdentifier rootOid = new ASN1ObjectIdentifier("1.3.6.1");
    static final ASN1ObjectIdentifier arc1    = rootOid.branch("1");
    static final ASN1ObjectIdentifier arc2    = rootOid.branch("2");
    static final ASN1ObjectIdentifier arc3    = rootOid.branch("3");
    static final ASN1ObjectIdentifier arc4    = rootOid.branch("4");
    static final ASN1ObjectIdentifier arc5    = rootOid.branch("5");
    static final ASN1ObjectIdentifier arc6    = rootOid.branch("6");
    static final ASN1ObjectIdentifier arc7    = rootOid.branch("7");

    static final ASN1ObjectIdentifier subtreeOne   = arc5.branch("");
    static final ASN1ObjectIdentifier subtreeTwo  = arc5.branch("");

    static final ASN1ObjectIdentifier subtreeOneArc6    = subtreeOne.branch("6");
    static final ASN1ObjectIdentifier subtreeOneArc8  = subtreeOne.branch("8");

    /**
     * subtreeFiveArc2 through subtreeFiveArc5 all hang off subtreeFiveArc1 rather than off each
     * other, making them sibling arcs 1 to 4 beneath it.
     */
    static final ASN1ObjectIdentifier subtreeFiveArc1    = subtreeOneArc8.branch("1");
    static final ASN1ObjectIdentifier subtreeFiveArc2    = subtreeFiveArc1.branch("1");
    static final ASN1ObjectIdentifier subtreeFiveArc3    = subtreeFiveArc1.branch("2");
    static final ASN1ObjectIdentifier subtreeFiveArc4    = subtreeFiveArc1.branch("3");
    static final ASN1ObjectIdentifier subtreeFiveArc5    = subtreeFiveArc1.branch("4");


}
