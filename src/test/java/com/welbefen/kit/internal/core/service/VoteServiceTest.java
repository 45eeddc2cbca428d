/*
 * Tests the circle service VoteService for tasks, events and polls across two accounts, and its
 * parsing of a fixed feed page. The usual pattern is to post as one user, log in as the other on
 * the same driver, act on the post through its api_url, and where needed log back in to read the
 * result. call turns any callback-based request into a blocking call and is shared with
 * GroupServiceTest; first takes the new post out of a posting answer.
 */
package com.welbefen.kit.internal.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.welbefen.client.ClientDriver;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CacheManager;

/** Polls, tasks and events through the circle service, and how it reads the server's posts. */
@RunWith(RobolectricTestRunner.class)
public class VoteServiceTest {

    /** Runs one service request and waits for its result (a failure fails the test). */
    static Object call(ClientDriver d, Consumer<ServiceCallback> request) {
        // Null means no answer yet; otherwise the slot holds the value or an AssertionError.
        final Object[] result = {null};
        request.accept(new ServiceCallback(d.app) {
            @Override
            public void success(Object value) {
                // A null success is stored as TRUE so the wait can still end; requests whose value
                // is ignored, such as updateTaskItem, rely on this.
                result[0] = value == null ? Boolean.TRUE : value;
            }

            @Override
            public void failure(com.welbefen.kit.api.bean.MXError error) {
                // The failure is stored, not thrown, inside the callback and is thrown below on
                // the caller's thread, so it both ends the wait and fails the test.
                result[0] = new AssertionError(error.getMessage());
            }
        });
        d.waitFor(() -> result[0] != null);
        if (result[0] instanceof AssertionError) {
            throw (AssertionError) result[0];
        }
        return result[0];
    }

    @SuppressWarnings("unchecked")
    static MessagePO first(Object posts) {
        // Posting calls answer with a list of posts, and the new post is at index 0.
        return ((List<MessagePO>) posts).get(0);
    }

    @Test
    public void aTaskItemTickedByItsDoerFinishesTheTask() throws Exception {
        ClientDriver d = new ClientDriver();
        try {
            SeedLogin.login(d, "alice", "Alice2024");
            // One check item, assigned to person 102, who ticks it later.
            WBNewTaskItemPO item = new WBNewTaskItemPO();
            item.setTaskItemContent("Book the room");
            WBPersonPO bob = new WBPersonPO();
            bob.setId(102);
            item.setPerson(bob);
            MessagePO post = first(call(d, cb -> new VoteService().sendTaskMessage(SeedLogin.companyGroup(), "Offsite",
                    new ArrayList<WBNewTaskItemPO>(List.of(item)), new ArrayList<String>(), new ArrayList<TopicAttachmentPO>(), true, cb)));
            WBTaskAttachmentPO task = post.getMessageItemPO().getTaskVO();
            assertEquals("Book the room", task.getCheck_items().get(0).getContent());

            SeedLogin.login(d, "bob", "Bob2024x");
            // Person 102 ticks the item through the task's api_url and the item's id, passing true
            // to mark it done.
            call(d, cb -> new VoteService().updateTaskItem(task.getApi_url(), task.getCheck_items().get(0).getId(), true, cb));

            SeedLogin.login(d, "alice", "Alice2024");
            // Reloads the thread as the author, so the state comes from the server and not from
            // the earlier answer.
            MessagePO seen = (MessagePO) call(d, cb -> new VoteService().loadMessageDetail(post.getThreadVO().getId(), false, false, cb));
            // With one item and one completed, the task counts as finished.
            assertTrue(seen.getMessageItemPO().getTaskVO().isFinished());
            assertEquals(1, seen.getMessageItemPO().getTaskVO().getCompletedCount());
        } finally {
            d.stop();
        }
    }

    @Test
    public void anEventIsAnswered() throws Exception {
        ClientDriver d = new ClientDriver();
        try {
            SeedLogin.login(d, "alice", "Alice2024");
            MessagePO post = first(call(d, cb -> new VoteService().sendActivity(SeedLogin.companyGroup(), "Summer party", "Roof",
                    "Bring a hat", "2024-07-01 18:00", "2024-07-01 22:00", "2024-06-30 18:00", new ArrayList<String>(),
                    new ArrayList<TopicAttachmentPO>(), true, cb)));
            ActivityAttachmentPO event = post.getMessageItemPO().getActivityVO();

            SeedLogin.login(d, "bob", "Bob2024x");
            // The answer carries the event's per-answer id lists, filled from the server.
            ActivityAttachmentPO answered = (ActivityAttachmentPO) call(d, cb -> new VoteService().answerActivity(event.getApi_url(), "yes", cb));
            // Ids come back as strings, so person 102 is "102".
            assertEquals("102", answered.getResponses().getYes().getIds().get(0));
            assertTrue(answered.getResponses().getNo().getIds().isEmpty());
        } finally {
            d.stop();
        }
    }

