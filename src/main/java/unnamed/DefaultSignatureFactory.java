/*
 * Supplies JCA Signature objects from the highest-priority installed provider supporting the
 * requested algorithm, throwing NoSuchAlgorithmException otherwise.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;

class DefaultSignatureFactory extends SignatureFactory {

  @Override
  protected Signature createSignature(String algorithm)
      throws NoSuchAlgorithmException {
    return Signature.getInstance(algorithm);
  }
}
