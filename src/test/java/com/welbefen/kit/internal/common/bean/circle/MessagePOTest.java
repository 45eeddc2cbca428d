/*
 * Checks how MessagePO orders, compares and classifies its data. A helper builds a message whose
 * item and thread carry the given ids. The first test sorts a feed of these messages, and the
 * second compares a post with its reply and with a fresh copy. The third reads the attachment kind
 * from its content type and then from its catalog. Together the asserts show that sorting puts the
 * highest id first and that equality follows the ids rather than object identity.
 */
package com.welbefen.kit.internal.common.bean.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MessagePOTest {

    /**
     * Item id and thread id are set separately, so a reply is modelled as a new item id on the
     * same thread id: post(31, 30) is a reply to post(30, 30).
     */
    private static MessagePO post(int itemId, int threadId) {
        MessageItemPO item = new MessageItemPO();
        item.setId(itemId);
        item.setThread_id(threadId);
        MessagePO message = new MessagePO();
        message.setMessageItemPO(item);
        WBThreadPO thread = new WBThreadPO();
        thread.setId(threadId);
        message.setThreadVO(thread);
        return message;
    }

    @Test
    public void feedSortsNewestThreadFirst() {
        List<MessagePO> feed = new ArrayList<MessagePO>();
        feed.add(post(10, 10));
        feed.add(post(30, 30));
        feed.add(post(20, 20));
        // Natural order must be descending, so the feed added as 10, 30, 20 sorts to 30, 20, 10;
        // only the ends are asserted, and the middle follows.
        Collections.sort(feed);
        assertEquals(30, feed.get(0).getMessageItemPO().getId());
        assertEquals(10, feed.get(2).getMessageItemPO().getId());
    }

    @Test
    public void aPostAndItsReplyAreDifferentButTwoCopiesOfAPostAreTheSame() {
        MessagePO post = post(30, 30);
        MessagePO reply = post(31, 30);
        assertFalse(post.equals(reply));
        assertTrue(post.equals(post(30, 30)));
        List<MessagePO> replies = new ArrayList<MessagePO>();
        replies.add(reply);
        // remove goes through equals, so a fresh copy of the reply takes out the stored one and
        // leaves the list empty.
        replies.remove(post(31, 30));
        assertTrue(replies.isEmpty());
    }

    @Test
    public void attachmentKindComesFromItsContentType() {
        WBNormalMessageAttachmentPO attachment = new WBNormalMessageAttachmentPO();
        attachment.setContent_type("image/png");
        assertEquals(com.welbefen.kit.internal.common.util.FileType.IMAGE, attachment.getFileType());
        attachment.setContent_type("video/mp4");
        assertEquals(com.welbefen.kit.internal.common.util.FileType.VIDEO, attachment.getFileType());
        attachment.setContent_type("application/pdf");
        assertEquals(com.welbefen.kit.internal.common.util.FileType.DOC, attachment.getFileType());
        // The catalog outranks the content type: the pdf type is still set, yet the kind becomes
        // PLACEHOLDER.
        attachment.setCatalog("placeholder");
        assertEquals(com.welbefen.kit.internal.common.util.FileType.PLACEHOLDER, attachment.getFileType());
    }
}
