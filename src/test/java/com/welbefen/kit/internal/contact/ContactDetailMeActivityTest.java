package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My profile: it shows me, and its avatar row leads to changing my avatar. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailMeActivityTest {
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

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myProfileShowsMeAndLeadsToMyAvatar() {
        ContactDetailMeActivity me = d.open(ContactDetailMeActivity.class);
        View content = me.findViewById(R.id.detail_content_container);
        d.waitFor(() -> shows(content, "Alice Chen"));

        View row = me.findViewById(R.id.avatar);
        while (row.getId() != R.id.item_container) {
            row = (View) row.getParent();
        }
        d.tap(row);
        Intent avatar = shadowOf(me).getNextStartedActivity();
        assertEquals(LargeAvatarActivity.class.getName(), avatar.getComponent().getClassName());
        assertEquals(101, avatar.getIntExtra("person_id", 0));
        assertTrue(avatar.getBooleanExtra("avatar_revisable", false));
    }
}
