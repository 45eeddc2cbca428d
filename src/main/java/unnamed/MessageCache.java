/*
 * Keeps one process-wide in-memory store of chat state: message lists per conversation, text
 * pairs, string-valued flags, card and full-screen views, unread and mention count maps, and image
 * sizes by url. Message lists are keyed by String.valueOf(conversation id), and the add and
 * replace methods keep list order while copying cached local thumbnail and original values onto
 * incoming messages. Message, text and flag methods lock the instance, image-size methods lock
 * MessageCache.class, and the view and count maps take no lock. Image sizes survive restarts only
 * through loadHtmlImageSizes and saveHtmlImageSizes, the latter also run by clearAll.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.HtmlImageSize;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.ui.chat.internal.RichMessageHelper;
import com.welbefen.kit.ui.widget.MXCardBodyView;
import com.welbefen.kit.ui.widget.MXChatAllScreenView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageCache {

  /**
   * Cache key that saveHtmlImageSizes writes the JSON array under and loadHtmlImageSizes reads it
   * back from.
   */
  public static final String HTML_IMAGE_SIZE_KEY = "cache_html_image_size";
  /**
   * volatile lets the double-checked locking in getInstance publish a fully constructed instance
   * to other threads.
   */
  private static volatile MessageCache instance;
  // Boolean flags kept as strings, keyed by id
  public SparseArray<String> flags;
  /**
   * Views keyed by a content or key string; reads, writes and clears here are not synchronized.
   */
  public Map<String, MXChatAllScreenView> allScreenViews;
  public Map<String, MXCardBodyView> cardBodyViews;
  // Cached messages, keyed by conversation id
  private Map<String, List<ConversationMessage>> conversationMessages;
  /**
   * Maps a text to the value passed as transText in putText.
   */
  private Map<String, String> texts;
  /**
   * Both count maps are replaced wholesale by their setters, and the getters hand out the stored
   * map itself.
   */
  private Map<String, Integer> unreadCounts;
  private Map<String, Integer> mentionCounts;
  // Image sizes, keyed by image url; created lazily
  private Map<String, HtmlImageSize> htmlImageSizes;

  /**
   * htmlImageSizes is left null here and created by putHtmlImageSize or loadHtmlImageSizes.
   */
  private MessageCache() {
    conversationMessages = new HashMap<String, List<ConversationMessage>>();
    flags = new SparseArray<String>();
    texts = new HashMap<String, String>();
    allScreenViews = new HashMap<String, MXChatAllScreenView>();
    cardBodyViews = new HashMap<String, MXCardBodyView>();
    unreadCounts = new HashMap<String, Integer>();
    mentionCounts = new HashMap<String, Integer>();
  }

  public static MessageCache getInstance() {
    if (null == instance) {
      synchronized (MessageCache.class) {
        if (null == instance) {
          instance = new MessageCache();
        }
      }
    }
    return instance;
  }

  /**
   * Returns null when the text was never stored, and equally when it was stored with a null value.
   */
  public synchronized String getText(String text) {
    if (texts != null && texts.containsKey(text)) {
      return texts.get(text);
    } else {
      return null;
    }
  }

  /**
   * Walks the key set to find the key; the break right after removing is needed, because advancing
   * a HashMap iterator after a direct map removal throws ConcurrentModificationException.
   */
  public void removeCardBodyView(String key) {
    if (cardBodyViews != null && cardBodyViews.containsKey(key)) {
      Set<String> keys = cardBodyViews.keySet();
      Iterator<String> it = keys.iterator();
      while (it.hasNext()) {
        String theKey = it.next();
        if (theKey != null && theKey.equals(key)) {
          cardBodyViews.remove(theKey);
          break;
        }
      }
    }
  }

  /**
   * Removal relies on ConversationMessage equality; when the list becomes empty its key is
   * dropped, so getMessages then returns null rather than an empty list.
   */
  public synchronized boolean removeMessage(ConversationMessage conversationMessage) {
    if (conversationMessages.containsKey(String.valueOf(conversationMessage.getConversation_id()))) {
      List<ConversationMessage> conversationMessageList = conversationMessages.get(String.valueOf(conversationMessage.getConversation_id()));
      boolean result = conversationMessageList.remove(conversationMessage);
      if (conversationMessageList.isEmpty()) {
        conversationMessages.remove(String.valueOf(conversationMessage.getConversation_id()));
      }
      return result;
    } else {
      return false;
    }
  }

  public synchronized void removeFlag(int key) {
    String value = flags.get(key);
    if (value == null) {
      return;
    } else {
      flags.remove(key);
    }
  }

  /**
   * When the two messages belong to different conversations nothing changes and the old
   * conversation's list (possibly null) is returned. Otherwise the old entry is located by the new
   * message's local_id, or by equality with the old message when local_id is empty, and replaced
   * in place. If the conversation is not cached, a new list holding only the new message is
   * stored.
   */
  public synchronized List<ConversationMessage> replaceConversationMessage(ConversationMessage oldConversationMessage, ConversationMessage newConversationMessage) {
    if (oldConversationMessage.getConversation_id() != newConversationMessage.getConversation_id()) {
      return conversationMessages.get(String.valueOf(oldConversationMessage.getConversation_id()));
    }
    List<ConversationMessage> conversationMessageList;
    if (conversationMessages.containsKey(String.valueOf(oldConversationMessage.getConversation_id()))) {
      MXLog.log("mxdebug", "[ConversationMessageCache][replaceConversationMessage](update_at) conversationMessage caches contains old message");
      conversationMessageList = conversationMessages.get(String.valueOf(oldConversationMessage.getConversation_id()));
      int pos = -1;
      if (!TextUtils.isEmpty(newConversationMessage.getLocal_id())) {
        MXLog.log("mxdebug", "[ConversationMessageCache][replaceConversationMessage](update_at) new message local_id {} ", newConversationMessage.getLocal_id());
        // Scanning from the end finds the most recent entry with that local_id first.
        for (int i = conversationMessageList.size() - 1; i >= 0; i--) {
          ConversationMessage temp = conversationMessageList.get(i);
          if (TextUtils.equals(temp.getLocal_id(), newConversationMessage.getLocal_id())) {
            pos = i;
            break;
          }
        }
      } else {
        MXLog.log("mxdebug", "[ConversationMessageCache][replaceConversationMessage](update_at) new message local_id is not exists!");
        if (conversationMessageList.contains(oldConversationMessage)) {
          pos = conversationMessageList.indexOf(oldConversationMessage);
        }
      }

      MXLog.log("mxdebug", "[ConversationMessageCache][replaceConversationMessage](update_at) find message position {} ", pos);
      if (pos >= 0 && conversationMessageList.size() >= pos) {
        // The cached entry's local thumbnail and original, when non-null, overwrite the new
        // message's values before it takes the same position.
        ConversationMessage cacheMes = conversationMessageList.remove(pos);
        if (cacheMes.getLocalThumbnail() != null) {
          newConversationMessage.setLocalThumbnail(cacheMes.getLocalThumbnail());
        }
        if (cacheMes.getLocalOriginal() != null) {
          newConversationMessage.setLocalOriginal(cacheMes.getLocalOriginal());
        }
        conversationMessageList.add(pos, newConversationMessage);
      }

    } else {
      MXLog.log("mxdebug", "[ConversationMessageCache][replaceConversationMessage](update_at) new message not exist in cache and put to cache messages {} ", newConversationMessage.getMessage_id());
      conversationMessageList = new ArrayList<ConversationMessage>();
      conversationMessageList.add(newConversationMessage);
      conversationMessages.put(String.valueOf(newConversationMessage.getConversation_id()), conversationMessageList);
    }
    return conversationMessageList;
  }

  /**
   * Each size is turned into a JSONObject by serializing and reparsing it. When the map is null an
   * empty array is written, replacing whatever was stored before.
   */
  public void saveHtmlImageSizes() {
    synchronized (MessageCache.class) {
      JSONArray jsonArray = new JSONArray();
      if (htmlImageSizes != null) {
        Set<String> keys = htmlImageSizes.keySet();
        for (String key : keys) {
          JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(htmlImageSizes.get(key)));
          jsonArray.add(jsonObject);
        }
      }
      KitCommonUtils.writeObjectToCache(MessageCache.HTML_IMAGE_SIZE_KEY, jsonArray.toJSONString());
    }
  }

  public synchronized void putText(String text, String transText) {
    texts.put(text, transText);
  }

  public void setMentionCounts(Map<String, Integer> mentionCounts) {
    this.mentionCounts = mentionCounts;
  }

  public void setUnreadCounts(Map<String, Integer> unreadCounts) {
    this.unreadCounts = unreadCounts;
  }

  /**
   * For every cached message whose message_id matches one in messageList, copies its articles
   * JSON, rebuilds the article list and writes the message to the database. Incoming messages
   * without a cached match are neither cached nor persisted, and nothing happens when the
   * conversation is not cached.
   */
  public synchronized void updateArticles(Context context, int conversation_id, List<ConversationMessage> messageList) {
    if (conversationMessages.containsKey(String.valueOf(conversation_id))) {

      List<ConversationMessage> conversationMessagesList = conversationMessages.get(String.valueOf(conversation_id));
      for (ConversationMessage newConversationMessage : messageList) {
        for (ConversationMessage conversationMessage : conversationMessagesList) {
          if (conversationMessage.getMessage_id() == newConversationMessage.getMessage_id()) {
            conversationMessage.setArticles_json(newConversationMessage.getArticles_json());
            conversationMessage.convertArticleList();
            ChatDatabase.getInstance(context).updateMessage(conversationMessage);
          }
        }
      }
    }
  }

  /**
   * Replaces the cached message with the same message_id in place, keeping the cached local media.
   * Ids of zero or below are never searched, so such calls change nothing; null is returned when
   * the conversation is not cached.
   */
  public synchronized List<ConversationMessage> replaceMessageById(ConversationMessage newConversationMessage) {
    List<ConversationMessage> conversationMessagesList = null;
    if (conversationMessages.containsKey(String.valueOf(newConversationMessage.getConversation_id()))) {
      conversationMessagesList = conversationMessages.get(String.valueOf(newConversationMessage.getConversation_id()));
      int position = -1;
      if (newConversationMessage.getMessage_id() > 0) {
        for (int i = conversationMessagesList.size() - 1; i >= 0; i--) {
          ConversationMessage tempMessage = conversationMessagesList.get(i);
          if (newConversationMessage.getMessage_id() == tempMessage.getMessage_id()) {
            position = i;
            break;
          }
        }
      }
      if (position != -1) {
        ConversationMessage cacheMes = conversationMessagesList.remove(position);
        if (cacheMes.getLocalThumbnail() != null) {
          newConversationMessage.setLocalThumbnail(cacheMes.getLocalThumbnail());
        }
        if (cacheMes.getLocalOriginal() != null) {
          newConversationMessage.setLocalOriginal(cacheMes.getLocalOriginal());
        }
        conversationMessagesList.add(position, newConversationMessage);
      }
    }

    return conversationMessagesList;
  }

  /**
   * Marks each cached message whose id is in messageIds as read, stamping it with the current time
   * and persisting that time for the current account. Ids with no cached message are skipped, and
   * nothing happens when the conversation is not cached.
   */
  public synchronized void markMessagesRead(Context context, int conversation_id, List<Integer> messageIds) {
    if (conversationMessages.containsKey(String.valueOf(conversation_id))) {
      List<ConversationMessage> conversationMessagesList = conversationMessages.get(String.valueOf(conversation_id));

      for (int messageId : messageIds) {
        for (ConversationMessage conversationMessage : conversationMessagesList) {
          if (conversationMessage.getMessage_id() == messageId) {
            conversationMessage.setUnread(false);
            // Each matched message gets its own timestamp, so messages marked in one call can
            // differ by a few milliseconds.
            long mark_read_time = System.currentTimeMillis();
            conversationMessage.setMarkReadTime(mark_read_time);
            MXLog.log("mxmessage", "[Conversation Cache] update cache message id is {}", messageId);
            UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
            // Without a signed-in identity nothing more can be persisted
            if (currentUser == null || currentUser.getCurrentIdentity() == null)
              return;
            // The read time is stored against the account id, while secret-chat messages also
            // update the conversation's last message against the current identity id.
            ChatDatabase.getInstance(context).updateMarkReadTime(messageId, mark_read_time, currentUser.getAccount_id());
            if (conversationMessage.isSecretChat()) {
              ChatDatabase.getInstance(context).updateLastMessage(conversationMessage, conversationMessage.getConversation_id(), currentUser.getCurrentIdentity().getId());
            }
            AppSessionState.getInstance().enterFullScreen();
          }
        }

      }

    }
  }

  public void putAllScreenView(String content, MXChatAllScreenView view) {
    allScreenViews.put(content, view);
  }

  public void putCardBodyView(String key, MXCardBodyView view) {
    cardBodyViews.put(key, view);
  }

  /**
   * Looks for a cached entry with the same non-empty local_id, newest first; a match is replaced
   * in place, otherwise the message is appended. Example: list [a(L1), b(L2)] with new L2 gives
   * [a, new]; with new L3 gives [a, b, new].
   */
  public synchronized List<ConversationMessage> addOrReplaceMessage(ConversationMessage newConversationMessage) {
    List<ConversationMessage> conversationMessagesList;
    if (conversationMessages.containsKey(String.valueOf(newConversationMessage.getConversation_id()))) {
      conversationMessagesList = conversationMessages.get(String.valueOf(newConversationMessage.getConversation_id()));
      int localPos = -1;
      if (!TextUtils.isEmpty(newConversationMessage.getLocal_id())) {
        for (int i = conversationMessagesList.size() - 1; i >= 0; i--) {
          ConversationMessage temp = conversationMessagesList.get(i);
          if (TextUtils.equals(temp.getLocal_id(), newConversationMessage.getLocal_id())) {
            localPos = i;
            break;
          }
        }
      }


      if (localPos == -1) {
        conversationMessagesList.add(newConversationMessage);
      } else {
        ConversationMessage cacheMes = conversationMessagesList.remove(localPos);
        if (cacheMes.getLocalThumbnail() != null) {
          newConversationMessage.setLocalThumbnail(cacheMes.getLocalThumbnail());
        }
        if (cacheMes.getLocalOriginal() != null) {
          newConversationMessage.setLocalOriginal(cacheMes.getLocalOriginal());
        }
        conversationMessagesList.add(localPos, newConversationMessage);

      }

    } else {
      conversationMessagesList = new ArrayList<ConversationMessage>();
      conversationMessagesList.add(newConversationMessage);
      conversationMessages.put(String.valueOf(newConversationMessage.getConversation_id()), conversationMessagesList);
    }
    return conversationMessagesList;
  }

  /**
   * All messages are filed under the first message's conversation id and appended in order; null
   * or empty input returns null and changes nothing. A new list is created for an uncached
   * conversation, so the caller's list object is not stored.
   */
  public synchronized List<ConversationMessage> addMessages(List<ConversationMessage> messageList) {
    List<ConversationMessage> conversationMessagesList = null;
    if (messageList != null && !messageList.isEmpty()) {
      String key = String.valueOf(messageList.get(0).getConversation_id());
      if (conversationMessages.containsKey(key)) {
        conversationMessagesList = conversationMessages.get(key);
        conversationMessagesList.addAll(messageList);
      } else {
        conversationMessagesList = new ArrayList<ConversationMessage>();
        conversationMessagesList.addAll(messageList);
        conversationMessages.put(key, conversationMessagesList);
      }

    }
    return conversationMessagesList;
  }

  /**
   * Same matching as addOrReplaceMessage: a local_id match is replaced in place and anything else
   * is appended at the end.
   */
  public synchronized List<ConversationMessage> appendOrReplaceMessage(ConversationMessage newConversationMessage) {
    List<ConversationMessage> conversationMessagesList;
    if (conversationMessages.containsKey(String.valueOf(newConversationMessage.getConversation_id()))) {
      conversationMessagesList = conversationMessages.get(String.valueOf(newConversationMessage.getConversation_id()));
      int localPos = -1;
      if (!TextUtils.isEmpty(newConversationMessage.getLocal_id())) {
        for (int i = conversationMessagesList.size() - 1; i >= 0; i--) {
          ConversationMessage temp = conversationMessagesList.get(i);
          if (TextUtils.equals(temp.getLocal_id(), newConversationMessage.getLocal_id())) {
            localPos = i;
            break;
          }
        }
      }


      if (localPos == -1) {
        conversationMessagesList.add(newConversationMessage);
      } else {
        ConversationMessage cacheMes = conversationMessagesList.remove(localPos);
        if (cacheMes.getLocalThumbnail() != null) {
          newConversationMessage.setLocalThumbnail(cacheMes.getLocalThumbnail());
        }
        if (cacheMes.getLocalOriginal() != null) {
          newConversationMessage.setLocalOriginal(cacheMes.getLocalOriginal());
        }
        conversationMessagesList.add(localPos, newConversationMessage);
      }

    } else {
      conversationMessagesList = new ArrayList<ConversationMessage>();
      conversationMessagesList.add(newConversationMessage);
      conversationMessages.put(String.valueOf(newConversationMessage.getConversation_id()), conversationMessagesList);
    }
    return conversationMessagesList;
  }

  /**
   * Like appendOrReplaceMessage, but a message without a local_id match goes to index 0 instead of
   * the end; a match still keeps its old position.
   */
  public synchronized List<ConversationMessage> prependOrReplaceMessage(ConversationMessage newConversationMessage) {
    List<ConversationMessage> conversationMessagesList;
    if (conversationMessages.containsKey(String.valueOf(newConversationMessage.getConversation_id()))) {
      conversationMessagesList = conversationMessages.get(String.valueOf(newConversationMessage.getConversation_id()));
      int localPos = -1;
      if (!TextUtils.isEmpty(newConversationMessage.getLocal_id())) {
        for (int i = conversationMessagesList.size() - 1; i >= 0; i--) {
          ConversationMessage temp = conversationMessagesList.get(i);
          if (TextUtils.equals(temp.getLocal_id(), newConversationMessage.getLocal_id())) {
            localPos = i;
            break;
          }
        }
      }


      if (localPos == -1) {
        conversationMessagesList.add(0, newConversationMessage);
      } else {
        ConversationMessage cacheMes = conversationMessagesList.remove(localPos);
        if (cacheMes.getLocalThumbnail() != null) {
          newConversationMessage.setLocalThumbnail(cacheMes.getLocalThumbnail());
        }
        if (cacheMes.getLocalOriginal() != null) {
          newConversationMessage.setLocalOriginal(cacheMes.getLocalOriginal());
        }
        conversationMessagesList.add(localPos, newConversationMessage);
      }

    } else {
      conversationMessagesList = new ArrayList<ConversationMessage>();
      conversationMessagesList.add(newConversationMessage);
      conversationMessages.put(String.valueOf(newConversationMessage.getConversation_id()), conversationMessagesList);
    }
    return conversationMessagesList;
  }

  /**
   * Inserts the batch at the front in its own order, e.g. cached [c, d] with input [a, b] gives
   * [a, b, c, d]; the key comes from the first message only.
   */
  public synchronized List<ConversationMessage> prependMessages(List<ConversationMessage> messageList) {
    List<ConversationMessage> conversationMessagesList = null;
    if (messageList != null && !messageList.isEmpty()) {
      String key = String.valueOf(messageList.get(0).getConversation_id());
      if (conversationMessages.containsKey(key)) {
        conversationMessagesList = conversationMessages.get(key);
        conversationMessagesList.addAll(0, messageList);
      } else {
        conversationMessagesList = new ArrayList<ConversationMessage>();
        conversationMessagesList.addAll(messageList);
        conversationMessages.put(key, conversationMessagesList);
      }

    }
    return conversationMessagesList;
  }

  /**
   * Creates the map on first use, then updates the width and height of an existing entry or stores
   * a new entry carrying the url.
   */
  public void putHtmlImageSize(String url, int width, int height) {

    synchronized (MessageCache.class) {
      if (htmlImageSizes == null) {
        htmlImageSizes = new HashMap<>(64);
      }
      if (htmlImageSizes.containsKey(url)) {
        HtmlImageSize htmlImageSize = htmlImageSizes.get(url);
        if (htmlImageSize == null) {
          htmlImageSize = new HtmlImageSize();
        }
        htmlImageSize.setWidth(width);
        htmlImageSize.setHeight(height);
      } else {
        HtmlImageSize htmlImageSize = new HtmlImageSize();
        htmlImageSize.setImageUrl(url);
        htmlImageSize.setWidth(width);
        htmlImageSize.setHeight(height);
        htmlImageSizes.put(url, htmlImageSize);
      }
    }
  }

  /**
   * For a REVOKED message with this id, removes every occurrence of the localized revoke-edit
   * string from its body text and persists the message.
   */
  public synchronized void revokeMessageText(Context context, int conversation_id, int message_id) {
    if (conversationMessages.containsKey(String.valueOf(conversation_id))) {
      List<ConversationMessage> conversationMessagesList = conversationMessages.get(String.valueOf(conversation_id));
      for (ConversationMessage conversationMessage : conversationMessagesList) {
        if (conversationMessage.getMessageMode() == ConversationMessage.Mode.REVOKED
          && conversationMessage.getMessage_id() == message_id) {
          String text = conversationMessage.getBody_text().replace(context.getString(R.string.mx_conversation_revoke_message_edit), "");
          conversationMessage.setBody_text(text);
          ChatDatabase.getInstance(context).updateMessage(conversationMessage);
        }
      }
    }
  }

  /**
   * Clears cached messages and views and the helper's show-all ids, then saves image sizes, which
   * stay in memory; texts, flags and count maps are left untouched.
   */
  public synchronized void clearAll() {
    conversationMessages.clear();
    clearAllScreenViews();
    clearCardBodyViews();
    RichMessageHelper.getInstance().clearShowAllMessageId();
    saveHtmlImageSizes();
  }

  public void clearAllScreenViews() {
    allScreenViews.clear();
  }

  public void clearCardBodyViews() {
    cardBodyViews.clear();
  }

  public synchronized void removeConversation(int conversation_id) {
    List<ConversationMessage> removedValue = conversationMessages.remove(String.valueOf(conversation_id));
    if (removedValue != null) {
      removedValue.isEmpty();
    }
  }

  /**
   * Matches only by local_id, so a message with an empty local_id reports false even if an equal
   * message is cached.
   */
  public synchronized boolean containsMessage(ConversationMessage message) {
    if (!conversationMessages.containsKey(String.valueOf(message.getConversation_id()))) {
      return false;
    }
    List<ConversationMessage> conversationMessageList = conversationMessages.get(String.valueOf(message.getConversation_id()));
    int pos = -1;
    if (!TextUtils.isEmpty(message.getLocal_id())) {
      for (int i = conversationMessageList.size() - 1; i >= 0; i--) {
        ConversationMessage temp = conversationMessageList.get(i);
        if (TextUtils.equals(temp.getLocal_id(), message.getLocal_id())) {
          pos = i;
          break;
        }
      }
    }
    if (pos == -1) {
      return false;
    } else
      return true;
  }

  public MXChatAllScreenView getAllScreenView(String key) {
    return allScreenViews.get(key);
  }

  public MXCardBodyView getCardBodyView(String key) {
    return cardBodyViews.get(key);
  }

  /**
   * Returns the live cached list, not a copy, so changes made by the caller alter the cache; null
   * when the conversation has no list.
   */
  public synchronized List<ConversationMessage> getMessages(int conversationId) {
    return conversationMessages.get(String.valueOf(conversationId));
  }

  /**
   * Returns the first message in list order with this id, or null.
   */
  public synchronized ConversationMessage getMessageById(int conversation_id, int message_id) {
    if (conversationMessages.containsKey(String.valueOf(conversation_id))) {
      List<ConversationMessage> conversationMessagesList = conversationMessages.get(String.valueOf(conversation_id));
      for (ConversationMessage tempMessage : conversationMessagesList) {
        if (message_id == tempMessage.getMessage_id())
          return tempMessage;
      }
    }
    return null;
  }

  public Map<String, Integer> getMentionCounts() {
    return mentionCounts;
  }

  public HtmlImageSize getHtmlImageSize(String url) {
    synchronized (MessageCache.class) {
      if (htmlImageSizes == null) {
        return null;
      }
      return htmlImageSizes.get(url);
    }
  }

  /**
   * Returns the id of the last message in list order, which is not necessarily the largest id; 0
   * when the conversation is absent or its list is empty.
   */
  public synchronized int getLastMessageId(int conversation_id) {
    List<ConversationMessage> conversationMessagesList = new ArrayList<ConversationMessage>();
    if (conversationMessages.containsKey(String.valueOf(conversation_id))) {
      conversationMessagesList = conversationMessages.get(String.valueOf(conversation_id));
    }

    if (conversationMessagesList == null || conversationMessagesList.size() <= 0) {
      return 0;
    } else
      return conversationMessagesList.get(conversationMessagesList.size() - 1).getMessage_id();
  }

  public Map<String, Integer> getUnreadCounts() {
    return unreadCounts;
  }

  /**
   * A missing flag reads as false; parseBoolean yields true only for "true", ignoring case.
   */
  public synchronized boolean getFlag(int key) {
    String value = flags.get(key);
    if (value == null) {
      return false;
    } else {
      return Boolean.parseBoolean(value);
    }
  }

  /**
   * When stored text exists and parses to a non-empty list, the whole map is replaced, discarding
   * any sizes put earlier; null elements are skipped and a repeated url keeps the last entry.
   */
  public void loadHtmlImageSizes() {
    synchronized (MessageCache.class) {

      String text = (String) KitCommonUtils.readObjectFromCache(HTML_IMAGE_SIZE_KEY);
      if (TextUtils.isEmpty(text)) {
        return;
      }
      List<HtmlImageSize> htmlImageSizeList = JSON.parseArray(text, HtmlImageSize.class);
      if (htmlImageSizeList == null || htmlImageSizeList.isEmpty()) {
        return;
      }

      // Capacity is twice the entry count, e.g. 10 sizes give an initial capacity of 20.
      htmlImageSizes = new HashMap<String, HtmlImageSize>(htmlImageSizeList.size() * 2);
      for (HtmlImageSize htmlImageSize : htmlImageSizeList) {
        if (htmlImageSize == null) {
          continue;
        }
        String url = htmlImageSize.getImageUrl();
        htmlImageSizes.put(url, htmlImageSize);
      }
    }
  }

  /**
   * Stored as "true" or "false", which getFlag parses back.
   */
  public synchronized void setFlag(int key, boolean value) {
    flags.put(key, String.valueOf(value));
  }


}
