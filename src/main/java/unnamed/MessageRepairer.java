/*
 * Watches the sequence numbers of arriving conversation messages and card messages to find gaps,
 * keeping a separate last-seen marker for each kind. A marker is loaded from MXPreferenceEngine on
 * first use and raised as single messages or batches arrive. When a new number jumps past the
 * marker plus one, the numbers in between that ChatDatabase does not already hold are recorded as
 * missing, and pullMissingMessages requests a conversation refresh. The repair and update methods
 * synchronize on the one shared instance, and the syncing flag holds off a second refresh until
 * the running one reports back.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class MessageRepairer {

    /**
     * True from the start of a refresh request until either of its callbacks runs.
     */
    private boolean syncing = false;

    /**
     * -1 means not loaded yet; the repair methods then read index 1 of the array stored in
     * preferences.
     */
    private int lastConversationSeq = -1;
    private int lastCardSeq = -1;


    /**
     * The instance is created on first use of InstanceHolder, and JVM class initialisation makes
     * that happen once.
     */
    public static MessageRepairer getInstance() {
        return MessageRepairer.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static MessageRepairer instance = new MessageRepairer();
    }

    public void onCardMessage(Context context, CardMessageBody cardMessage) {
        repairFromCardMessage(context, cardMessage);
    }

    public void onConversationMessage(Context context, ConversationMessage message) {
        repairFromConversationMessage(context, message);
    }

    /**
     * Example: with lastConversationSeq 5 and an arriving seq 9, the gap of 4 exceeds 1. Seqs 6, 7
     * and 8 are checked, and those absent for the current identity are recorded; the marker then
     * becomes 9. A seq of 6, or a late one at or below 5, records nothing and never lowers the
     * marker.
     */
    private synchronized void repairFromConversationMessage(Context context, ConversationMessage message) {
        MXLog.log("mxpush", "[doRepaire]");
        UserAccount user_account = CacheManager.getInstance().getCurrentUser();
        // Without a current user and identity, nothing is read or changed, including the marker.
        if (user_account == null || user_account.getCurrentIdentity() == null) {
            return;
        }

        ChatDatabase database = ChatDatabase.getInstance(context);
        int seq = message.getSeq();
        // If the stored value is also negative, the gap check is skipped for this message.
        if (lastConversationSeq < 0) lastConversationSeq = MXPreferenceEngine.getInstance(context).getConversationLastMessageInfo(user_account)[1];

        MXLog.log("mxpush","[doRepaire] seq is {} and lastSeq is {}",seq,lastConversationSeq);

        List<Integer> newMessages = new ArrayList<>();

        if (seq - lastConversationSeq > 1 && lastConversationSeq > -1) {
            List<Integer> sequenceList = buildMissingSeqList(lastConversationSeq, seq);

            for (Integer missingSeq : sequenceList) {
                if (!ChatDatabase.getInstance(context).hasMessageWithSeq(missingSeq, user_account.getCurrentIdentity().getId())) {
                    newMessages.add(missingSeq);

                }
            }
            if (!newMessages.isEmpty()) {
                MXLog.log("mxpush","[MessageRepairer][onNewMessage]middleNumberList is {}",sequenceList);
                database.insertMissingMessages(user_account.getAccount_id(), newMessages);
            }
        }
        if (seq > lastConversationSeq) lastConversationSeq = seq;
        // This runs for every arriving seq, whether or not a gap was found.
        database.countMissingMessage(user_account.getAccount_id(), seq);
        // A refresh starts only when this call found new missing seqs and none is already running.
        if (!syncing && !newMessages.isEmpty())
            pullMissingMessages(context);
    }


    /**
     * Follows the conversation path with its own marker and preference entry, but checks existence
     * by account id as a string instead of identity id.
     */
    private synchronized void repairFromCardMessage(Context context, CardMessageBody cardMessage) {
        MXLog.log("mxpush", "[doRepaire]");
        UserAccount user_account = CacheManager.getInstance().getCurrentUser();
        if (user_account == null || user_account.getCurrentIdentity() == null) {
            return;
        }

        ChatDatabase database = ChatDatabase.getInstance(context);
        int seq = cardMessage.getSeq();
        if (lastCardSeq < 0) lastCardSeq = MXPreferenceEngine.getInstance(context).getLastCardMessageInfo(user_account)[1];

        MXLog.log("mxpush","[doRepaire] seq is {} and lastSeq is {}",seq,lastCardSeq);

        List<Integer> newMessages = new ArrayList<>();

        if (seq - lastCardSeq > 1 && lastCardSeq > -1) {
            List<Integer> sequenceList = buildMissingSeqList(lastCardSeq, seq);

            for (Integer missingSeq : sequenceList) {
                if (!ChatDatabase.getInstance(context).hasCardMessage(missingSeq, String.valueOf(user_account.getAccount_id()))) {
                    newMessages.add(missingSeq);

                }
            }
            if (!newMessages.isEmpty()) {
                MXLog.log("mxpush","[MessageRepairer][onNewMessage]middleNumberList is {}",sequenceList);
                database.insertMissingCardMessages(user_account.getAccount_id(), newMessages);
            }
        }
        if (seq > lastCardSeq) lastCardSeq = seq;
        database.deleteMissingCardMessage(user_account.getAccount_id(), seq);
        if (!syncing && !newMessages.isEmpty())
            pullMissingMessages(context);
    }

    /**
     * Returns the integers strictly between start and end in ascending order; for example, (5, 9)
     * gives [6, 7, 8]. Adjacent or reversed bounds give an empty list.
     */
    private static List<Integer> buildMissingSeqList(int start, int end) {
        List<Integer> sequenceList = new ArrayList<>();
        int middleCount = end - start - 1;
        if (middleCount <= 0) {
            return sequenceList;
        }
        for (int j = 0; j < middleCount; j++) {
            sequenceList.add(start + 1 + j);
        }
        return sequenceList;
    }


    /**
     * Raises the marker to the highest seq in the batch, so the next arrival is compared against
     * it. An empty list changes nothing, and the marker is never lowered.
     */
    public synchronized void updateConversationSeq(Context context, List<ConversationMessage> messageList) {
        ConversationMessage latestMessage = null;
        for (ConversationMessage _message : messageList) {
            if (latestMessage == null || _message.getSeq() > latestMessage.getSeq()) {
                latestMessage = _message;
            }
        }
        if (latestMessage == null)
            return;

        if (latestMessage.getSeq() > lastConversationSeq) {
            lastConversationSeq = latestMessage.getSeq();
        }

    }

    /**
     * Same rules as updateConversationSeq, applied to the card marker.
     */
    public synchronized void updateCardSeq(Context context, List<CardMessageBody> messageList) {
        CardMessageBody latestMessage = null;
        for (CardMessageBody _message : messageList) {
            if (latestMessage == null || _message.getSeq() > latestMessage.getSeq()) {
                latestMessage = _message;
            }
        }
        if (latestMessage == null)
            return;

        if (latestMessage.getSeq() > lastCardSeq) {
            lastCardSeq = latestMessage.getSeq();
        }

    }

    /**
     * 请求网络获取原本收不到的消息。
     */
    public void pullMissingMessages(Context context) {
        // The flag is set before the request, so repairs arriving meanwhile only record their
        // gaps. Both callbacks clear it before delegating to ServiceCallback.
        syncing = true;
        MXLog.log("mxdebug", "[onBecameForeground](sync read) need sync");
        AppSessionState.getInstance().setForceRefresh(false);

        // Start time for the elapsed milliseconds that either callback logs.
        final long timeDisi = System.currentTimeMillis();
        MXKit.getInstance().refreshConversations(context, new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                syncing = false;
                super.failure(error);
                MXLog.log("mxpush", "[MessageRepairer][pullMissingMessage] error is {} ", error);
                MXLog.log("mxpush", "[MessageRepairer][syncConversationMessage fail and  setFromLastSeenFinished true");
                MXLog.log("mxpush","[MessageRepairer][pullMissingMessage] refresh conversations failed and from last seen finished");
                MXLog.log("mxmessage","[MessageRepairer][failure] android.os.Debug.stopMethodTracing  timeDifis {} ",(System.currentTimeMillis() - timeDisi));

            }

            @Override
            public void success(Object result) {
                syncing = false;
                super.success(result);
                MXLog.log("mxpush", "[MessageRepairer][pullMissingMessage] refresh conversations succeed and from last seen finished");
                MXLog.log("mxmessage","[MessageRepairer][pullMissingMessage] android.os.Debug.stopMethodTracing  timeDifis {} ",(System.currentTimeMillis() - timeDisi));

            }
        }, false);
    }
}
