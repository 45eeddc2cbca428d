/*
 * Sends outgoing chat messages and reports each outcome. A send first goes through prepare, which
 * stores the message if needed and adds it to pendingMessages. If the message has local files and
 * no server file id, their upload runs first. deliver then either creates a draft conversation
 * with the message or posts it as a reply. Every ending runs one of the finish methods, which
 * clear pendingMessages and uploadMap, refresh the chat list and tell the call's callback plus
 * every other listener once. Only upload progress is posted to the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.MXGraphMessageParam;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends every outgoing chat message: stores it locally as "sending" when the caller has not,
 * uploads its file first when it has one, then posts it to its conversation (or creates the
 * conversation when it is still a local draft) through ConversationService, which stores the
 * server's copy. The outcome goes to the call's callback and to the registered listeners.
 */
public class MessageSender {

    /**
     * Outcome of one send.
     */
    public interface SendMessageCallback {

        /** The draft conversation was created on the server together with its first message. */
        void onNewConversationSuccess(Conversation conversation);

        /**
         * Called with the server's copy of the message, not the local one that was passed in.
         */
        void onMessageReplySuccess(Conversation conversation, ConversationMessage message);

        /**
         * The error is never null when it comes from this class, because fail and finishFail put
         * an empty MXError in place of a missing one.
         */
        void onMessageSendFail(MXError error);
    }

    /**
     * A callback that also follows the upload of the message's file.
     */
    public interface MessageSendListener extends SendMessageCallback {

        /**
         * Runs on the main thread. It fires for each progress and re-upload event and once more
         * with progress forced to 100 when the upload completes.
         */
        void onFileProgressUpdate(ConversationMessage message, AttachmentItem attachmentItem);
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile MessageSender instance;

    public static MessageSender getInstance() {
        if (instance == null) {
            synchronized (MessageSender.class) {
                if (instance == null) {
                    instance = new MessageSender();
                }
            }
        }
        return instance;
    }

    /**
     * Only progress updates go through this handler; the success and failure callbacks run on
     * whatever thread the service answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Uploads in progress, by message id. */
    private final Map<Integer, AttachmentItem> uploadMap = new ConcurrentHashMap<>();

    /** Messages handed to the sender and not answered yet. */
    private final List<ConversationMessage> pendingMessages = new CopyOnWriteArrayList<>();

    /** Uploads that can still be cancelled, by local id. */
    private final Map<String, ConversationService> uploads = new ConcurrentHashMap<>();

    /**
     * A copy-on-write list, so listeners() can copy it while other threads add or remove
     * listeners.
     */
    private final List<MessageSendListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Joined to the registered listeners in listeners(), and only when it is not already one of
     * them.
     */
    private MessageSendListener sendListener;

