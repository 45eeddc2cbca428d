/*
 * Logs in, opens MXCreateScheduleActivity with a chat text through its static start helper,
 * confirms, and checks that the screen finishes and that the latest toast is the success string.
 * The test runs with ShadowSdkSandboxActivityAuthority installed as a Robolectric shadow.
 */
package com.welbefen.kit.agenda;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** AG1: chat text turned into a to-do: the server takes it and the screen closes with its success note. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MXCreateScheduleActivityTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void chatTextBecomesAToDo() {
        Activity chat = d.logIn();
        // The logged-in screen from logIn serves as the caller that start launches from.
        MXCreateScheduleActivity.start(chat, "Call the supplier");
        MXCreateScheduleActivity create = d.next(MXCreateScheduleActivity.class);
        d.tap(create, R.id.ib_confirm);
        // Finishing only follows the server's answer, so the test waits rather than checking right
        // after the tap.
        d.waitFor(create::isFinishing);
        // ShadowToast keeps the last toast shown, so the check reads the success note after the
        // screen has closed.
        assertEquals(create.getString(R.string.mx_create_schedule_success), ShadowToast.getTextOfLatestToast());
    }
}