    @Test
    public void aPollIsPostedAndAnotherPersonVotesInIt() throws Exception {
        ClientDriver d = new ClientDriver();
        try {
            SeedLogin.login(d, "alice", "Alice2024");
            // The same lookup as SeedLogin.companyGroup, written out.
            int group = Integer.parseInt(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups().get(0));
            final Object[] posted = {null};
            // Option index 0 is Noodles and index 1 is Rice.
            ArrayList<String> options = new ArrayList<String>(Arrays.asList("Noodles", "Rice"));
            new VoteService().createPoll(d.app, group, "Alice Chen", "Lunch?", options, "1", "1", false, true, null, null,
                    new ArrayList<String>(), new ArrayList<TopicAttachmentPO>(), true, new ServiceCallback(d.app) {
                        @Override
                        public void success(Object result) {
                            posted[0] = result;
                        }
                    });
            d.waitFor(() -> posted[0] != null);
            WBVoteAttachmentPO poll = ((ArrayList<MessagePO>) posted[0]).get(0).getMessageItemPO().getVoteVO();

            SeedLogin.login(d, "bob", "Bob2024x");
            final Object[] voted = {null};
            // "1," selects option index 1, as a comma-terminated index list.
            new VoteService().vote(poll.getApi_url(), "1,", false, new ServiceCallback(d.app) {
                @Override
                public void success(Object result) {
                    voted[0] = result;
                }
            });
            d.waitFor(() -> voted[0] != null);
            WBVoteAttachmentPO after = (WBVoteAttachmentPO) voted[0];
            assertTrue(after.isHas_voted());
            // One voter so far, and Rice at index 1 holds that one vote.
            assertEquals(1, after.getUsers_voted());
            assertEquals(1, after.getOptions().get(1).getUsers_count());
        } finally {
            d.stop();
        }
    }

    @Test
    public void aFeedPageBecomesThreadsWithTheirReplies() {
        // Parses a fixed JSON page with no network; the single item has one reply nested in it.
        ArrayList<MessagePO> feed = VoteService.parseMessages(JSON.parseObject("{\"items\":[{"
                + "\"id\":7,\"thread_id\":7,\"group_id\":3,\"sender_id\":101,\"type\":\"poll\",\"created_at\":\"2024-05-01T10:00:00\","
                + "\"body\":{\"plain\":\"Lunch?\",\"rich\":\"Lunch?\"},\"liked_by\":{\"ids\":[102],\"count\":1},\"bookmarked_by\":[],"
                + "\"group\":{\"id\":3,\"name\":\"Company\",\"main\":true,\"public_group\":true,\"can_post_user_ids\":[101]},"
                + "\"thread\":{\"id\":7,\"shares\":0,\"updates\":1},\"topics\":[{\"id\":9,\"name\":\"food\"}],"
                + "\"vote\":{\"title\":\"Lunch?\",\"api_url\":\"/api/v1/feeds/7/vote\",\"options\":[{\"index\":0,\"name\":\"Noodles\",\"users_count\":2}],"
                + "\"min_option_quantity\":1,\"has_voted\":false},"
                + "\"replies\":[{\"id\":8,\"thread_id\":7,\"sender_id\":102,\"body\":{\"plain\":\"Yes\"}}]}]}"));
        assertEquals(1, feed.size());
        MessagePO post = feed.get(0);
        assertEquals(MessageType.MESSAGE_TYPE_POLL, post.getType());
        // The numeric 102 in liked_by is read back as the string "102".
        assertEquals("102", post.getMessageItemPO().getLiked_by().getIds().get(0));
        // An empty bookmarked_by array gives an empty id list, not null.
        assertTrue(post.getMessageItemPO().getBookmarked_by().getIds().isEmpty());
        assertTrue(post.getGroupPO().isMain() && post.getGroupPO().isPublic_group());
        assertEquals("101", post.getGroupPO().getCan_post_user_ids().get(0));
        // The updates value from the thread block is found under the thread's stats.
        assertEquals(1, post.getThreadVO().getStats().getUpdates());
        assertEquals("food", post.getThreadVO().getTopics().get(0).getName());
        assertEquals("Noodles", post.getMessageItemPO().getVoteVO().getOptions().get(0).getName());
        // The numeric min_option_quantity 1 is read back as the string "1".
        assertEquals("1", post.getMessageItemPO().getVoteVO().getMin_option_quantity());
        MessagePO reply = post.getReplyList().get(0);
        // assertSame requires the reply to share the very thread and group objects of its post,
        // not equal copies.
        assertSame(post.getThreadVO(), reply.getThreadVO());
        assertSame(post.getGroupPO(), reply.getGroupPO());
        assertEquals(8, reply.getMessageItemPO().getId());
        // The reply has no vote block, so it gets no vote.
        assertNull(reply.getMessageItemPO().getVoteVO());
    }
}
