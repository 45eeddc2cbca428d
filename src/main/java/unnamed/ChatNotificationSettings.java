/*
 * Holds one shared list of ChatMessage objects for notifications. Callers add messages one at a
 * time and clear them all at once, and the queries count by chat id to decide whether a chat has a
 * notification and how to label it. Every method synchronizes on the single instance.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.api.bean.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages the shown notifications stand for, kept until they are read or dismissed:
 * which chats have a notification, and the text that sums up a chat's unread messages.
 */
public class ChatNotificationSettings {

    private static final ChatNotificationSettings instance = new ChatNotificationSettings();

    /**
     * Duplicates are kept, and each added copy counts once toward its chat's total.
     */
    private final List<ChatMessage> messages = new ArrayList<>();

    public static ChatNotificationSettings getInstance() {
        return instance;
    }

    public synchronized void addMessage(ChatMessage message) {
        messages.add(message);
    }

    public synchronized void clearMessages() {
        messages.clear();
    }

    /**
     * Whether a notification is shown for this chat.
     */
    public synchronized boolean shouldShow(int chatId) {
        for (ChatMessage message : messages) {
            if (message.getChatID() == chatId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The message's text, led by the count when its chat has more than one unread message:
     * "[3] see you".
     */
    public synchronized String getNotificationText(Context context, ChatMessage message) {
        // Counts every stored message of the same chat, whether or not the given message itself
        // was added. With a count of one or zero the bare content is returned, and null content
        // becomes an empty string.
        int count = 0;
        for (ChatMessage m : messages) {
            if (m.getChatID() == message.getChatID()) {
                count++;
            }
        }
        String content = message.getContent() == null ? "" : message.getContent();
        return count > 1 ? "[" + count + "] " + content : content;
    }
}
