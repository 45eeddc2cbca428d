/*
 * Registers X.509 key and certificate factory classes with a Bouncy Castle configurable provider,
 * plus "X509" aliases that resolve to the "X.509" names, so either spelling finds the same
 * classes.
 */
package unnamed;

import org.bouncycastle.jcajce.provider.util.AsymmetricAlgorithmProvider;

public class X509Provider {
  public static class X509Mappings
      extends AsymmetricAlgorithmProvider {

    @Override
    public void configure(org.bouncycastle.jcajce.provider.config.ConfigurableProvider provider) {
      provider.addAlgorithm("KeyFactory.X.509", "org.bouncycastle.jcajce.provider.asymmetric.x509.KeyFactory");
      provider.addAlgorithm("Alg.Alias.KeyFactory.X509", "X.509");
      provider.addAlgorithm("CertificateFactory.X.509", "org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory");
      provider.addAlgorithm("Alg.Alias.CertificateFactory.X509", "X.509");
    }
  }

}
