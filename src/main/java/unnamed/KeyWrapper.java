/*
 * Asymmetric key parameter that carries DH domain parameters; equality compares only those
 * parameters, while the hash combines them with the private flag.
 */
package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public class KeyWrapper extends AsymmetricKeyParameter {
    private DhDomainParameters signature;

    protected KeyWrapper(boolean privateKey, DhDomainParameters dhDomainParameters) {
        super(privateKey);
        this.signature = dhDomainParameters;
    }

    public DhDomainParameters getSignature() {
        return this.signature;
    }

    /**
     * Two wrappers with null parameters are equal; non-null parameters delegate to their own
     * equals, so the private flag plays no part here.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (!(obj instanceof KeyWrapper)) {
            return false;
        }
        KeyWrapper keyWrapper = (KeyWrapper) obj;
        DhDomainParameters dhDomainParameters = this.signature;
        DhDomainParameters otherSignature = keyWrapper.getSignature();
        if (dhDomainParameters == null) {
            if (otherSignature == null) {
                equal = true;
            }
            return equal;
        }
        return dhDomainParameters.equals(otherSignature);
    }

    @Override
    public int hashCode() {
        // Private keys start from 0 and public ones from 1, XORed with the parameters' hash when
        // present; e.g. a public key with null parameters hashes to 1.
        int i;
        if (isPrivate()) {
            i = 0;
        } else {
            i = 1;
        }
        DhDomainParameters dhDomainParameters = this.signature;
        if (dhDomainParameters != null) {
            return i ^ dhDomainParameters.hashCode();
        }
        return i;
    }
}
