/*
 * Robolectric tests drive PersonalCircleUI through a ClientDriver made fresh before each test and
 * stopped after it. Each test logs in through SeedLogin, opens the page with an Intent that
 * carries a person id, and polls the page's list with waitFor until the expected post or header
 * text shows. The visibility checks reuse the static helpers of MXCircleActivityTest.
 */
package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Instrumentation;

import android.content.Intent;
import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.test.platform.app.InstrumentationRegistry;

/** A person's circle page lists his posts; a post he deletes there is gone for others too. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCircleUITest {
    /**
     * Used by the open helper and by both tests; it is rebuilt for every test, so a login or an
     * open page cannot carry over from one test to the next.
     */
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Sets only the person_id extra, so a page opened this way has no USER_NAME extra to show; the
     * driver starts the activity and hands it back.
     */
    private PersonalCircleUI open(int personId) {
        Intent intent = new Intent(d.app, PersonalCircleUI.class);
        intent.putExtra("person_id", personId);
        return d.open(PersonalCircleUI.class, intent);
    }

    @Test
    public void myPageListsMyPostsAndADeletedOneIsGone() {
        SeedLogin.login(d, "alice", "Alice2024");
        MessagePO lunch = SeedLogin.post(d, "Lunch at noon");
        SeedLogin.post(d, "Slides are up");
        // The test relies on id 101 being the user logged in above; otherwise the two posts just
        // made would not be listed.
        PersonalCircleUI mine = open(101);
        ListView list = (ListView) mine.findViewById(R.id.swipe_target);
        d.waitFor(() -> MXCircleActivityTest.feedShows(list, "Lunch at noon") && MXCircleActivityTest.feedShows(list, "Slides are up"));

        // This only asks for the deletion: the post goes once the confirm dialog's button, found
        // by its text, is tapped.
        mine.messageRemoved(lunch); // the post's delete button
        d.tap(MXCircleActivityTest.withText(d.dialog().getWindow().getDecorView(), mine.getString(R.string.mx_ask_delete_conversation_message)));
        d.waitFor(() -> !MXCircleActivityTest.feedShows(list, "Lunch at noon"));

        // Reopening the same id under another login shows that the deletion reached the shared
        // data, not just the first page's list.
        SeedLogin.login(d, "bob", "Bob2024x");
        PersonalCircleUI alices = open(101);
        ListView hers = (ListView) alices.findViewById(R.id.swipe_target);
        // Waiting for the remaining post first proves the list has loaded, so the absence check
        // below cannot pass on an empty list.
        d.waitFor(() -> MXCircleActivityTest.feedShows(hers, "Slides are up"));
        assertFalse(MXCircleActivityTest.feedShows(hers, "Lunch at noon"));
    }

    /** Alice looks at Bob's page, leaves the app and comes back: the header still names Bob. */
    @Test
    public void anotherPersonsPageKeepsHisNameOnReturn() {
        SeedLogin.login(d, "alice", "Alice2024");
        Intent intent = new Intent(d.app, PersonalCircleUI.class).putExtra("person_id", 102).putExtra(PersonalCircleUI.USER_NAME, "Bob Li");
        PersonalCircleUI bobs = d.open(PersonalCircleUI.class, intent);
        ListView list = (ListView) bobs.findViewById(R.id.swipe_target);
        d.waitFor(() -> MXCircleActivityTest.withText(list, "Bob Li") != null);

        // Pause, stop, restart, start and resume run in lifecycle order, as if the app were left
        // and reopened; the header must still show the USER_NAME extra rather than the logged-in
        // user's own name.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(bobs);
        host.callActivityOnStop(bobs);
        host.callActivityOnRestart(bobs);
        host.callActivityOnStart(bobs);
        host.callActivityOnResume(bobs);
        assertNotNull(MXCircleActivityTest.withText(list, "Bob Li"));
        assertNull(MXCircleActivityTest.withText(list, "Alice Chen"));
    }
}
