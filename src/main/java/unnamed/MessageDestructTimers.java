/*
 * Keeps one countdown timer per message id for self-destructing chat messages, started once a
 * message has been read. startTimer works out a message's lifetime from its mode and from how long
 * ago it was marked read, and creates a timer only if none exists for that id. Each tick records
 * the remaining time and pushes it to MessageTimerNotifier. On finish the timer removes itself
 * from the shared map, and, when a current identity exists, the message is purged from memory and
 * the database and refresh broadcasts are sent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于管理阅后即焚的一组计时器
 */
public class MessageDestructTimers {

    /**
     * key 为message id
     */
    private Map<Integer, DestructCountDown> timers = new HashMap<>();

    private static MessageDestructTimers instance;

    private MessageDestructTimers() {
    }

    /**
     * Grants 30 seconds per started block of 50 characters left after removing spaces, and 30
     * seconds for null or empty text; e.g. 120 characters give ceil(2.4) = 3 blocks, so 90000 ms.
     */
    public static long estimateReadTime(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return 30 * 1000;
        }
        String text = charSequence.toString();
        text = text.replace(" ", "");
        float rangeNum = 50.0f;
        double result = Math.ceil(text.length() * 1.0f / rangeNum);
        return (long) (result * 30.0f * 1000L);
    }

    /**
     * Creates the single instance on first use; the second null check inside the lock keeps two
     * threads that passed the first check from both creating one.
     */
    public static MessageDestructTimers getInstance() {
        if (instance == null) {
            synchronized (MessageDestructTimers.class) {
                if (instance == null) {
                    instance = new MessageDestructTimers();
                }
            }
        }
        return instance;
    }

    public void cancelTimer(int messageId) {
        // Removing before cancelling lets a later startTimer create a fresh timer for the same id;
        // unknown ids are ignored.
        DestructCountDown timer = timers.remove(messageId);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 获取对应消息剩余时间
     *
     * @param messageId 消息id
     * @return -1 没有相关计时器
     */
    public long getRemainingTime(int messageId) {
        DestructCountDown destructCountDown = timers.get(messageId);
        if (destructCountDown != null) {
            return destructCountDown.getRemainingMillis();
        }
        return -1;
    }

    public void startTimer(Context context, ConversationMessage message) {
        if (message.isUnread()) {
            return;
        }
        // Time already elapsed since the message was marked read counts against its lifetime, so a
        // timer started later runs only for what is left.
        long had_destructTime = message.getMarkReadTime();
        long current_destructTime = System.currentTimeMillis() - had_destructTime;
        // The base lifetime comes from an integer resource, with 0 passed as the default. Voice
        // messages add their duration in seconds converted to ms, text messages replace the base
        // with the read-time estimate, and other modes keep the base.
        long def_destructTime = ResourceUtils.getIntByNameOrDefault(context, "mx_secret_chat_default_msg_destory_time", 0);
        long real_destructTime = def_destructTime;
        switch (message.getMessageMode()) {
            case SENDER_VOICE:
            case RECEIVE_VOICE:
                real_destructTime += message.getDuration() * 1000;
                break;
            case RECEIVE_TEXT:
            case SENDER_TEXT:
                real_destructTime = estimateReadTime(message.getBody_text());
                break;
        }
        // No timer starts once the lifetime is used up. Example: 60 characters of text give 60000
        // ms; if the message was read 70000 ms ago nothing starts, and if 20000 ms ago the timer
        // runs 40000 ms.
        if (current_destructTime > real_destructTime) {
            return;
        }
        DestructCountDown destructCountDown = timers.get(message.getMessage_id());
        // An existing timer for this id is kept, so repeated calls neither reset nor duplicate the
        // countdown.
        if (destructCountDown == null) {
            CountDownTimer timer = new DestructCountDown(
                    context,
                    message,
                    real_destructTime - current_destructTime,
                    1000);
            timer.start();
            timers.put(message.getMessage_id(), (DestructCountDown) timer);
        }
    }

    /**
     * Non-static so that onFinish can remove itself from the enclosing timers map.
     */
    class DestructCountDown extends CountDownTimer {

        Context context;
        ConversationMessage message;
        /**
         * 剩余的时长
         */
        long remainingMillis;

        //millisInFuture 销毁时间
        //countDownInterval 间隔触发onTick，用于更新界面倒计时
        public DestructCountDown(Context context, ConversationMessage message, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.message = message;
            this.context = context;
            // Seeded with the full duration so getRemainingTime has a value before the first tick.
            this.remainingMillis = millisInFuture;
        }

        public long getRemainingMillis() {
            return remainingMillis;
        }

        @Override
        public void onFinish() {
            // The entry is removed first, so getRemainingTime returns -1 for this id while the
            // cleanup below runs.
            remainingMillis = 0;
            timers.remove(message.getMessage_id());
            //通知消息销毁
            MessageTimerNotifier.getInstance().dismiss(message.getMessage_id(), null);
            //清理数据库缓存和内存缓存
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            // Cleanup needs the current identity, whose id is used for the database delete and the
            // sender check.
            if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                // Stops whatever audio is playing, whichever message it belongs to.
                if (AudioMediaManager.getInstance().isPlaying()) {
                    AudioMediaManager.getInstance().stopAudio();
                }
                int fileId = message.getFile_id();
                //标记已读
                MessageReadMarker.getInstance().doMarkRead(context, true, String.valueOf(fileId), true);
                //删除音频图片视频
                if ((ConversationMessage.Mode.RECEIVE_VOICE.equals(message.getMessageMode()) ||
                        ConversationMessage.Mode.RECEIVE_IMAGE.equals(message.getMessageMode()) ||
                        ConversationMessage.Mode.RECEIVE_VIDEO.equals(message.getMessageMode())) && fileId != -1) {
                    // Only received voice, image or video messages with a file id other than -1
                    // have a local file deleted, looked up by the message name.
                    FileDbService.getInstance(context).deleteLocalFile(message.getName());
                }
                //清内存缓存
                MessageCache.getInstance().removeMessage(message);
                //删数据库缓存
                ChatDatabase.getInstance(context).deleteMessage(message.getMessage_id(),userAccount.getCurrentIdentity().getId());
                //根据消息的发送者分别通知刷新
                if (message.getSender_id() == userAccount.getCurrentIdentity().getId()) {
                    // Own messages trigger a broadcast limited by the app signature permission;
                    // messages from others refresh through ConversationActivity.
                    Intent intent = new Intent("com.welbefen.action.message.refresh");
                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                } else {
                    ConversationActivity.sendRefreshBroadcast(context, true);
                }
                //发送广播，刷新会话列表
                Intent intent = new Intent("com.welbefen.action.conversationList.refresh");
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            MXLog.e("Tag", "-------倒计时时间---onTick-----" + millisUntilFinished + "--------" + message.getMessage_id());
            // Keeps remainingMillis in step so getRemainingTime reports the value from the last
            // tick.
            remainingMillis = millisUntilFinished;
            MessageTimerNotifier.getInstance().update(context, message.getMessage_id(), millisUntilFinished);
        }
    }
}
