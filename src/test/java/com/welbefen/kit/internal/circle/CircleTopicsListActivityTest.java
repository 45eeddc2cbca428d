/*
 * Drives a two-user flow end to end through ClientDriver. The first user creates a topic through
 * VoteService, then posts a message tagged with it to the company group, each time blocking on
 * waitFor until the asynchronous callback has filled a holder. A second user then opens the topic
 * list and taps the first data row. The test follows the intent that tap started into the detail
 * screen and waits until that screen's view tree contains the post's text.
 */
package com.welbefen.kit.internal.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Topics: another person finds a topic in the list and opens its posts. */
@RunWith(RobolectricTestRunner.class)
public class CircleTopicsListActivityTest {
    /**
     * A fresh driver is created before each test and stopped after it, so no login or screen state
     * carries over from one test to the next.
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
     * Depth-first search over the view tree that returns true as soon as any TextView's text
     * contains the substring. A view that is neither a matching TextView nor a ViewGroup ends its
     * branch with false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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
    public void aTopicOpensItsPosts() {
        SeedLogin.login(d, "alice", "Alice2024");
        // Service callbacks arrive asynchronously, so results are captured in effectively final
        // holders (a list, a one-element array) that the waitFor lambdas can read.
        final List<TopicAttachmentPO> topics = new ArrayList<>();
        new VoteService().createTopic("Budget", new ServiceCallback(d.app) {
            @Override
            public void success(Object topic) {
                topics.add((TopicAttachmentPO) topic);
            }
        });
        d.waitFor(() -> !topics.isEmpty());
        final boolean[] posted = {false};
        // The topics list filled by the first callback is passed along, so the post is attached to
        // the topic just created.
        new VoteService().sendMessage(SeedLogin.companyGroup(), null, null, "Numbers for Q3", new ArrayList<String>(), topics,
                new ServiceCallback(d.app) {
                    @Override
                    public void success(Object result) {
                        posted[0] = true;
                    }
                });
        d.waitFor(() -> posted[0]);

        SeedLogin.login(d, "bob", "Bob2024x");
        CircleTopicsListActivity list = d.open(CircleTopicsListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.list);
        // Header views take the first child slots, so the wait is for at least one row beyond
        // them. The first data row then sits at index getHeaderViewsCount(); with one header, that
        // is child 1.
        d.waitFor(() -> rows.getChildCount() > rows.getHeaderViewsCount());
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        assertEquals("#Budget#", ((TextView) row).getText().toString());
        d.tap(row);
        // Robolectric records the started intent instead of launching it, so the intent is handed
        // to open and the detail screen receives the same extras the tap put in.
        Intent open = shadowOf(list).getNextStartedActivity();
        TopicsDetailActivity topic = d.open(TopicsDetailActivity.class, open);
        d.waitFor(() -> shows(topic.getWindow().getDecorView(), "Numbers for Q3"));
    }
}
