package com.welbefen.kit.mail.k9;

import android.text.TextUtils;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

/**
 * Tells whether text is one plain mail address ("user@example.com").
 */
public class EmailValidator {

    public boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email) || email.indexOf('@') <= 0 || email.endsWith("@")) {
            return false;
        }
        try {
            InternetAddress address = new InternetAddress(email, true);
            return email.equals(address.getAddress()) && address.getAddress().substring(address.getAddress().indexOf('@') + 1).contains(".");
        } catch (AddressException e) {
            return false;
        }
    }
}
