/*
 * Retries read marks that could not be applied earlier, stored as a JSON array in shared
 * preferences. On a background pool thread it marks each pending message read in the chat database
 * and drops entries that are older than a week or already applied. For the rest it updates the
 * message cache and sends a refresh broadcast, then writes the remaining entries back under the
 * same preference key.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

// 消息已读同步管理类
public class ReadSyncManager {
  private static ReadSyncManager instance = null;
  /**
   * 7 * 24 * 60 * 60 * 1000 = 604,800,000 milliseconds, which still fits in the int arithmetic
   * used to compute it.
   */
  public static final long ONE_WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000;

  private ReadSyncManager() {

  }

  public static ReadSyncManager getInstance() {
    if (instance == null) {
      instance = new ReadSyncManager();
    }
    return instance;
  }

  /**
   * synchronized guards only the submission of the task; the body runs afterwards on the pool's
   * thread, not under this lock.
   */
  public synchronized void syncReadMarks(final Context context) {
    ThreadPoolManager.getGlobalSingleThreadPool().execute(new Runnable() {
      @Override
      public void run() {
        UserAccount use = CacheManager.getInstance().getCurrentUser();
        if (use == null) {
          return;
        }
        MXSharePreferenceUtils pref = new MXSharePreferenceUtils(context);
        String readMarkUnsynced = pref.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_READ_SYNC_NO_HANDLE, "");
        // An empty or missing value means nothing is pending, and the preference is left
        // untouched.
        if (TextUtils.isEmpty(readMarkUnsynced)) {
          return;
        }
        JSONArray arrays = JSON.parseArray(readMarkUnsynced);
        List<JSONObject> removeList = new ArrayList<>();
        List<Integer> messageIds = new ArrayList<Integer>();
        for (int i = 0; i < arrays.size(); i++) {
          JSONObject markJSON = arrays.getJSONObject(i);
          long storedTime = markJSON.getLong("local_store_time");
          long now = System.currentTimeMillis();
          // Example: an entry stored eight days ago is removed without touching the database.
          if (now - storedTime > ONE_WEEK_MILLIS) {
            removeList.add(markJSON);
          } else {
            int messageId = markJSON.getIntValue("messageId");
            int row = ChatDatabase.getInstance(context).markMessageRead(messageId);
            // A positive row count means the database applied the mark, so the entry is removed.
            // Otherwise its id is kept for the cache checks below, and the entry stays stored for
            // the next run.
            if (row > 0) {
              removeList.add(markJSON);
            } else {
              messageIds.add(messageId);
            }
          }
        }
        int currentConversationId = AppSessionState.getInstance().getRequestCode();

        // Only messages whose conversation id equals the request code reach the cache update,
        // batched into one call and one broadcast.
        if (currentConversationId != -999) { // 需要更新当前活跃的聊天

          // 查询哪些消息是属于当前会话的
          boolean needUpdate = false;
          List<Integer> currentConversationMessageIds = new ArrayList<Integer>();
          for (int j = 0; j < messageIds.size(); j++) {

            ConversationMessage message = ChatDatabase.getInstance(context)
                .queryMessageById(String.valueOf(messageIds.get(j)), use.getAccount_id());
            if (message != null) {
              int conversationId = message.getConversation_id();
              if (currentConversationId == conversationId) {
                currentConversationMessageIds.add(messageIds.get(j));
                needUpdate = true;
              }
            }
          }
          if (needUpdate) {
            MessageCache.getInstance().markMessagesRead(context, currentConversationId, currentConversationMessageIds);
            MXLog.i("MessageReadMarker","[push][message]sendBroadcast");
            Intent i = new Intent("com.welbefen.action.message.refresh");
            i.putExtra("updateUnreadStatus", true);
            context.sendBroadcast(i, MXKit.getInstance().getAppSignaturePermission());
          }
        } else {
          // 查询哪些消息是密聊消息
          List<Integer> secreteMsgIds = new ArrayList<Integer>();
          // Here only secret-chat messages are handled, each with its own cache update and
          // broadcast. The id list grows as matches are found and is passed whole each time.
          for (int i = 0; i < messageIds.size(); i++) {
            ConversationMessage message = ChatDatabase.getInstance(context)
                .queryMessageById(String.valueOf(messageIds.get(i)), use.getAccount_id());
            if (message != null) {
              boolean isSecreteMsg = message.isSecretChat();
              int conversationId = message.getConversation_id();
              if (isSecreteMsg) {
                secreteMsgIds.add(messageIds.get(i));
                if (conversationId != -999) {
                  MessageCache.getInstance().markMessagesRead(context, conversationId, secreteMsgIds);
                  Intent intent = new Intent("com.welbefen.action.message.refresh");
                  intent.putExtra("updateUnreadStatus", true);
                  context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                }
              }
            }
          }
        }

        // Removal happens after all lookups so the loop indexes stay valid. Saving the shrunken
        // array keeps recent entries that failed for a later call.
        arrays.removeAll(removeList);
        pref.saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_READ_SYNC_NO_HANDLE, arrays.toJSONString());
      }
    });
  }
}
