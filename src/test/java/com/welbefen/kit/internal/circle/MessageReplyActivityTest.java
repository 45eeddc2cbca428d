/*
 * Checks that a reply and a like from a second user reach the first user's post. The post is
 * seeded first. The reply screen is then opened directly with an intent carrying the post's
 * message item id, as a string, and its group. The test types text, sends with the right title
 * button and likes the post through VoteService. After switching back to the author,
 * loadMessageDetail fetches the thread, and the test reads the reply and the liked-by ids from the
 * result.
 */
package com.welbefen.kit.internal.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A post's detail: another person replies to it and likes it, and its author sees both. */
@RunWith(RobolectricTestRunner.class)
public class MessageReplyActivityTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void aReplyAndALikeReachThePost() {
        SeedLogin.login(d, "alice", "Alice2024");
        MessagePO post = SeedLogin.post(d, "Who has the projector?");

        SeedLogin.login(d, "bob", "Bob2024x");
        Intent intent = new Intent(d.app, MessageReplyActivity.class);
        intent.putExtra("replied_to_id", String.valueOf(post.getMessageItemPO().getId()));
        intent.putExtra("send_group_key", post.getGroupPO());
        MessageReplyActivity reply = d.open(MessageReplyActivity.class, intent);
        d.type(reply, R.id.text, "I do");
        d.tap(reply, R.id.title_right_button);
        // The reply screen finishing is the only sign that the send completed. Waiting for it
        // keeps the like and the reload from racing the reply.
        d.waitFor(reply::isFinishing);
        final boolean[] liked = {false};
        new VoteService().likeMessage(post.getMessageItemPO().getId(), true, new ServiceCallback(d.app) {
            @Override
            public void success(Object result) {
                liked[0] = true;
            }
        });
        d.waitFor(() -> liked[0]);

        SeedLogin.login(d, "alice", "Alice2024");
        final MessagePO[] detail = {null};
        // The detail is requested by the thread's id, not by the message item id that the reply
        // and the like used.
        new VoteService().loadMessageDetail(post.getThreadVO().getId(), false, false, new ServiceCallback(d.app) {
            @Override
            public void success(Object result) {
                detail[0] = (MessagePO) result;
            }
        });
        d.waitFor(() -> detail[0] != null);
        // Index 0 of the reply list must be the reply sent above, since it is the only reply this
        // test posts.
        assertEquals("I do", detail[0].getReplyList().get(0).getMessageItemPO().getBody().getPlain());
        assertTrue(detail[0].getMessageItemPO().getLiked_by().getIds().contains("102"));
    }
}
