/*
 * Joins Address values into one comma-separated string, through a shared instance that is created
 * on first use.
 */
package com.welbefen.kit.mail.k9.helper;

import android.content.Context;

import com.welbefen.kit.mail.k9.mail.Address;

/**
 * Address lists as text.
 */
public class AddressHelper {

    private static AddressHelper instance;

    /**
     * Synchronized, so two threads calling this for the first time at once can't each create an
     * instance.
     */
    public static synchronized AddressHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AddressHelper();
        }
        return instance;
    }

    /**
     * The plain addresses separated by commas ("a@b.c,d@e.f"), or null for none.
     */
    public String toAddressString(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // A comma goes before every entry but the first, with no space added. A null element
        // throws NullPointerException at getAddress.
        for (Address a : addresses) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(a.getAddress());
        }
        return sb.toString();
    }
}
