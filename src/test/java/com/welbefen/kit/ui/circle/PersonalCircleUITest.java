/*
 * Drives PersonalCircleUI through ClientDriver under Robolectric. One user posts twice and opens
 * the circle page for person id 101. That user deletes one post through the confirmation dialog. A
 * second login then opens the same page and must see only the post that was kept. Each test builds
 * a fresh driver in start and stops it in stop, so logins and posts never carry over between
 * tests.
 */
package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertFalse;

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

/** A person's circle page lists his posts; a post he deletes there is gone for others too. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCircleUITest {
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
     * Builds the launch intent with the person_id extra that the page reads. The driver starts the
     * activity, so it is tracked and stopped with the others.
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
        PersonalCircleUI mine = open(101);
        ListView list = (ListView) mine.findViewById(R.id.swipe_target);
        // Posts load asynchronously, so the test polls until both texts appear before it acts on
        // them.
        d.waitFor(() -> MXCircleActivityTest.feedShows(list, "Lunch at noon") && MXCircleActivityTest.feedShows(list, "Slides are up"));

        mine.messageRemoved(lunch); // the post's delete button
        // The post leaves the list only after the dialog button that carries the delete prompt
        // text is tapped.
        d.tap(MXCircleActivityTest.withText(d.dialog().getWindow().getDecorView(), mine.getString(R.string.mx_ask_delete_conversation_message)));
        d.waitFor(() -> !MXCircleActivityTest.feedShows(list, "Lunch at noon"));

        // Logging in as another user and reopening the same id shows that the deletion reached the
        // server, not just the first user's list.
        SeedLogin.login(d, "bob", "Bob2024x");
        PersonalCircleUI alices = open(101);
        ListView hers = (ListView) alices.findViewById(R.id.swipe_target);
        // Waiting for the kept post first proves the list has loaded, so the negative check below
        // is not passing against an empty list.
        d.waitFor(() -> MXCircleActivityTest.feedShows(hers, "Slides are up"));
        assertFalse(MXCircleActivityTest.feedShows(hers, "Lunch at noon"));
    }
}
