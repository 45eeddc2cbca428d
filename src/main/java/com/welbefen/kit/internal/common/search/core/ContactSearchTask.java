/*
 * Starts a contact search through ContactRepository, binding a ContactSearchCallback to this task
 * so the rows are later posted through it.
 */
package com.welbefen.kit.internal.common.search.core;

import android.content.Context;

import unnamed.ContactRepository;

public class ContactSearchTask extends SearchProvider {

    private boolean exactMatch = false;

    @Override
    public void search(Context context, String condition) {
        ContactSearchCallback callback = new ContactSearchCallback(this, context, condition);

        // Passes !exactMatch, so true by default; -1 and null are passed as given.
        ContactRepository.getInstance().searchPeople(condition, -1, !exactMatch, null, callback);
    }

    public void setExactMatch(boolean exactMatch) {
        this.exactMatch = exactMatch;
    }

}
