package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A friend request: sent once it closes the screen; while it waits, a second one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ContactVerificationActivityTest {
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

    private ContactVerificationActivity send() {
        Intent intent = new Intent(d.app, ContactVerificationActivity.class);
        intent.putExtra(ContactVerificationActivity.EXTRA_PERSONAL_ID, 102);
        ContactVerificationActivity screen = d.open(ContactVerificationActivity.class, intent);
        d.type(screen, R.id.mx_add_new_friend_verification_edit, "Alice from Engineering");
        d.tap(screen, R.id.title_right_cancel_button);
        return screen;
    }

    @Test
    public void aRequestIsSentOnce() throws InterruptedException {
        ContactVerificationActivity first = send();
        d.waitFor(first::isFinishing);

        ContactVerificationActivity second = send();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && !second.isFinishing()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(second.isFinishing());
    }
}
