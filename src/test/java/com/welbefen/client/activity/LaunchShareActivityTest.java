package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.LoginActivity;
import com.welbefen.client.R;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.App2AppDataStore;

/**
 * Sharing text from another app into a chat; on Android 11 and later the screen first asks for
 * the Android/data folder, which the user grants in the system's folder picker.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchShareActivityTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    private Intent shareText() {
        return new Intent(d.app, LaunchShareActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "see the report");
    }

    @Test
    public void sharedTextGoesToTheChatPicker() {
        d.logIn();
        d.grantDataFolder(d.open(LaunchShareActivity.class, shareText()));
        assertTrue(d.next() instanceof ConversationSelecterActivity);
        assertEquals("see the report", App2AppDataStore.getInstance().getData());
    }

    @Test
    public void sharingWhileLoggedOutAsksForALoginFirstThenGoesOn() {
        d.firstStart();
        d.next();
        d.grantDataFolder(d.open(LaunchShareActivity.class, shareText()));
        LoginActivity login = d.next(LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("start_type_app2app", false));
        d.type(login, R.id.client_login_name, "alice");
        d.type(login, R.id.client_login_password, "Alice2024");
        d.tap(login, R.id.client_login_button);
        assertTrue(d.next() instanceof ConversationSelecterActivity); // the share goes on after the login
        assertEquals("see the report", App2AppDataStore.getInstance().getData());
    }
}