    private MessageSender() {
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes alter the sender's own upload
     * tracking.
     */
    public Map<Integer, AttachmentItem> getUploadMap() {
        return uploadMap;
    }

    /**
     * Returns the same map object as getUploadMap.
     */
    public Map<Integer, AttachmentItem> getUploadingAttachments() {
        return uploadMap;
    }

    /**
     * The live list; finish methods and cancelSending remove entries from it.
     */
    public List<ConversationMessage> getPendingMessages() {
        return pendingMessages;
    }

    /**
     * The one listener that follows every send besides the listeners added below; null removes it.
     */
    public void setSendListener(MessageSendListener listener) {
        this.sendListener = listener;
    }

    public void addMessageSendListener(MessageSendListener listener) {
        // Null and already registered listeners are ignored, judged by equals, so a listener is
        // never called twice per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageSendListener(MessageSendListener listener) {
        listeners.remove(listener);
    }

    /**
     * When prepare refuses the message, only the callback hears of it. The listeners are not told
     * and nothing is stored.
     */
    public void sendMessage(Context context, Conversation conversation, ConversationMessage message, SendMessageCallback callback) {
        if (!prepare(context, conversation, message)) {
            fail(callback, null);
            return;
        }
        if (needsUpload(message)) {
            uploadThenDeliver(context, conversation, message, callback);
        } else {
            deliver(context, conversation, message, null, callback);
        }
    }

    public void sendTextMessage(Context context, Conversation conversation, ConversationMessage message, SendMessageCallback callback) {
        // A type the caller already set is kept; only an empty or null type becomes text.
        if (TextUtils.isEmpty(message.getMessage_type())) {
            message.setMessage_type("text_message");
        }
        sendMessage(context, conversation, message, callback);
    }

    /**
     * Sends a message whose file is already on the server (its attach json names the file id).
     */
    public void sendAttachment(Context context, Conversation conversation, ConversationMessage message, SendMessageCallback callback) {
        // Skips needsUpload, so even a message that still lists local files is delivered without
        // uploading them.
        if (!prepare(context, conversation, message)) {
            fail(callback, null);
            return;
        }
        deliver(context, conversation, message, null, callback);
    }

    /**
     * Uploads the message's local file, then sends it. A message without a type is sent as an image
     * when its file is a picture and as a file otherwise.
     */
    public void sendFileMessage(Context context, Conversation conversation, ConversationMessage message, SendMessageCallback callback) {
        if (TextUtils.isEmpty(message.getMessage_type())) {
            // Only the first file's name decides the type. "Photo.JPG" is lowercased to end in
            // ".jpg" and becomes image; "notes.pdf" becomes file.
            message.setMessage_type(isImageFile(message) ? "image" : "file");
        }
        sendMessage(context, conversation, message, callback);
    }

    /**
     * With a null callback only the listeners learn the result.
     */
    public void sendFileMessage(Context context, Conversation conversation, ConversationMessage message) {
        sendFileMessage(context, conversation, message, null);
    }

    public void sendShareLink(Context context, Conversation conversation, ConversationMessage message, SendMessageCallback callback) {
        if (TextUtils.isEmpty(message.getMessage_type())) {
            message.setMessage_type("share_link");
        }
        sendMessage(context, conversation, message, callback);
    }

    public void sendShareMessage(Context context, Conversation conversation, ConversationMessage message, SendMessageCallback callback) {
        sendMessage(context, conversation, message, callback);
    }

    public void sendEmojiMessage(Context context, Conversation conversation, ConversationMessage message, SendMessageCallback callback) {
        // Unlike the text and share-link senders, this overwrites any type already set.
        message.setMessage_type("emoji_message");
        sendMessage(context, conversation, message, callback);
    }

    /**
     * Forwards the server messages named by forwardMessageIds (comma-separated) as one message.
     */
    public void sendForwardMessage(Context context, Conversation conversation, ConversationMessage message, String forwardMessageIds,
                                   SendMessageCallback callback) {
        if (!prepare(context, conversation, message)) {
            fail(callback, null);
            return;
        }
        // A non-empty forwardMessageIds makes deliver clear its body flag in both the reply and
        // the new-conversation paths.
        deliver(context, conversation, message, forwardMessageIds, callback);
    }

    /**
     * Sends without a callback of its own; only the listeners hear of the outcome.
     */
    public void sendQuietly(Context context, Conversation conversation, ConversationMessage message) {
        // If prepare fails here, nothing is reported, because fail ignores a null callback.
        sendMessage(context, conversation, message, null);
    }

    public void sendPluginMessage(Context context, Conversation conversation, ConversationMessage message, SendMessageCallback callback) {
        // Overwrites the type, which also makes isBodyMessage true for this message.
        message.setMessage_type("plugin_message");
        sendMessage(context, conversation, message, callback);
    }

    public void sendPlugin(Context context, Conversation conversation, ConversationMessage message, SendMessageCallback callback) {
        // Same as sendPluginMessage.
        sendPluginMessage(context, conversation, message, callback);
    }

    public void sendCard(Context context, Conversation conversation, ConversationMessage message, SendMessageCallback callback) {
        // Overwrites any type the caller set.
        message.setMessage_type("card_message");
        sendMessage(context, conversation, message, callback);
    }

    /**
     * Sends a secret-chat message that was encrypted and stored by the caller.
     */
    public void sendEncryptedMessage(Context context, Conversation conversation, ConversationMessage message, SendMessageCallback callback) {
        sendMessage(context, conversation, message, callback);
    }

    /**
     * Stores and sends each graph message into its own conversation.
     */
    public void sendGraphMessages(Context context, List<MXGraphMessageParam> params, SendMessageCallback callback) {
        // A null list returns without any callback.
        if (params == null) {
            return;
        }
        // Each entry is an independent send, so the shared callback may be called once per
        // message. Skipped entries produce no call.
        for (MXGraphMessageParam param : params) {
            if (param == null || param.getGraphMessage() == null || param.getConversation() == null) {
                continue;
            }
            sendMessage(context, param.getConversation(), param.getGraphMessage(), callback);
        }
    }

    /**
     * Stops the upload of a message that is still sending and forgets it.
     */
    public void cancelSending(ConversationMessage message) {
        if (message == null) {
            return;
        }
        // Uploads are keyed by local id, while uploadMap is keyed by message id. A message with no
        // local id cannot stop its upload this way.
        ConversationService service = message.getLocal_id() == null ? null : uploads.remove(message.getLocal_id());
        if (service != null) {
            service.cancelMessageUpload(message);
        }
        // Clears the progress entry even when no upload was found.
        uploadMap.remove(message.getMessage_id());
        removePending(message);
    }

    public void cancelMessage(ConversationMessage message) {
        // Same as cancelSending.
        cancelSending(message);
    }

    /**
     * Fills in what an outgoing message needs and stores it, unless the caller already stored it.
     * False when there is no conversation or no signed-in user.
     */
    private boolean prepare(Context context, Conversation conversation, ConversationMessage message) {
        // Nothing is stored or added to pendingMessages when this returns false.
        if (conversation == null || message == null) {
            return false;
        }
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return false;
        }
        // A message counts as already stored only when it has a positive id and a non-empty local
        // id. Otherwise the helper saves it for the current identity.
        if (message.getId() <= 0 || TextUtils.isEmpty(message.getLocal_id())) {
            ChatMessageHelper.saveAndAddMessage(context, account.getCurrentIdentity().getId(), message, conversation);
        } else {
            message.setConversation_id(conversation.getConversation_id());
            // Marks the message with send state 1. finishFail later sets 2 on the same object.
            message.setMessageSendState(1);
        }
        if (conversation.isSecretChat()) {
            // The flag is stored as the string "true".
            message.setIs_secret_chat("true");
        }
        // Added last, after a successful check, so every message in the list passed prepare.
        // Finish methods remove it by identity or local id.
        pendingMessages.add(message);
        return true;
    }

