/*
 * Thin subclass that hands the trust store to Apache's SSLSocketFactory, which builds its SSL
 * context from that store to check servers.
 */
package unnamed;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The HTTPS socket factory of the kit's HTTP client: trusts the certificates of the kit's key
 * store (KeyStoreLoader).
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {

    public KeyStoreSocketFactory(KeyStore trustStore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // Only a trust store is passed; no client key store is given.
        super(trustStore);
    }
}
