package unnamed;

import org.bouncycastle.asn1.smime.SMIMECapabilityVector;
import org.bouncycastle.asn1.smime.SMIMEAttributes;

public class KeyDerStructure extends IdentifiedValueSet {

    /**
     * The key bytes are wrapped by DERSequence, then by DERSet, and paired with SMIMEAttributes.smimeCapabilities.
     */
    public KeyDerStructure(SMIMECapabilityVector keyMaterial) {
        super(
                SMIMEAttributes.smimeCapabilities,
                new org.bouncycastle.asn1.DERSet(new org.bouncycastle.asn1.DERSequence(keyMaterial.toASN1EncodableVector()))
        );
    }
}