    private static boolean needsUpload(ConversationMessage message) {
        List<UploadFile> files = message.getUploadFiles();
        // Example: a message with files and file id 42 is not uploaded again, while the same
        // message with file id 0 is.
        return files != null && !files.isEmpty() && message.getFile_id() <= 0; // a sent file has its server id
    }

    private static boolean isImageFile(ConversationMessage message) {
        List<UploadFile> files = message.getUploadFiles();
        if (files == null || files.isEmpty() || files.get(0).getFileName() == null) {
            return false;
        }
        // Uses the default locale for lowercasing, and only six extensions count as images.
        String name = files.get(0).getFileName().toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")
                || name.endsWith(".bmp") || name.endsWith(".webp");
    }

    /**
     * Messages whose content travels as the "body" field: text, notices and plugin messages.
     */
    private static boolean isBodyMessage(ConversationMessage message) {
        String type = message.getMessage_type();
        // A message with no type counts as a body message.
        return type == null || "text_message".equals(type) || "notice_message".equals(type) || "plugin_message".equals(type);
    }

    private void uploadThenDeliver(final Context context, final Conversation conversation, final ConversationMessage message,
                                   final SendMessageCallback callback) {
        // A new service for each upload. It is stored under the local id so cancelSending can
        // reach it while the upload runs.
        final ConversationService service = new ConversationService();
        uploads.put(message.getLocal_id(), service);
        service.uploadMessageFile(context, message, new FileUploader.UploadListener() {
            @Override
            public void onComplete(AttachmentItem attachmentItem) {
                // Removed before delivery starts, so a later cancel cannot stop a finished upload.
                uploads.remove(message.getLocal_id());
                // Forces 100 so that listeners see completion even if the last progress event
                // reported less.
                attachmentItem.setProgress(100);
                progress(message, attachmentItem, callback);
                deliver(context, conversation, message, null, callback);
            }

            @Override
            public void onFail(AttachmentItem attachmentItem, MXError error) {
                uploads.remove(message.getLocal_id());
                // finishFail does not clear uploadMap itself, so the failed upload's entry is
                // removed here.
                uploadMap.remove(message.getMessage_id());
                finishFail(context, message, callback, error);
            }

            @Override
            public void onProgress(AttachmentItem attachmentItem) {
                progress(message, attachmentItem, callback);
            }

            @Override
            public void onReupload(AttachmentItem attachmentItem) {
                progress(message, attachmentItem, callback);
            }

            // Per-file completions are ignored; only onComplete moves on to delivery.
            @Override
            public void onSingleComplete(AttachmentItem attachmentItem, String response) {
            }
        });
    }

