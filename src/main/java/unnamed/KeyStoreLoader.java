/*
 * Builds a fresh in-memory trust store on each call. It starts from an empty store of the default
 * type, adds the bundled certificate under alias "ca", then, if a path is saved in preferences,
 * adds that file's certificate under "server_ca".
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.client.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

/**
 * The certificates the app trusts besides the system's: the server CA bundled with the app, and
 * the one a plugin upgrade saved (preference_server_ssl_ca), when there is one.
 */
public class KeyStoreLoader {

    public static KeyStore loadKeyStore(Context context) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initializes an empty store; setCertificateEntry would throw on a store
        // that was never loaded.
        keyStore.load(null, null);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        try (InputStream in = new BufferedInputStream(context.getResources().openRawResource(R.raw.client_2016))) {
            keyStore.setCertificateEntry("ca", factory.generateCertificate(in));
        }
        // The preference holds a file path. An empty or null value skips the second entry, but a
        // path to a missing or unreadable file throws and fails the whole load, bundled entry
        // included.
        String savedCa = MXPreferenceEngine.getInstance(context).getSslFileInfo();
        if (!TextUtils.isEmpty(savedCa)) {
            try (InputStream in = new BufferedInputStream(new FileInputStream(savedCa))) {
                keyStore.setCertificateEntry("server_ca", factory.generateCertificate(in));
            }
        }
        return keyStore;
    }

    public static KeyStore load(Context context) throws Exception {
        return loadKeyStore(context);
    }
}
