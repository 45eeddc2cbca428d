/*
 * Decides whether an activity result belongs to the OpenPGP provider, and onActivityResult always
 * answers false. Listener is the hook for hearing when a PgpData is ready.
 */
package com.welbefen.kit.mail.k9.crypto;

import android.app.Fragment;
import android.content.Intent;

/**
 * The account's OpenPGP provider. The app ships none, so no activity result is a provider's and
 * every result goes on to the screen.
 */
public class PgpController {

    /**
     * Hears when decrypted data is ready to show.
     */
    public interface Listener {
        void onPgpDataReady(PgpData pgpData);
    }

    /**
     * @return true when the result belonged to the provider and was consumed
     */
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data, PgpData pgpData) {
        // None of the arguments is read, and pgpData is left unchanged.
        return false;
    }
}