    private void progress(final ConversationMessage message, final AttachmentItem item, final SendMessageCallback callback) {
        // The map is updated at once, before the posted runnable runs, so readers of getUploadMap
        // see the latest item.
        uploadMap.put(message.getMessage_id(), item);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A plain SendMessageCallback gets no progress. Listeners skip the callback by
                // reference so it is not told twice.
                if (callback instanceof MessageSendListener) {
                    ((MessageSendListener) callback).onFileProgressUpdate(message, item);
                }
                for (MessageSendListener listener : listeners()) {
                    if (listener != callback) {
                        listener.onFileProgressUpdate(message, item);
                    }
                }
            }
        });
    }

    private void deliver(final Context context, final Conversation conversation, final ConversationMessage message,
                         String forwardMessageIds, final SendMessageCallback callback) {
        ConversationService service = new ConversationService();
        // A draft has no server conversation yet, so the message is sent while creating one with
        // the draft's interlocutor ids. The body flag follows the same rule as for replies, minus
        // the interact and share-link checks.
        if (conversation.isDraft()) {
            service.createNewConversation(TextUtils.isEmpty(forwardMessageIds) && isBodyMessage(message), message,
                    conversation.getInterlocutor_user_ids(), null, forwardMessageIds,
                    new ServiceCallback(context) {
                        @Override
                        public void success(Object result) {
                            if (result instanceof Conversation) {
                                Conversation created = (Conversation) result;
                                // The new conversation is saved locally before anyone is notified.
                                ChatDatabase.getInstance(context).saveConversation(created, true);
                                finishNewConversation(context, created, message, callback);
                            } else {
                                // A success that carries no Conversation is treated as a failure.
                                // The result is used as the error when it is an MXError.
                                finishFail(context, message, callback, result instanceof MXError ? (MXError) result : null);
                            }
                        }

                        @Override
                        public void failure(MXError error) {
                            finishFail(context, message, callback, error);
                        }
                    });
            return;
        }
        // Either the conversation or the message alone is enough to send as secret.
        boolean secret = conversation.isSecretChat() || message.isSecretChat();
        boolean interact = "interact_message".equals(message.getMessage_type());
        // Example: a text_message with no forward ids and no share link gives true. The same
        // message forwarding "12,13", or carrying a share link, gives false.
        boolean body = TextUtils.isEmpty(forwardMessageIds) && !interact && isBodyMessage(message) && message.getShareLink() == null;
        service.sendReplyMessageInternal(null, body, interact, secret, false, message, forwardMessageIds, new ServiceCallback(context) {
            @Override
            public void success(Object result) {
                if (result instanceof ConversationMessage) {
                    // Passes both the server copy and the local message, so the local one can be
                    // dropped from pendingMessages and the cache.
                    finishReply(context, conversation, (ConversationMessage) result, message, callback);
                } else {
                    finishFail(context, message, callback, result instanceof MXError ? (MXError) result : null);
                }
            }

            @Override
            public void failure(MXError error) {
                finishFail(context, message, callback, error);
            }
        });
    }

    private void finishReply(Context context, Conversation conversation, ConversationMessage sent, ConversationMessage local,
                             SendMessageCallback callback) {
        // Clears pending and upload state before any callback runs, so callbacks see the message
        // as finished.
        removePending(local);
        uploadMap.remove(local.getMessage_id());
        // The local message in the cache is swapped for the server copy only when the cache holds
        // it.
        if (MessageCache.getInstance().containsMessage(local)) {
            MessageCache.getInstance().replaceConversationMessage(local, sent);
        }
        // The chat list is refreshed before callbacks run.
        ChatController.getInstance().refreshChatList(context);
        if (callback != null) {
            callback.onMessageReplySuccess(conversation, sent);
        }
        for (MessageSendListener listener : listeners()) {
            if (listener != callback) {
                listener.onMessageReplySuccess(conversation, sent);
            }
        }
    }

    /**
     * Unlike finishReply, this leaves MessageCache untouched.
     */
    private void finishNewConversation(Context context, Conversation created, ConversationMessage local, SendMessageCallback callback) {
        removePending(local);
        uploadMap.remove(local.getMessage_id());
        ChatController.getInstance().refreshChatList(context);
        if (callback != null) {
            callback.onNewConversationSuccess(created);
        }
        for (MessageSendListener listener : listeners()) {
            if (listener != callback) {
                listener.onNewConversationSuccess(created);
            }
        }
    }

    private void finishFail(Context context, ConversationMessage message, SendMessageCallback callback, MXError error) {
        removePending(message);
        // Sets send state 2 on the same object prepare marked with 1.
        message.setMessageSendState(2);
        ChatController.getInstance().refreshChatList(context);
        // One non-null error is shared by the callback and all listeners.
        MXError reported = error != null ? error : new MXError();
        fail(callback, reported);
        for (MessageSendListener listener : listeners()) {
            if (listener != callback) {
                listener.onMessageSendFail(reported);
            }
        }
    }

    /**
     * Used alone when prepare fails, which is why listeners are not told of those failures.
     */
    private static void fail(SendMessageCallback callback, MXError error) {
        if (callback != null) {
            callback.onMessageSendFail(error != null ? error : new MXError());
        }
    }

    private void removePending(ConversationMessage message) {
        // Copy-on-write iteration runs over a snapshot, so removing inside the loop does not
        // throw. Every entry equal by reference or local id is removed, including duplicates.
        for (ConversationMessage pending : pendingMessages) {
            if (pending == message || (message.getLocal_id() != null && message.getLocal_id().equals(pending.getLocal_id()))) {
                pendingMessages.remove(pending);
            }
        }
    }

    private List<MessageSendListener> listeners() {
        // A fresh copy for each notification, so callers may loop over it while listeners change.
        List<MessageSendListener> all = new ArrayList<>(listeners);
        if (sendListener != null && !all.contains(sendListener)) {
            all.add(sendListener);
        }
        return all;
    }
}
