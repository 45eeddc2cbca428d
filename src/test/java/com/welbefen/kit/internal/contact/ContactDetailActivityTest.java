package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.dialog.ContactDetailBottomDialog;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChatDatabase;

/** A person's profile: adding him to my common contacts, and calling him from his phone row. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {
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
    public void profileShowsThePersonAndAddsHimToCommonContacts() {
        Intent intent = new Intent(d.app, ContactDetailActivity.class);
        intent.putExtra(ContactDetailActivity.PERSON_ID_EXTRA, 102);
        ContactDetailActivity screen = d.open(ContactDetailActivity.class, intent);
        d.waitFor(() -> screen.person != null);
        assertEquals("Bob Li", screen.person.getName());
        d.tap(screen.findViewById(R.id.mx_swith_common_person));
        d.waitFor(() -> ChatDatabase.getInstance(screen).hasPersonalContact(101, 102));
    }

    private static View showing(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().replace(" ", "").contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void thePhoneRowOffersTheCallOptions() {
        Intent intent = new Intent(d.app, ContactDetailActivity.class);
        intent.putExtra(ContactDetailActivity.PERSON_ID_EXTRA, 102);
        ContactDetailActivity screen = d.open(ContactDetailActivity.class, intent);
        View content = screen.findViewById(R.id.contact_detail_content);
        d.waitFor(() -> showing(content, "13800000002") != null);
        d.tap(showing(content, "13800000002"));
        assertTrue(d.dialog() instanceof ContactDetailBottomDialog && d.dialog().isShowing());
    }
}
