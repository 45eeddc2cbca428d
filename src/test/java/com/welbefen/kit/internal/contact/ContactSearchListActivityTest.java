/*
 * Tests contact search after a seeded login. One test opens the result list with a search
 * condition extra and waits for the adapter's first person. The other types text and clears it on
 * the query screen, then checks that the tips stay up with no "no data" view.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contacts found by a search. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchListActivityTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void searchFindsPeopleByName() {
        Intent intent = new Intent(d.app, ContactSearchListActivity.class);
        // The condition is passed as an extra, so the list searches on open without any typing.
        intent.putExtra(ContactSearchListActivity.EXTRA_CONTACT_SEARCH_CONDITION, "bob");
        ContactSearchListActivity screen = d.open(ContactSearchListActivity.class, intent);
        ListView list = (ListView) screen.findViewById(R.id.list);
        d.waitFor(() -> firstPerson(list) != null);
        assertEquals("Bob Li", firstPerson(list).getPerson_name());
    }

    /** A name typed and wiped before its answer comes: the tips stay, with no "nobody found" under them. */
    @Test
    public void anAnswerForWipedTextLeavesTheTips() {
        ContactQueryByAnyActivity screen = d.open(ContactQueryByAnyActivity.class);
        d.type(screen, R.id.search_input, "nobody by this name");
        d.type(screen, R.id.search_input, "");
        // The loading indicator going hidden is taken as the sign that the answer for the typed
        // text arrived.
        d.waitFor(() -> !screen.findViewById(R.id.firstloading).isShown()); // the answer came
        assertTrue(screen.findViewById(R.id.default_tips).isShown());
        assertFalse(screen.findViewById(R.id.nodata).isShown());
    }

    /** The first person row (the list's header and footer rows hold no person). */
    static ContactPeople firstPerson(ListView list) {
        // The adapter is checked on every pass, so the helper returns null until one is set and
        // waitFor keeps polling. Items that are not ContactPeople are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ContactPeople) {
                return (ContactPeople) list.getAdapter().getItem(i);
            }
        }
        return null;
    }
}
