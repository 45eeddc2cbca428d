/*
 * Keeps a process-wide singleton of per-conversation caches: upcoming item lists, announcements
 * and the latest upcoming item, plus join times keyed as "userId_conversationId". fetchJoinTimes
 * loads join times from preferences once, asks ConversationService for any keys still missing
 * (grouped by network id), and blocks on a CountDownLatch until every per-network request has
 * counted down; only then does it call the caller's callback. Both handleSystemMessages and
 * fetchUpComingLists run their work inside that callback, so join times are in place first.
 * Results that arrive through server callbacks are reported through DataChangeListener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.ChatAnnounce;
import com.welbefen.kit.internal.im.bean.ChatComeInTime;
import com.welbefen.kit.internal.im.bean.ChatLastUpComing;
import com.welbefen.kit.internal.im.bean.ChatUpComing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class ChatCache {
  private static volatile ChatCache instance;
  /**
   * Set once the disk join times have been copied into joinTimes; resetLoaded clears it so the
   * next fetchJoinTimes reloads from preferences.
   */
  private boolean loaded = false;
  // keyed by "userId_conversationId", value is the join time in seconds
  private Map<String, String> joinTimes = new HashMap<>();
  /**
   * Keyed by the conversation id as a decimal string; each list is shaped by addUpComing and
   * replaced wholesale by loadUpComingList.
   */
  private ConcurrentHashMap<String, List<ChatUpComing>> upComingCache = new ConcurrentHashMap<>();
  private ConcurrentHashMap<String, ChatAnnounce> announceCache = new ConcurrentHashMap<>();
  /**
   * One entry per conversation id string, holding the newest upcoming item seen; it is persisted
   * for the current identity by saveLastUpComingList.
   */
  private ConcurrentHashMap<String, ChatLastUpComing> lastUpComingCache = new ConcurrentHashMap<>();
  private DataChangeListener listener;

  private ChatCache() {

  }

  /**
   * Keeps the entry with the greatest create time. With a stored createTime of 100: an item with
   * the same id returns without saving; createTime 150 replaces the entry; createTime 80 leaves
   * it, but the list is still saved.
   */
  private void updateLastUpComing(Context mContext, int conversationId, ChatUpComing upComing) {
    loadLastUpComingList(mContext);
    ChatLastUpComing lastUpComing = lastUpComingCache.get(String.valueOf(conversationId));
    if (lastUpComing == null) {
      lastUpComing = new ChatLastUpComing();
      lastUpComing.setConversationId(upComing.getConversationId());
      lastUpComing.setUpComingId(upComing.getId());
      lastUpComing.setUpComingCreateTime(upComing.getCreateTime());
      lastUpComingCache.put(String.valueOf(conversationId), lastUpComing);
    } else if (upComing.getId() == lastUpComing.getUpComingId()) {
      return;
    } else if (lastUpComing.getUpComingCreateTime() < upComing.getCreateTime()) {
      lastUpComing = new ChatLastUpComing();
      lastUpComing.setConversationId(upComing.getConversationId());
      lastUpComing.setUpComingId(upComing.getId());
      lastUpComing.setUpComingCreateTime(upComing.getCreateTime());
      lastUpComingCache.put(String.valueOf(conversationId), lastUpComing);
    }
    saveLastUpComingList(mContext);
  }

  /**
   * Persistence runs on a worker thread and serialises whatever the map holds at that moment, so
   * rapid updates may be written in any order relative to each other.
   */
  private void saveLastUpComingList(Context mContext) {
    ThreadHelper.runOnWorker(() -> {
      UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
      if (currentUser == null) {
        return;
      }
      UserIdentity identity = currentUser.getCurrentIdentity();
      if (identity == null) {
        return;
      }
      int userId = identity.getId();
      JSONArray array = new JSONArray();
      for (ChatLastUpComing info : lastUpComingCache.values()) {
        if (info == null) {
          continue;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("conversationId", info.getConversationId());
        jsonObject.put("upComingId", info.getUpComingId());
        jsonObject.put("upComingCreateTime", info.getUpComingCreateTime());
        jsonObject.put("unRead", info.isUnRead());
        array.add(jsonObject);
      }
      MXPreferenceEngine.getInstance(mContext).saveChatLastUpComingInfoList(userId, array.toJSONString());
    });
  }

  public static ChatCache getInstance() {
    // Double-checked locking on a volatile field, so only one instance is created even when first
    // calls race.
    if (instance == null) {
      synchronized (ChatCache.class) {
        if (instance == null)
          instance = new ChatCache();
      }
    }
    return instance;
  }

  private void loadLastUpComingList(Context mContext) {
    UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
    if (currentUser == null) {
      return;
    }
    UserIdentity identity = currentUser.getCurrentIdentity();
    if (identity == null) {
      return;
    }
    int userId = identity.getId();
    // Disk is read only while the cache is empty; once any entry exists, later calls return
    // without touching preferences.
    if (lastUpComingCache.isEmpty()) {
      List<ChatLastUpComing> infoList = MXPreferenceEngine.getInstance(mContext).getChatLastUpComingList(userId);
      if (infoList == null || infoList.isEmpty()) {
        return;
      }
      for (ChatLastUpComing upComing : infoList) {
        if (upComing == null) {
          continue;
        }
        int conversationId = upComing.getConversationId();
        lastUpComingCache.put(String.valueOf(conversationId), upComing);
      }
    }
  }

  /**
   * A null user or identityMap returns before either callback method is called.
   */
  private void fetchJoinTimes(Context mContext, List<String> conversationIdList, MXCommonCallBack callBack) {
    // joinTimes is cleared before reloading, so entries added by earlier responses are dropped
    // until the server is asked again.
    if (!loaded) {
      joinTimes.clear();
      List<ChatComeInTime> infoList = MXPreferenceEngine.getInstance(mContext).getChatComeInTimeList();
      if (infoList != null) {
        for (ChatComeInTime comeInTime : infoList) {
          if (comeInTime == null) {
            continue;
          }
          int conversationId = comeInTime.getConversation_id();
          long joinTime = comeInTime.getJoin_in_at();
          String key = comeInTime.getUserId() + "_" + conversationId;
          joinTimes.put(key, String.valueOf(joinTime));
        }
      }
      loaded = true;
    }
    Map<String, List<String>> notLoadedMap = new HashMap<>();
    UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
    if (currentUser == null) {
      return;
    }
    Map<String, UserIdentity> identityMap = currentUser.getIdentityMap();
    if (identityMap == null) {
      return;
    }
    for (String s : conversationIdList) {
      // Each entry must look like "12_345": user 12, conversation 345; a missing part or
      // non-numeric text throws.
      String[] split = s.split("_");
      int userId = Integer.parseInt(split[0]);
      int conversationId = Integer.parseInt(split[1]);
      if (joinTimes.containsKey(s)) {
        continue;
      }
      // A key is sent to the server only if some identity's id equals its user part; keys with no
      // such identity are skipped and get no join time.
      for (UserIdentity userIdentity : identityMap.values()) {
        if (userIdentity == null) {
          continue;
        }
        int id = userIdentity.getId();
        if (userId != id) {
          continue;
        }
        int networkId = userIdentity.getNetwork_id();
        String networkIdStr = String.valueOf(networkId);
        List<String> conversationIds = notLoadedMap.get(networkIdStr);
        if (conversationIds == null) {
          conversationIds = new ArrayList<>();
        }
        conversationIds.add(String.valueOf(conversationId));
        notLoadedMap.put(networkIdStr, conversationIds);
        // Stops at the first matching identity, so each key is queued under one network only.
        break;
      }
    }
    if (!notLoadedMap.isEmpty()) {
      // One count per network id, so the latch opens only after every request has reported back.
      CountDownLatch countDownLatch = new CountDownLatch(notLoadedMap.size());
      for (Map.Entry<String, List<String>> entry : notLoadedMap.entrySet()) {
        String networkId = entry.getKey();
        List<String> value = entry.getValue();
        StringBuilder idBuilder = new StringBuilder();
        if (value != null && value.size() > 0) {
          // Joins the queued ids with commas, e.g. ["345", "346"] becomes "345,346".
          for (int i = 0; i < value.size(); i++) {
            if (i < value.size() - 1) {
              idBuilder.append(value.get(i)).append(",");
            } else {
              idBuilder.append(value.get(i));
            }
          }
        }
        int networkIdInt = Integer.parseInt(networkId);
        new ConversationService().fetchComeInTime(mContext, networkIdInt, idBuilder.toString(), new JoinTimesCallback(this, countDownLatch, mContext, identityMap, networkId));
      }
      try {
        // Blocks the calling thread until all requests count down; handleJoinResponse counts down
        // once on each of its normal return paths.
        countDownLatch.await();
        callBack.onSuccess(null);
      } catch (InterruptedException e) {
        e.printStackTrace();
        // An interrupted wait is reported as an error, and onSuccess is not called.
        callBack.mxError(e);
      }
      return;
    }
    callBack.onSuccess(null);
  }

  private void loadUpComingList(Context mContext, int conversationId, long joinTime){
    new ConversationService().getAgencyList(conversationId, joinTime, new ServiceCallback(mContext) {
      @Override public void failure(MXError mxError) {
        super.failure(mxError);
      }

      @Override public void success(Object o) {
        super.success(o);
        if (o == null) {
          return;
        }
        List<ChatUpComing> msgList = (List<ChatUpComing>) o;
        // The server list replaces any list built so far by addUpComing for this conversation.
        upComingCache.put(String.valueOf(conversationId), msgList);
        if (listener != null) {
          listener.onDataChanged();
        }
      }
    });
  }

  public void resetLoaded() {
    loaded = false;
  }

  public void setListener(DataChangeListener listener) {
    this.listener = listener;
  }

  public void setLastMessageId(int conversationId, int messageId) {
    ChatAnnounce announce = announceCache.get(String.valueOf(conversationId));
    if (announce == null) {
      announce = new ChatAnnounce();
    }
    // Ids of zero or below clear the stored id, so isLastMessage then returns false for every
    // message.
    if (messageId > 0) {
      announce.setLast_message_id(String.valueOf(messageId));
    } else {
      announce.setLast_message_id(null);
    }
    announceCache.put(String.valueOf(conversationId), announce);
  }

  public void addUpComing(int conversationId, ChatUpComing upComing) {
    List<ChatUpComing> upComings = upComingCache.get(String.valueOf(conversationId));
    if (upComings == null) {
      upComings = new ArrayList<>();
      upComings.add(upComing);
      upComingCache.put(String.valueOf(conversationId), upComings);
    } else {
      // An item with gtype 0 replaces the first stored gtype 0 item; if none is found,
      // remove(null) leaves the list as it is unless the list holds a null entry.
      if (upComing.getGtype() == 0) {
        ChatUpComing myUp = null;
        for (int i = 0; i < upComings.size(); i++) {
          ChatUpComing info = upComings.get(i);
          if (info.getGtype() == 0) {
            myUp = info;
            break;
          }
        }
        upComings.remove(myUp);
        upComings.add(upComing);
      } else {
        // Other items are capped: when the list already has 5 or more entries (gtype 0 ones
        // included), the first non-zero gtype entry is dropped before appending. For example, a
        // list of one gtype 0 and four gtype 2 entries stays at 5 when a gtype 2 item is added.
        if (upComings.size() >= 5) {
          ChatUpComing teamUp = null;
          for (int i = 0; i < upComings.size(); i++) {
            ChatUpComing info = upComings.get(i);
            if (info.getGtype() != 0) {
              teamUp = info;
              break;
            }
          }
          upComings.remove(teamUp);
          upComings.add(upComing);
        } else {
          upComings.add(upComing);
        }
      }
      upComingCache.put(String.valueOf(conversationId), upComings);
    }
  }

  public boolean isLastMessage(int conversationId, int messageId) {
    ChatAnnounce announce = announceCache.get(String.valueOf(conversationId));
    if (announce == null) {
      return false;
    }
    String last_message_id = announce.getLast_message_id();
    if (last_message_id == null) {
      return false;
    }
    // Compares text forms, so a stored "42" matches messageId 42.
    if (TextUtils.equals(last_message_id, String.valueOf(messageId))) {
      return true;
    } else {
      return false;
    }
  }

  public boolean containsMessage(int conversationId, int messageId) {
    List<ChatUpComing> upComings = upComingCache.get(String.valueOf(conversationId));
    if (upComings == null) {
      return false;
    }
    for (int i = 0; i < upComings.size(); i++) {
      ChatUpComing upComing = upComings.get(i);
      if (upComing == null) {
        continue;
      }
      if (messageId == upComing.getMessageId()) {
        return true;
      }
    }
    return false;
  }

  public boolean isUnRead(Context mContext, int conversationId) {
    loadLastUpComingList(mContext);
    ChatLastUpComing latest = lastUpComingCache.get(String.valueOf(conversationId));
    if (latest == null) {
      return false;
    } else {
      return latest.isUnRead();
    }
  }

  public void removeUpComing(int conversationId, int messageId) {
    // Matching is done on the item's message id, not on its own id.
    ChatUpComing upComing = findUpComing(String.valueOf(conversationId), String.valueOf(messageId));
    if (upComing == null) {
      return;
    }
    List<ChatUpComing> upComings = upComingCache.get(String.valueOf(conversationId));
    upComings.remove(upComing);
    upComingCache.put(String.valueOf(conversationId), upComings);
  }

  public void removeUpComingRemote(Context mContext, int conversationId) {
    ChatAnnounce announce = announceCache.get(String.valueOf(conversationId));
    if (announce == null) {
      return;
    }
    String last_message_id = announce.getLast_message_id();
    // A null last_message_id never equals a message id string, so nothing is found and nothing is
    // deleted.
    ChatUpComing upComing = findUpComing(String.valueOf(conversationId), last_message_id);
    if (upComing == null) {
      return;
    }
    // The server delete uses the item's own id; the local list changes only after the server
    // reports success.
    new ConversationService().deleteAgency(upComing.getId(), new ServiceCallback(mContext) {
      @Override public void failure(MXError mxError) {
        super.failure(mxError);
      }

      @Override public void success(Object o) {
        super.success(o);
        List<ChatUpComing> upComings = upComingCache.get(String.valueOf(conversationId));
        upComings.remove(upComing);
        upComingCache.put(String.valueOf(conversationId), upComings);
        if (listener != null) {
          listener.onDataChanged();
        }
      }
    });
  }

  public ChatUpComing findUpComing(String conversationId, String messageId) {
    List<ChatUpComing> list = upComingCache.get(conversationId);
    if (list == null) {
      return null;
    }
    ChatUpComing upComing = null;
    for (int j = 0; j < list.size(); j++) {
      ChatUpComing upComingItem = list.get(j);
      if (upComingItem == null) {
        continue;
      }
      // Compares the text form of getMessageId with the given string; the first match in list
      // order wins.
      if (TextUtils.equals(String.valueOf(upComingItem.getMessageId()), messageId)) {
        upComing = upComingItem;
        break;
      }
    }
    if (upComing == null) {
      return null;
    } else {
      return upComing;
    }
  }

  public List<ChatUpComing> getUpComingList(int conversationId) {
    return upComingCache.get(String.valueOf(conversationId));
  }

  public DataChangeListener getListener() {
    return listener;
  }

  public void handleSystemMessages(Context mContext, List<String> conversationIds, List<ConversationMessage> messages) {
    fetchJoinTimes(mContext, conversationIds, new MXCommonCallBack() {
      @Override public void onSuccess(Object response) {
        for (ConversationMessage message : messages) {
          if (message == null) {
            continue;
          }
          if (message.isInvalidate()) {
            continue;
          }
          if (!message.isSystem()) {
            continue;
          }
          String body_text = message.getBody_text();
          // Only valid system messages whose body parses as JSON with source "agency" are examined
          // further.
          if (TextUtils.isEmpty(body_text)) {
            continue;
          }
          JSONObject bodyJson = null;
          try {
            bodyJson = JSON.parseObject(body_text);
          } catch (Exception ignored) {
          }
          if (bodyJson == null) {
            continue;
          }
          String source = bodyJson.getString("source");
          int currentUserId = message.getCurrent_user_id();
          if (TextUtils.equals(source, "agency")) {
            JSONObject dataObject = bodyJson.getJSONObject("data");
            String jsonString = dataObject.toJSONString();
            ChatUpComing upComing = JSON.parseObject(jsonString, ChatUpComing.class);
            if (upComing == null) {
              // A null parse result returns from onSuccess, so the remaining messages in the batch
              // are not processed.
              return;
            }
            long createTime = upComing.getCreateTime();
            int conversationUpOrDown = upComing.getConversationId();
            // The join time is looked up under the current user and the message's own
            // conversation, in the same key format fetchJoinTimes fills.
            String ids = currentUserId + "_" + message.getConversation_id();
            String joinTime = joinTimes.get(ids);
            if (!TextUtils.isEmpty(joinTime)) {
              if (TextUtils.isDigitsOnly(joinTime)) {
                // The stored join time is in seconds and createTime is compared in milliseconds:
                // join time "100" gives 100000, and items created at 100000 or later are recorded.
                long joinTimeSec = Integer.parseInt(joinTime) * 1000L;
                if (createTime > joinTimeSec || createTime == joinTimeSec) {
                  updateLastUpComing(mContext, conversationUpOrDown, upComing);
                } else {
                  // If there is no join time, or it is not all digits, the message is skipped
                  // without being recorded.
                  continue;
                }
              }
            }
          }
        }
      }

      @Override public void mxError(Object mxError) {

      }
    });
  }

  @androidx.annotation.VisibleForTesting public void fetchUpComingLists(Context mContext, List<String> identityIds) {
    fetchJoinTimes(mContext, identityIds, new MXCommonCallBack() {
      @Override public void onSuccess(Object response) {
        // Each key is a "userId_conversationId" string; only keys with a numeric join time and a
        // numeric conversation part trigger a request.
        for (String k : identityIds) {
          String joinTimeStr = joinTimes.get(k);
          if (TextUtils.isEmpty(joinTimeStr)) {
            continue;
          }
          if (!TextUtils.isDigitsOnly(joinTimeStr)) {
            continue;
          }
          String[] split = k.split("_");
          String conversationIdStr = split[1];
          if (TextUtils.isEmpty(conversationIdStr)) {
            continue;
          }
          if (!TextUtils.isDigitsOnly(conversationIdStr)) {
            continue;
          }
          int conversationId = Integer.parseInt(conversationIdStr);
          // The join time passed on is the stored value in seconds.
          int joinTime = Integer.parseInt(joinTimeStr);
          loadUpComingList(mContext, conversationId, joinTime);
        }
      }

      @Override public void mxError(Object mxError) {

      }
    });
  }

  /**
   * Merges the server entries onto the disk list and rewrites the whole list. Disk entries keep
   * their user id; server entries are tagged with the user id of this network's identity.
   * identityMap is looked up by networkId here. For a repeated key, the later entry wins in
   * joinTimes, so server values override older disk values.
   */
  public void handleJoinResponse(CountDownLatch countDownLatch, Context mContext, Map<String, UserIdentity> identityMap, String networkId, Object response) throws Exception {
    if (response instanceof MXError) {
      countDownLatch.countDown();
      return;
    }
    JSONObject timesObj = (JSONObject) response;
    if (timesObj == null) {
      countDownLatch.countDown();
      return;
    }
    JSONArray timesArr = timesObj.getJSONArray("conversations");
    if (timesArr == null || timesArr.isEmpty()) {
      countDownLatch.countDown();
      return;
    }
    List<ChatComeInTime> timeList = JSON.parseArray(timesArr.toJSONString(), ChatComeInTime.class);
    List<ChatComeInTime> diskCacheList = MXPreferenceEngine.getInstance(mContext).getChatComeInTimeList();
    if (diskCacheList == null) {
      diskCacheList = new ArrayList<>();
      diskCacheList.addAll(timeList);
    } else {
      diskCacheList.addAll(timeList);
    }
    JSONArray array = new JSONArray();
    // Everything past diskCount came from the server. With 3 disk entries and 2 server entries,
    // diskCount is 3: indexes 0 to 2 keep their stored userId, indexes 3 and 4 take the identity's
    // id.
    int diskCount = diskCacheList.size() - timeList.size();
    int index = 0;
    for (ChatComeInTime info : diskCacheList) {
      // index advances before the null check, so null entries still count toward the disk/server
      // split.
      boolean fromDisk = index++ < diskCount;
      if (info == null) {
        continue;
      }
      UserIdentity userIdentity = identityMap.get(networkId);
      if (userIdentity == null) {
        continue;
      }
      final int userId = fromDisk ? info.getUserId() : userIdentity.getId();
      JSONObject jsonObject = new JSONObject();
      int conversationId = info.getConversation_id();
      long joinInAt = info.getJoin_in_at();
      jsonObject.put("conversation_id", conversationId);
      jsonObject.put("join_in_at", joinInAt);
      jsonObject.put("userId", userId);
      array.add(jsonObject);
      final String key = userId + "_" + conversationId;
      joinTimes.put(key, String.valueOf(joinInAt));
    }
    // The whole merged list overwrites the stored one, so duplicate keys may be stored more than
    // once while joinTimes keeps only the last value.
    MXPreferenceEngine.getInstance(mContext).saveChatComeInTime(array.toJSONString());
    countDownLatch.countDown();
  }

  public void markRead(Context mContext, int conversationId) {
    ChatLastUpComing latest = lastUpComingCache.get(String.valueOf(conversationId));
    // Clears the unread flag on the cached entry; the change reaches disk only through the
    // asynchronous save below.
    latest.setUnRead(false);
    AppSessionState.getInstance().enterFullScreen();
    saveLastUpComingList(mContext);
  }

  public void loadAnnounce(Context mContext, ConversationMessageAdapter adapter, int conversationId) {
    new ConversationService().fetchAnnounce(conversationId, new ServiceCallback(mContext) {
      @Override public void failure(MXError mxError) {
        super.failure(mxError);
      }

      @Override public void success(Object o) {
        super.success(o);
        // The response must be a JSONObject; the whole announcement is replaced, including any id
        // set earlier by setLastMessageId.
        JSONObject baseObj = (JSONObject) o;
        String lastMessageId = baseObj.getString("last_message_id");
        String noticeId = baseObj.getString("notice_id");
        ChatAnnounce announce = new ChatAnnounce();
        announce.setLast_message_id(lastMessageId);
        announce.setNotice_id(noticeId);
        announceCache.put(String.valueOf(conversationId), announce);
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  public interface DataChangeListener {
    void onDataChanged();
  }
}
