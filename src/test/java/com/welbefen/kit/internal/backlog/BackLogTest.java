package com.welbefen.kit.internal.backlog;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.R;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BL1/BL2: a to-do created on its screen is kept by the server and listed among my to-dos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class BackLogTest {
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
    public void aNewToDoIsListed() {
        d.logIn();
        AllBackLogActivity list = d.open(AllBackLogActivity.class);
        d.tap(list, R.id.title_right_save_button);
        BackLogActivity create = d.next(BackLogActivity.class);
        d.type(create, R.id.mx_backlog_title_edit_text, "Send the report");
        d.tap(create, R.id.mx_backlog_bottom_btn);
        d.waitFor(create::isFinishing);

        AllBackLogActivity again = d.open(AllBackLogActivity.class);
        d.waitFor(() -> shows(again.getWindow().getDecorView(), "Send the report"));
        assertTrue(shows(again.getWindow().getDecorView(), "Send the report"));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
