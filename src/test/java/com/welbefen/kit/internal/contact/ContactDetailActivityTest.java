package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Switch;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChatDatabase;

/** A person's profile, and adding him to my common contacts from it. */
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
        Switch common = (Switch) screen.findViewById(R.id.mx_swith_common_person);
        common.setChecked(true);
        d.waitFor(() -> ChatDatabase.getInstance(screen).hasPersonalContact(101, 102));
    }
}
