package unnamed;

import org.bouncycastle.asn1.smime.SMIMECapabilityVector;
import org.bouncycastle.asn1.smime.SMIMEAttributes;

public class KeyDerStructure extends IdentifiedValueSet {

    /**
     * The key bytes are wrapped by r1, then by u1, and paired with AlgorithmOid.oid.
     */
    public KeyDerStructure(SMIMECapabilityVector keyMaterial) {
        super(
                SMIMEAttributes.smimeCapabilities,
                new org.bouncycastle.asn1.DERSet(new org.bouncycastle.asn1.DERSequence(keyMaterial.toASN1EncodableVector()))
        );
    }
}
