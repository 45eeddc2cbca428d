/*
 * Joins two X509 trust managers from the platform's default factory: one over the system roots and
 * one over the given key store. Server chains go to the system manager first and to the local one
 * only when the system rejects them. Client chains use the system manager alone, and the accepted
 * issuers are both lists concatenated.
 */
package unnamed;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server whose certificate chains to the system's roots or to one of the key store's
 * certificates (KeyStoreLoader).
 */
public class KeyStoreTrustManager implements X509TrustManager {

    private final X509TrustManager system;
    private final X509TrustManager local;

    public KeyStoreTrustManager(KeyStore keyStore) throws Exception {
        // A null KeyStore makes TrustManagerFactory use the platform's default trust anchors.
        system = trustManager(null);
        local = trustManager(keyStore);
    }

    private static X509TrustManager trustManager(KeyStore keyStore) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // A factory may return several managers; the first X509 one is kept.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // The system manager's exception is dropped, so a chain rejected by both reports only
            // the local manager's CertificateException.
            system.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            local.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] a = system.getAcceptedIssuers();
        X509Certificate[] b = local.getAcceptedIssuers();
        // Example: 140 system issuers and 2 local ones give a 142-element array, system issuers
        // first.
        X509Certificate[] all = new X509Certificate[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
