package com.welbefen.kit.mail.k9.helper;

import android.widget.TextView;

/**
 * Checks on what was typed into a field.
 */
public final class TextValidator {

    private TextValidator() {
    }

    public static boolean isNotEmpty(TextView view) {
        return view != null && view.getText() != null && view.getText().toString().trim().length() > 0;
    }
}
