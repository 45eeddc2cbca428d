/*
 * Creates java.security.Signature objects from the one provider name fixed at construction. An
 * unknown provider or algorithm raises the declared exceptions.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;

class ProviderSignatureFactory extends SignatureFactory {
    private final String provider;

    ProviderSignatureFactory(String provider) {
        this.provider = provider;
    }

    @Override
    protected Signature createSignature(String algorithm) throws NoSuchProviderException, NoSuchAlgorithmException {
        return Signature.getInstance(algorithm, this.provider);
    }
}
