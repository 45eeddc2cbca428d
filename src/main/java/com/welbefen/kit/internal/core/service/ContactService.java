/*
 * A singleton that asks the Android contacts provider, through a PhoneLookup query, whether a
 * phone number is stored, optionally under a given display name.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * The phone's own address book.
 */
public class ContactService {

    private static final ContactService INSTANCE = new ContactService();

    private ContactService() {
    }

    public static ContactService getInstance() {
        return INSTANCE;
    }

    /** True when the address book has the number (under any name, or under the given name). */
    public boolean containsContact(Context context, String name, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // PhoneLookup matches numbers as the provider normalises them, and the number is
        // URI-encoded so characters such as + or # survive in the path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // An empty name accepts the first matching row; otherwise some row's display name
                // must equal it exactly, case included.
                if (TextUtils.isEmpty(name) || name.equals(cursor.getString(0))) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            // No permission to read contacts.
        }
        // Reached with no rows, no row with the name, a null cursor or no permission to read
        // contacts.
        return false;
    }
}
