package unnamed;

public class KeyDerStructure extends IdentifiedValueSet {

    /**
     * The key bytes are wrapped by r1, then by u1, and paired with AlgorithmOid.oid.
     */
    public KeyDerStructure(KeyMaterial keyMaterial) {
        super(
                AlgorithmOid.oid,
                new org.bouncycastle.asn1.u1(new org.bouncycastle.asn1.r1(keyMaterial.getKeyBytes()))
        );
    }
}
