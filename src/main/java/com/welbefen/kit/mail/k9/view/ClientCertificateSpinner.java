/*
 * A LinearLayout subclass that adds no children or behaviour of its own, plus a one-method
 * listener interface whose callback takes a certificate alias string.
 */
package com.welbefen.kit.mail.k9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Where a client certificate for the mail servers is chosen; its host hears the chosen alias.
 */
public class ClientCertificateSpinner extends LinearLayout {

    /**
     * Hears the alias of the client certificate chosen (null for none).
     */
    public interface ClientCertificateChangedListener {
        void onClientCertificateChanged(String alias);
    }

    public ClientCertificateSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
