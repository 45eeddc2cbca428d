/*
 * Models one chat message for both the fastjson wire format and local storage, holding server
 * fields, upload state and rendering flags on one serializable object. Several fields come in
 * pairs of a JSON string and a parsed form, and the convert methods move data between them:
 * uploadFiles and localAttach_json, shareLink and graph_json, articles_json into articleList, and
 * body_text into the plugin key, data and parent-view flag. getMessageMode reads the system,
 * placeholder, message_type, sender and plugin fields to choose a bubble layout, so
 * convertPluginInfo has to run first for a plugin message to reach ALONE_PLUGIN. Equality and
 * ordering look only at message_id, and merge copies server-side fields from another instance onto
 * this one.
 */
package com.welbefen.kit.internal.common.bean.im;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.AccountHolder;

/**
 * Serializable and Cloneable back Java serialization and the shallow clone below; Comparable
 * orders by message_id only, which agrees with equals.
 */
public class ConversationMessage implements Serializable, Comparable<ConversationMessage>, Cloneable {

  /**
   * Fixed serial version: changing it makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 5517557822113153868L;

  /**
   * Values of message_type; getMessageMode compares against them with equals, so a server value
   * that matches none of its branches falls through to the unknown bubble.
   */
  public static final String MESSAGE_TYPE_TEXT_MESSAGE = "text_message";
  public static final String MESSAGE_TYPE_NOTICE_MESSAGE = "notice_message";
  public static final String MESSAGE_TYPE_RICH_CONTENT_MESSAGE = "rich_content_message";
  public static final String MESSAGE_TYPE_IMAGE = "image";
  public static final String MESSAGE_TYPE_PLUGIN = "plugin_message";
  public static final String MESSAGE_TYPE_TOPIC = "interact_message";
  public static final String MESSAGE_TYPE_VIDEO = "video";
  public static final String MESSAGE_TYPE_FILE = "file";
  public static final String MESSAGE_TYPE_LINK = "link";
  public static final String MESSAGE_TYPE_SHARE_LINK = "share_link";
  public static final String MESSAGE_TYPE_NO_FILE = "no_file";
  public static final String MESSAGE_TYPE_AUDIO = "audio";
  public static final String MESSAGE_TYPE_TXT = "txt";
  public static final String MESSAGE_TYPE_DOC = "doc";
  public static final String MESSAGE_TYPE_XLS = "xls";
  public static final String MESSAGE_TYPE_ZIP = "zip";
  public static final String MESSAGE_TYPE_PPT = "ppt";
  public static final String MESSAGE_TYPE_PDF = "ppt";
  public static final String MESSAGE_TYPE_FOLDER = "folder";
  public static final String MESSAGE_TYPE_NOTIFICATION = "notification";
  public static final String MESSAGE_TYPE_REVOKED_MESSAGE = "revoked_message";
  public static final String MESSAGE_TYPE_SYSTEM_MESSAGE = "system_message";
  public static final String MESSAGE_TYPE_VOICE = "voice_file";
  public static final String MESSAGE_TYPE_UNKNOWN = "unknown";
  public static final String MESSAGE_TYPE_GRAPH = "graph_message";
  public static final String MESSAGE_TYPE_APP = "app_message";
  public static final String MESSAGE_TYPE_EMOJI = "emoji_message";
  public static final String MESSAGE_TYPE_CARD = "card_message";
  public static final String MESSAGE_TYPE_COMBINE_FORWARD = "forward_message";

  public static final String NOTIFICATION_PENDING_ACTION_INIT = "init";
  public static final String NOTIFICATION_PENDING_ACTION_APPROVED = "approved";
  public static final String NOTIFICATION_PENDING_ACTION_REJECTED = "rejected";

  /**
   * Values for the status field, which merge does not copy.
   */
  public static final int MESSAGE_STATUS_NORMAL = 0;
  public static final int MESSAGE_STATUS_DELETED = 4;

  /**
   * message类型在翻译成气泡布局时调用
   */
  public enum Mode {
    /**
     * Most layouts come as a RECEIVE and a SENDER (or SEND) pair, picked by whether sender_id
     * equals current_user_id; SYSTEM, REVOKED, NOTIFICATION, the two article modes, ALONE_PLUGIN
     * and the placeholder modes ignore the sender.
     */
    SYSTEM, REVOKED,
    ARTICLE_SINGLE, ARTICLE_MULTI,
    RECEIVE_TEXT, SENDER_TEXT,
    RECEIVE_VOICE, SENDER_VOICE,
    RECEIVE_IMAGE, SENDER_IMAGE,
    RECEIVE_VIDEO, SENDER_VIDEO,
    RECEIVE_SHARE_LINK, SENDER_SHARE_LINK,
    RECEIVE_FILE, SENDER_FILE,
    RECEIVE_PLUGIN, SENDER_PLUGIN, ALONE_PLUGIN,
    NOTIFICATION,
    PLACE_HOLDER, BIG_PLACE_HOLDER, FULL_SCREEN_PLACE_HOLDER,
    RECEIVE_NO_FILE, SENDER_NO_FILE,
    RECEIVE_COMBINE_FORWARD, SEND_COMBINE_FORWARD,
    RECEIVE_UNKNOW, SENDER_UNKNOW,
    RECEIVE_EMOJI, SEND_EMOJI,
    RECEIVE_CARD, SEND_CARD,
    RECEIVE_GRAPH, SENDER_GRAPH
  }

  // message sending state
  public static final int MESSAGE_STATE_NORMAL = 0;
  /**
   * Values stored in messageSendState.
   */
  public static final int MESSAGE_STATE_SENDING = 1;
  public static final int MESSAGE_STATE_FAIL = 2;

  /**
   * Starts as MESSAGE_STATE_NORMAL; merge leaves it untouched, so a message keeps its local
   * sending or failed state when server fields are merged in.
   */
  private int messageSendState = MESSAGE_STATE_NORMAL;

  public int getMessageSendState() {
    return messageSendState;
  }

  public void setMessageSendState(int messageSendState) {
    this.messageSendState = messageSendState;
  }

  // 新消息提示小图标
  private boolean isNewMessageIconShown = false;

  public boolean isNewMessageIconShown() {
    return isNewMessageIconShown;
  }

  public void setNewMessageIconShown(boolean isNewMessageIconShown) {
    this.isNewMessageIconShown = isNewMessageIconShown;
  }

  private String localSortId;
  private String local_id;
  private String title;
  private String description;
  private String type;
  private int version;
  private String content_type; //mime type
  private String web_url;
  private int network_id;
  private int id;
  private long created_time;
  private String message_type;
  private String url;
  private int status;
  private String message_info;
  private boolean unread;
  private String new_flag;
  private String system;
  private String localOriginal;
  private String localThumbnail;
  /**
   * JSON array of objects with a path and an optional name, written by convertUploadFilesJson and
   * read back by convertUploadFiles.
   */
  private String localAttach_json;
  /**
   * Local files to upload; rebuilt from localAttach_json by convertUploadFiles.
   */
  private List<UploadFile> uploadFiles;
  private ArrayList<String> attachIds;
  /**
   * -1 means no sequence number has been set yet; merge copies the incoming value.
   */
  private int seq = -1;
  private long file_upload_start_index;
  private boolean invalidate = false;


  /**
   * Only acts on plugin_message: parses body_text as a JSON object, stores its key and data, and
   * looks the key up among registered chat plugins to decide whether the plugin draws inside the
   * normal bubble. getMessageMode depends on the flag this sets.
   */
  public void convertPluginInfo() {

    if (MESSAGE_TYPE_PLUGIN.equals(this.message_type)) {
      JSONObject content = null;
      // A body that is not a JSON object is only printed, leaving pluginKey, pluginData and the
      // parent flag as they were.
      try {
        content = JSON.parseObject(this.body_text);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (content != null) {

        // Both values are read as strings, so a nested data object comes back as its JSON text.
        pluginKey = content.getString("key");
        pluginData = content.getString("data");

        // An empty key or one with no registered plugin leaves isPluginParentEnable at its current
        // value, true by default.
        if (pluginKey != null && !"".equals(pluginKey)) {
          MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginKey);
          if (plugin != null) {
            isPluginParentEnable = plugin.isParentViewEnable();
          }
        }

      }
    }
  }

  /**
   * Returns data.current_content from the body, e.g. a body of {"data":{"current_content":"hi"}}
   * gives "hi"; it returns null when the body is not a JSON object or either key is missing. The
   * body is parsed again on every call.
   */
  public String convertCurrentContent() {
    JSONObject content = null;
    try {
      content = JSON.parseObject(this.body_text);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (content != null) {
      String data = null;
      JSONObject result = content.getJSONObject("data");
      if (result != null && result.containsKey("current_content")) {
        data = result.getString("current_content");
      }
      return data;
    } else {
      return null;
    }
  }



  /**
   * Same lookup as convertCurrentContent but for data.content, so a body of
   * {"data":{"content":"v"}} gives "v" and anything else gives null.
   */
  public String getVideoSingleContent() {
    JSONObject content = null;
    try {
      content = JSON.parseObject(this.body_text);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (content != null) {
      String data = null;
      JSONObject result = content.getJSONObject("data");
      if (result != null && result.containsKey("content")) {
        data = result.getString("content");
      }
      return data;
    } else {
      return null;
    }

  }

  public String getWeb_url() {
    return web_url;
  }

  public void setWeb_url(String web_url) {
    this.web_url = web_url;
  }

  public int getNetwork_id() {
    return network_id;
  }

  public void setNetwork_id(int network_id) {
    this.network_id = network_id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public long getCreated_time() {
    return created_time;
  }

  public void setCreated_time(long created_time) {
    this.created_time = created_time;
  }

  public String getMessage_type() {
    return message_type;
  }

  public void setMessage_type(String message_type) {
    this.message_type = message_type;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getMessage_info() {
    return message_info;
  }

  public void setMessage_info(String message_info) {
    this.message_info = message_info;
  }

  public boolean isUnread() {
    return unread;
  }

  public void setUnread(boolean unread) {
    this.unread = unread;
  }

  public String getNew_flag() {
    return new_flag;
  }

  public void setNew_flag(String new_flag) {
    this.new_flag = new_flag;
  }

  public String getSystem() {
    return system;
  }

  public void setSystem(String system) {
    this.system = system;
  }

  public ArrayList<String> getAttachIds() {
    // Never returns null: a missing list is replaced by a fresh empty list that is not stored, so
    // adding to it does not change the message.
    return attachIds == null ? new ArrayList<String>() : attachIds;
  }

  public void setAttachIds(ArrayList<String> attachIds) {
    this.attachIds = attachIds;
  }

  private int account_id;
  /**
   * Receives the JSON key id through fastjson; equals, compareTo and convertArticleList all key on
   * this value.
   */
  @JSONField(name = "id")
  private int message_id;
  private int current_user_id;
  private int sender_id;
  private int conversation_id;
  /**
   * -999 is the initial value until one is set; merge copies it across.
   */
  private int direct_to_user_id = -999;
  private String created_at;
  private boolean original_image = false;
  private int file_id;
  private int original_file_id;
  private String icon;
  private String name;
  private boolean ignoreUnreadCount = false;
  private String download_url;
  private String preview;
  private String preview_url;
  private String open_preview_url;
  private String thumbnail_url;
  private String graph_id;
  /**
   * Holds the JSON key body; the plugin, content, video and emoji readers all parse it.
   */
  @JSONField(name = "body")
  private String body_text;
  private String app_url;
  private String owa_url;
  private int size;
  private int duration;


  /**
   * Read by getMessageMode for plugin and interact messages; only convertPluginInfo changes it,
   * and only for plugin_message, so interact messages keep true.
   */
  private boolean isPluginParentEnable = true;

  /**
   * getMessageMode checks isPlaceHolder, then isBigPlaceHolder, then isFullPlaceHolder, right
   * after the system flag and before message_type.
   */
  private boolean isBigPlaceHolder;
  private boolean isFullPlaceHolder;
  private boolean isPlaceHolder;
  private boolean isNeedTime;
  private boolean isPlaying;
  private long markReadTime;
  private boolean forward = false;

  public boolean isForward() {
    return forward;
  }

  public void setForward(boolean forward) {
    this.forward = forward;
  }

  // 私聊标识
  private String is_secret_chat;

  private boolean mIsPushMessage = false;

  /**
   * Excluded from fastjson in both directions, so it stays true after parsing; noNeedHandle is the
   * only way to clear it and nothing here sets it back.
   */
  @JSONField(deserialize = false, serialize = false)
  private boolean needHandle = true;

  // 消息提醒标记
  private boolean isPopUpFlag;


  // 此消息是否为截屏消息
  private boolean mIsScreenShot = false;


  /*****
   * article用
   *****/
  private String articles_json;
  /**
   * getMessageMode and isSingleArticle use this count, not the size of articleList, to pick the
   * single or multi layout.
   */
  private int article_count;
  /**
   * Built by convertArticleList; null until that runs with a non-empty articles_json.
   */
  private List<ConversationMessageArticle> articleList;


  // 此消息发送时候选人的人的id列表
  private String at_user_ids;

  public ConversationMessage() {
    super();
  }

  // 对于article来说此json为数组string
  public void convertArticleList() {
    // Builds a fresh articleList from articles_json, stamping each article with this message's
    // message_id and conversation_id. Every element must be a JSON object, and a malformed string
    // throws since nothing is caught; an empty or null string leaves the previous list in place.
    if (articles_json != null && !"".equals(articles_json)) {
      JSONArray array = JSON.parseArray(articles_json);
      articleList = new ArrayList<ConversationMessageArticle>();
      for (JSONObject jo : (Iterable<JSONObject>) (Iterable) array) {
        ConversationMessageArticle dto = new ConversationMessageArticle();
        // The converter's return value replaces dto, so the stamped ids go onto whatever object it
        // returns.
        dto = dto.convertFromJson(dto, jo);
        dto.setMessageID(message_id);
        dto.setConversationID(conversation_id);
        articleList.add(dto);
      }
    }
  }

  /**
   * Serialises uploadFiles into localAttach_json as an array of path and name objects, skipping
   * entries with no file and omitting empty names. It does nothing when file_id is positive, and
   * keeps the old JSON when no entry qualifies; e.g. two uploads, one without a file, produce a
   * one-element array.
   */
  public void convertUploadFilesJson() {

    if (this.file_id > 0) {
      return;
    }

    if (uploadFiles == null || uploadFiles.isEmpty()) {
      return;
    } else {
      JSONArray arr = new JSONArray();
      for (UploadFile uf : uploadFiles) {
        if (uf != null && uf.getFile() != null) {
          JSONObject json = new JSONObject();
          // Absolute path, so convertUploadFiles can rebuild the File without depending on a
          // working directory.
          json.put("path", uf.getFile().getAbsolutePath());
          if (uf.getFileName() != null && !"".equals(uf.getFileName())) {
            json.put("name", uf.getFileName());
          }
          arr.add(json);
        }
      }
      if (!arr.isEmpty()) {
        localAttach_json = arr.toJSONString();
      }
    }
  }

  /**
   * Inverse of convertUploadFilesJson: rebuilds uploadFiles from localAttach_json. Skipped when
   * file_id is positive or the JSON is empty, in which case uploadFiles keeps its value. Entries
   * without a path are dropped, and any exception is printed, which can leave a partly filled list
   * if it happens inside the loop.
   */
  public void convertUploadFiles() {
    try {
      if (this.file_id > 0) {
        return;
      }

      if (localAttach_json == null || "".equals(localAttach_json)) {
        return;
      }

      JSONArray array = JSON.parseArray(localAttach_json);
      // Replaced before the loop, so an array with no usable paths yields an empty list rather
      // than the old one.
      uploadFiles = new ArrayList<UploadFile>();
      for (JSONObject object : (Iterable<JSONObject>) (Iterable) array) {
        UploadFile uf = null;
        String path = object.getString("path");
        if (path == null || "".equals(path)) {
          uf = null;
        } else {
          uf = new UploadFile(new File(path));
          String name = object.getString("name");
          if (name != null && !"".equals(name)) {
            uf.setFileName(name);
          }
        }
        if (uf != null) {
          uploadFiles.add(uf);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 处理分享link的graph，graph的json信息存放到相应字段
   */
  public void convertShareGraphJson() {
    // Serialises the whole shareLink; a null shareLink leaves graph_json unchanged.
    if (this.shareLink != null) {
      this.graph_json = JSON.toJSONString(this.shareLink);
    }
  }

  /**
   * 处理分享link的graph，graph的json信息存放到相应字段；sso跳转链接先取出其中的目标url
   */
  public void convertShareGraphJsonTrimSSO() {
    // When the link url contains sso_redirect and url=, the text after the first url= is taken,
    // stored still encoded in this message's own url field, then decoded into the share link, e.g.
    // a tail a%2Fb becomes a/b. If decoding fails the share link keeps the full redirect address.
    // graph_json is rewritten either way.
    if (this.shareLink != null) {
      if(!TextUtils.isEmpty(shareLink.getUrl())
              && shareLink.getUrl().contains("sso_redirect")
              && shareLink.getUrl().contains("url=")){
        // split treats url= as a regex; index 1 is the text after the first match up to any later
        // match, so parameters following an & stay attached.
        String[] splited = shareLink.getUrl().split("url=");
        if(splited.length > 1){
          url = splited[1];
          try {
            this.shareLink.setUrl(URLDecoder.decode(url, "UTF-8"));
          } catch (UnsupportedEncodingException e) {
            MXLog.log("mxdebug", "[convertShareGraphJsonTrimSSO]  UnsupportedEncodingException:{}",e);
          }
        }
      }
      this.graph_json = JSON.toJSONString(this.shareLink);
    }
  }

  /**
   * Rebuilds shareLink from graph_json, always as a new object, reading seven keys, where an
   * absent key gives null. Malformed JSON is not caught, and an empty graph_json leaves shareLink
   * as it was.
   */
  public void convertShareGraph() {
    if (this.graph_json != null && !"".equals(this.graph_json)) {
      JSONObject object = JSON.parseObject(this.graph_json);
      shareLink = new ShareLink();
      shareLink.setTitle(object.getString("title"));
      shareLink.setDesc(object.getString("desc"));
      shareLink.setThumbnail(object.getString("thumbnail"));
      shareLink.setUrl(object.getString("url"));
      shareLink.setAppUrl(object.getString("appUrl"));
      shareLink.setSource_id(object.getString("source_id"));
      shareLink.setSource_type(object.getString("source_type"));
    }
  }

  /**
   * 从消息体的data中取出original_msg_id
   *
   * @return 未取到时为0
   */
  public int convertOriginalMessageId(JSONObject body) {
    int originMsgId = 0;
    try {
      // A null body throws here and is caught, so the method returns 0; a value that cannot be
      // read as an int is caught the same way.
      JSONObject dataObject = body.getJSONObject("data");
      if (dataObject != null && dataObject.containsKey("original_msg_id")) {
        MXLog.log("mxmessage", "[ConversationMessage][convertOriginalMessageId] data result {}", dataObject.toString());
        originMsgId = dataObject.getIntValue("original_msg_id");
      }
    } catch (Exception e) {
      MXLog.log("mxmessage", "[ConversationMessage][convertOriginalMessageId] data error {} ", e);
    }
    return originMsgId;
  }

  /**
   * Same as convertOriginalMessageId but for data.original_msg_sender_id, returning 0 when the
   * body, data or key is missing or the value cannot be read as an int.
   */
  public int convertOriginalSenderId(JSONObject body) {
    int originMsgSenderId = 0;
    try {
      JSONObject dataObject = body.getJSONObject("data");
      if (dataObject != null && dataObject.containsKey("original_msg_sender_id")) {
        MXLog.log("mxmessage", "[ConversationMessage][convertOriginalSenderId] data result {}", dataObject.toString());
        originMsgSenderId = dataObject.getIntValue("original_msg_sender_id");
      }
    } catch (Exception e) {
      MXLog.log("mxmessage", "[ConversationMessage][convertOriginalSenderId] data error {} ", e);
    }
    return originMsgSenderId;
  }

  /**
   * Two messages are equal when their message_id values match, whatever else differs, in line with
   * compareTo returning 0.
   */
  public boolean equals(Object obj) {
    if (obj instanceof ConversationMessage) {
      return ((ConversationMessage) obj).getMessage_id() == message_id;
    }
    return false;
  }

  public int getAccount_id() {
    return account_id;
  }

  public void setAccount_id(int account_id) {
    this.account_id = account_id;
  }

  public String getApp_url() {
    return app_url;
  }

  public void setApp_url(String app_url) {
    this.app_url = app_url;
  }


  public String getArticles_json() {
    return articles_json;
  }



  public int getArticle_count() {
    return article_count;
  }

  public void setArticle_count(int article_count) {
    this.article_count = article_count;
  }

  public void setArticles_json(String articles_json) {
    this.articles_json = articles_json;
  }

  public String getBody_text() {
    return body_text;
  }

  public String getCardJson() {
    return cardJson;
  }

  public void setCardJson(String cardJson) {
    this.cardJson = cardJson;
  }

  /**
   * Delegates parsing of body_text on every call; the result is not kept on the message.
   */
  public WrappedEmoji getWrappedEmoji() {
    return AccountHolder.parseEmoji(body_text);
  }

  public String getContent_type() {
    return content_type;
  }

  public void setContent_type(String content_type) {
    this.content_type = content_type;
  }

  public int getConversation_id() {
    return conversation_id;
  }

  public void setConversation_id(int conversation_id) {
    this.conversation_id = conversation_id;
  }

  public String getCreated_at() {
    return created_at;
  }

  public void setCreated_at(String created_at) {
    this.created_at = created_at;
  }

  public int getCurrent_user_id() {
    return current_user_id;
  }

  public void setCurrent_user_id(int current_user_id) {
    this.current_user_id = current_user_id;
  }

  public int getDirect_to_user_id() {
    return direct_to_user_id;
  }

  public void setDirect_to_user_id(int direct_to_user_id) {
    this.direct_to_user_id = direct_to_user_id;
  }


  public String getDownload_url() {
    return download_url;
  }

  /**
   * Also derives adaptUrl by replacing every occurrence of original with thumbnail, e.g.
   * .../original/42 becomes .../thumbnail/42; a null argument clears download_url but leaves
   * adaptUrl as before.
   */
  public void setDownload_url(String download_url) {
    this.download_url = download_url;
    if (download_url != null) {
      this.adaptUrl = download_url.replace("original", "thumbnail");
    }
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public int getFile_id() {
    return file_id;
  }

  public void setFile_id(int file_id) {
    this.file_id = file_id;
  }

  public long getFile_upload_start_index() {
    return file_upload_start_index;
  }

  public void setFile_upload_start_index(long file_upload_start_index) {
    this.file_upload_start_index = file_upload_start_index;
  }


  public String getGraph_id() {
    return graph_id;
  }

  public void setGraph_id(String graph_id) {
    this.graph_id = graph_id;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getIs_secret_chat() {
    return is_secret_chat;
  }

  /**
   * true only when is_secret_chat is "true", ignoring case; null or any other text gives false.
   */
  public boolean isSecretChat() {
    return Boolean.parseBoolean(is_secret_chat);
  }

  public void setIs_secret_chat(String is_secret_chat) {
    this.is_secret_chat = is_secret_chat;
  }

  public int getMessage_id() {
    return message_id;
  }

  public void setMessage_id(int message_id) {
    this.message_id = message_id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getOpen_preview_url() {
    return open_preview_url;
  }

  public void setOpen_preview_url(String open_preview_url) {
    this.open_preview_url = open_preview_url;
  }

  public String getThumbnail_url() {
    return thumbnail_url;
  }

  public void setThumbnail_url(String thumbnail_url) {
    this.thumbnail_url = thumbnail_url;
  }

  public String getPreview() {
    return preview;
  }

  public void setPreview(String preview) {
    this.preview = preview;
  }

  public String getPreview_url() {
    return preview_url;
  }

  public void setPreview_url(String preview_url) {
    this.preview_url = preview_url;
  }

  public int getSender_id() {
    return sender_id;
  }

  public void setSender_id(int sender_id) {
    this.sender_id = sender_id;
  }

  /**
   * Same string-to-boolean rule as isSecretChat, applied to system; getMessageMode tests it before
   * anything else.
   */
  public boolean isSystem() {
    return Boolean.parseBoolean(system);
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public List<UploadFile> getUploadFiles() {
    return uploadFiles;
  }

  public void setUploadFiles(List<UploadFile> uploadFiles) {
    this.uploadFiles = uploadFiles;
  }

  public String getGraph_json() {
    return graph_json;
  }

  public void setGraph_json(String graph_json) {
    this.graph_json = graph_json;
  }

  public String getGraph_type() {
    return graph_type;
  }

  public void setGraph_type(String graph_type) {
    this.graph_type = graph_type;
  }

  public String getLocalAttach_json() {
    return localAttach_json;
  }

  public void setLocalAttach_json(String localAttach_json) {
    this.localAttach_json = localAttach_json;
  }

  public String getReplyToMsgJson() {
    return replyToMsgJson;
  }

  public void setReplyToMsgJson(String replyToMsgJson) {
    this.replyToMsgJson = replyToMsgJson;
  }

  public int getReplyToMsgId() {
    return replyToMsgId;
  }

  public void setReplyToMsgId(int replyToMsgId) {
    this.replyToMsgId = replyToMsgId;
  }

  /**
   * JSON form of shareLink, written by convertShareGraphJson and convertShareGraphJsonTrimSSO and
   * read by convertShareGraph.
   */
  private String graph_json;
  private String graph_type;
  private String replyToMsgJson;
  private String fullReplyMsgJson;
  private int replyToMsgId;
  private boolean quick_reply_loading;

  public String getFullReplyMsgJson() {
    return fullReplyMsgJson;
  }

  public void setFullReplyMsgJson(String fullReplyMsgJson) {
    this.fullReplyMsgJson = fullReplyMsgJson;
  }

  public boolean isQuick_reply_loading() {
    return quick_reply_loading;
  }

  public void setQuick_reply_loading(boolean quick_reply_loading) {
    this.quick_reply_loading = quick_reply_loading;
  }

  public boolean isInvalidate() {
    return invalidate;
  }

  public void setInvalidate(boolean invalidate) {
    this.invalidate = invalidate;
  }


  public String getInvalid_time() {
    return invalid_time;
  }

  public void setInvalid_time(String invalid_time) {
    this.invalid_time = invalid_time;
  }

  public String getOwa_url() {
    return owa_url;
  }

  public void setOwa_url(String owa_url) {
    this.owa_url = owa_url;
  }

  public boolean isOriginal_image() {
    return original_image;
  }

  public void setOriginal_image(boolean original_image) {
    this.original_image = original_image;
  }

  public String getLocalOriginal() {
    return localOriginal;
  }

  public void setLocalOriginal(String localOriginal) {
    if (TextUtils.isEmpty(localOriginal)
            || Objects.equals(localOriginal, this.localOriginal)) {
      return;
    }
    if (localOriginal.startsWith("file://")) {
      this.localOriginal = localOriginal;
    } else {
      this.localOriginal = "file://" + localOriginal;
    }
  }

  public String getLocalThumbnail() {
    return localThumbnail;
  }

  /**
   * Same rules as setLocalOriginal, applied to the thumbnail path.
   */
  public void setLocalThumbnail(String localThumbnail) {
    if (TextUtils.isEmpty(localThumbnail)
            || Objects.equals(localThumbnail, this.localThumbnail)) {
      return;
    }
    if (localThumbnail.startsWith("file://")) {
      this.localThumbnail = localThumbnail;
    } else {
      this.localThumbnail = "file://" + localThumbnail;
    }
  }

  public boolean isNeedHandle() {
    return needHandle;
  }

  public void noNeedHandle() {
    this.needHandle = false;
  }

  public boolean isPushMessage() {
    return mIsPushMessage;
  }

  public void setPushMessage(boolean b) {
    this.mIsPushMessage = b;
  }

  /**
   * Copies identity, type, file, url, read and sequence fields from message onto this instance and
   * returns this for chaining; message must not be null. body_text, title, status, local paths,
   * upload data, send state, articles, graph_json and shareLink are not copied. Going through
   * setDownload_url also refreshes adaptUrl when the incoming url is non-null.
   */
  public ConversationMessage merge(ConversationMessage message) {

    setPushMessage(message.isPushMessage());
    setNetwork_id(message.getNetwork_id());
    setMessage_id(message.getMessage_id());
    setConversation_id(message.getConversation_id());
    setCurrent_user_id(message.getCurrent_user_id());
    setType(message.getType());
    setCreated_at(message.getCreated_at());
    setOriginal_image(message.isOriginal_image());
    setSender_id(message.getSender_id());
    setMessage_type(message.getMessage_type());
    setContent_type(message.getContent_type());
    setFile_id(message.getFile_id());
    setOwa_url(message.getOwa_url());
    setIcon(message.getIcon());
    setName(message.getName());
    setSize(message.getSize());
    setDuration(message.getDuration());
    setDownload_url(message.getDownload_url());
    setPreview(message.getPreview());
    setPreview_url(message.getPreview_url());
    setOpen_preview_url(message.getOpen_preview_url());
    setSystem(message.getSystem());
    setDirect_to_user_id(message.getDirect_to_user_id());
    setGraph_id(message.getGraph_id());
    setMarkReadTime(message.getMarkReadTime());
    setIs_secret_chat(message.getIs_secret_chat());
    setLocal_id(message.getLocal_id());
    setGroupMessageAllRead(message.isGroupMessageAllRead());
    setSeq(message.getSeq());
    setUnread(message.isUnread());
    setResolution(message.getResolution());

    return this;
  }

  public void setBody_text(String body_text) {
    this.body_text = body_text;
  }



  /**
   * @return the at_user_ids
   */
  public String getAt_user_ids() {
    return at_user_ids;
  }

  /**
   * @param at_user_ids the at_user_ids to set
   */
  public void setAt_user_ids(String at_user_ids) {
    this.at_user_ids = at_user_ids;
  }

  /**
   * Reads new_flag with the same rule as isSecretChat: only "true", in any case, counts.
   */
  public boolean isNewVoiceMessage() {
    return Boolean.parseBoolean(new_flag);
  }

  public int getOriginal_file_id() {
    return original_file_id;
  }

  public void setOriginal_file_id(int original_file_id) {
    this.original_file_id = original_file_id;
  }


  public String getLocal_id() {
    return local_id;
  }

  public void setLocal_id(String local_id) {
    this.local_id = local_id;
  }

  public long getMarkReadTime() {
    return markReadTime;
  }

  public void setMarkReadTime(long markReadTime) {
    this.markReadTime = markReadTime;
  }

  /**
   * Only setDownload_url writes this value; it has no setter of its own.
   */
  public String getAdaptUrl() {
    return adaptUrl;
  }

  /**
   * 是否是群消息已读的消息
   */
  private boolean groupMessageAllRead = false;

  private boolean isSomeoneAtMe = false;

  public boolean isSomeoneAtMe() {
    return isSomeoneAtMe;
  }

  public void setSomeoneAtMe(boolean someoneAtMe) {
    isSomeoneAtMe = someoneAtMe;
  }

  public boolean isGroupMessageAllRead() {
    return groupMessageAllRead;
  }

  public void setGroupMessageAllRead(boolean groupMessageAllRead) {
    this.groupMessageAllRead = groupMessageAllRead;
  }

  public boolean isIgnoreUnreadCount() {
    return ignoreUnreadCount;
  }

  public void setIgnoreUnreadCount(boolean ignoreUnreadCount) {
    this.ignoreUnreadCount = ignoreUnreadCount;
  }

  public String getPopup_pic_url() {
    return popup_pic_url;
  }

  public void setPopup_pic_url(String popup_pic_url) {
    this.popup_pic_url = popup_pic_url;
  }

  /**
   * Shallow copy from Object.clone: lists, shareLink, messageGraph and other object fields are
   * shared with the original, so changes to them show in both. Returns null if the clone call
   * throws.
   */
  @Override
  public ConversationMessage clone() {
    ConversationMessage cloneObj = null;
    try {
      cloneObj = (ConversationMessage) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return cloneObj;
  }

  // 按message_id升序排列
  @Override
  public int compareTo(@NonNull ConversationMessage message) {
    // Ascending by message_id, e.g. this 5 against 9 gives -1. Comparing rather than subtracting
    // avoids int overflow for far-apart ids; a null argument counts as equal.
    if (message == null) {
      return 0;
    }
    if (message.getMessage_id() > getMessage_id()) {
      return -1;
    }
    if (message.getMessage_id() == getMessage_id()) {
      return 0;
    }
    return 1;
  }

  public String getEmojiUuid() {
    return emojiUuid;
  }

  public void setEmojiUuid(String emojiUuid) {
    this.emojiUuid = emojiUuid;
  }

  private String emojiUuid;

  private String contentHeight;

  public String getContentHeight() {
    return contentHeight;
  }

  public void setContentHeight(String contentHeight) {
    this.contentHeight = contentHeight;
  }

  public String getPluginKey() {
    return pluginKey;
  }

  public String getPluginData() {
    return pluginData;
  }

  /**
   * Set only by convertPluginInfo from the body's key and data.
   */
  private String pluginKey, pluginData;

  // download_url 对应的缩略图地址
  private String adaptUrl;

  /**
   * Copied by merge along with the other server fields.
   */
  private String resolution;

  private String popup_pic_url;

  public boolean isPopUpFlag() {
    return isPopUpFlag;
  }

  public void setIsPopUpFlag(boolean flag) {
    this.isPopUpFlag = flag;
  }

  public boolean isNeedTime() {
    return isNeedTime;
  }

  public void setNeedTime(boolean needTime) {
    isNeedTime = needTime;
  }

  public String getLocalSortId() {
    return localSortId;
  }

  public void setLocalSortId(String localSortId) {
    this.localSortId = localSortId;
  }

  public void setBigPlaceHolder(boolean bigPlaceHolder) {
    this.isBigPlaceHolder = bigPlaceHolder;
  }

  public void setFullPlaceHolder(boolean fullPlaceHolder) {
    this.isFullPlaceHolder = fullPlaceHolder;
  }

  public void setPlaceHolder(boolean placeHolder) {
    this.isPlaceHolder = placeHolder;
  }

  public String getResolution() {
    return resolution;
  }

  public void setResolution(String resolution) {
    this.resolution = resolution;
  }

  public boolean isPlaying() {
    return isPlaying;
  }

  public void setPlaying(boolean playing) {
    isPlaying = playing;
  }

  public void setScreenShot(boolean is) {
    this.mIsScreenShot = is;
  }

  /**
   * Same count test that getMessageMode uses to choose ARTICLE_SINGLE.
   */
  public boolean isSingleArticle() {
    return this.article_count == 1;
  }

  public boolean isImage() {
    return this.message_type != null && MESSAGE_TYPE_IMAGE.equals(this.message_type);
  }

  public List<ConversationMessageArticle> getArticleList() {
    return articleList;
  }

  /**
   * Chooses the bubble layout. Precedence: the system flag, then the three placeholder flags, then
   * message_type; within a type the sender comparison picks the SENDER or RECEIVE variant, e.g. an
   * image with sender_id 7 and current_user_id 7 gives SENDER_IMAGE.
   */
  public Mode getMessageMode() {
    if (Boolean.parseBoolean(system)) {
      return Mode.SYSTEM;

    } else if (isPlaceHolder) {
      return Mode.PLACE_HOLDER;
    } else if (isBigPlaceHolder) {
      return Mode.BIG_PLACE_HOLDER;
    } else if (isFullPlaceHolder) {
      return Mode.FULL_SCREEN_PLACE_HOLDER;
    } else if (MESSAGE_TYPE_TEXT_MESSAGE.equals(this.message_type)
        || MESSAGE_TYPE_NOTICE_MESSAGE.equals(this.message_type)) {
      // Text and notice messages share the text bubble.
      return this.sender_id == this.current_user_id ? Mode.SENDER_TEXT : Mode.RECEIVE_TEXT;
    } else if (MESSAGE_TYPE_VOICE.equals(this.message_type)) {
      return this.sender_id == this.current_user_id ? Mode.SENDER_VOICE : Mode.RECEIVE_VOICE;
    } else if (MESSAGE_TYPE_RICH_CONTENT_MESSAGE.equals(this.message_type)) {
      // Articles have no direction: only article_count decides, and a count of 0 also gives
      // ARTICLE_MULTI.
      return this.article_count == 1 ? Mode.ARTICLE_SINGLE : Mode.ARTICLE_MULTI;
    } else if (MESSAGE_TYPE_IMAGE.equals(this.message_type)) {
      return this.sender_id == this.current_user_id ? Mode.SENDER_IMAGE : Mode.RECEIVE_IMAGE;
    } else if (MESSAGE_TYPE_VIDEO.equals(this.message_type)) {
      return this.sender_id == this.current_user_id ? Mode.SENDER_VIDEO : Mode.RECEIVE_VIDEO;
    } else if (MESSAGE_TYPE_SHARE_LINK.equals(this.message_type)) {
      return this.sender_id == this.current_user_id ? Mode.SENDER_SHARE_LINK : Mode.RECEIVE_SHARE_LINK;
    } else if (MESSAGE_TYPE_PLUGIN.equals(this.message_type)) {
      // With the parent view disabled the plugin renders alone whoever sent it; the flag is only
      // accurate after convertPluginInfo has run.
      if (isPluginParentEnable) {
        return this.sender_id == this.current_user_id ? Mode.SENDER_PLUGIN : Mode.RECEIVE_PLUGIN;
      } else {
        return Mode.ALONE_PLUGIN;
      }

    } else if (MESSAGE_TYPE_TOPIC.equals(this.message_type)) {
      // Interact messages reuse the plugin bubbles.
      if (isPluginParentEnable) {
        return this.sender_id == this.current_user_id ? Mode.SENDER_PLUGIN : Mode.RECEIVE_PLUGIN;
      } else {
        return Mode.ALONE_PLUGIN;
      }
    }

    else if (MESSAGE_TYPE_NOTIFICATION.equals(this.message_type)) {
      return Mode.NOTIFICATION;
    } else if (MESSAGE_TYPE_REVOKED_MESSAGE.equals(this.message_type)) {
      return Mode.REVOKED;
    } else if (MESSAGE_TYPE_NO_FILE.equals(this.message_type)) {
      return this.sender_id == this.current_user_id ? Mode.SENDER_NO_FILE : Mode.RECEIVE_NO_FILE;
    } else if (MESSAGE_TYPE_COMBINE_FORWARD.equals(this.message_type)) {
      return this.sender_id == this.current_user_id ? Mode.SEND_COMBINE_FORWARD : Mode.RECEIVE_COMBINE_FORWARD;
    } else if (MESSAGE_TYPE_FILE.equals(this.message_type) || MESSAGE_TYPE_AUDIO.equals(this.message_type)
        || MESSAGE_TYPE_TXT.equals(this.message_type) || MESSAGE_TYPE_DOC.equals(this.message_type)
        || MESSAGE_TYPE_XLS.equals(this.message_type) || MESSAGE_TYPE_ZIP.equals(this.message_type)
        || MESSAGE_TYPE_PPT.equals(this.message_type) || MESSAGE_TYPE_UNKNOWN.equals(this.message_type)) {
      // audio falls in this file group, while voice_file was matched earlier for the voice bubble;
      // unknown is also shown as a file.
      return this.sender_id == this.current_user_id ? Mode.SENDER_FILE : Mode.RECEIVE_FILE;
    } else if (MESSAGE_TYPE_EMOJI.equals(this.message_type)) {
      return this.sender_id == this.current_user_id ? Mode.SEND_EMOJI : Mode.RECEIVE_EMOJI;
    } else if (MESSAGE_TYPE_CARD.equals(this.message_type)) {
      return this.sender_id == this.current_user_id ? Mode.SEND_CARD : Mode.RECEIVE_CARD;
    } else if (MESSAGE_TYPE_GRAPH.equals(this.message_type)) {
      return this.sender_id == this.current_user_id ? Mode.SENDER_GRAPH : Mode.RECEIVE_GRAPH;
    } else {
      // Anything else, including a null type or values such as link, folder or app_message, gets
      // the unknown bubble.
      return this.sender_id == this.current_user_id ? Mode.SENDER_UNKNOW : Mode.RECEIVE_UNKNOW;
    }
  }

  private String graphMessageJson;

  private MXChatMessageGraph messageGraph;

  public String getGraphMessageJson() {
    return graphMessageJson;
  }

  public void setGraphMessageJson(String graphMessageJson) {
    this.graphMessageJson = graphMessageJson;
  }

  /**
   * Parses graphMessageJson once through MXChatMessageGraphRuby.mergeToGraph and caches the
   * result. setGraphMessageJson does not clear the cache, so a later change to the JSON is ignored
   * until setMessageGraph replaces it; a null parse result leaves the cache empty and the next
   * call parses again.
   */
  public MXChatMessageGraph getMessageGraph() {
    if (messageGraph != null) {
      return messageGraph;
    }
    MXChatMessageGraphRuby graphRuby = JSON.parseObject(graphMessageJson, MXChatMessageGraphRuby.class);
    if (graphRuby != null) {
      messageGraph = graphRuby.mergeToGraph();
    }
    return messageGraph;
  }

  public void setMessageGraph(MXChatMessageGraph messageGraph) {
    this.messageGraph = messageGraph;
  }

  /**
   * ConversationMessage内拼接字段{@code  ConversationMessageInfo}，其中message_replies即为被回复的message
   */
  public List<MessageRepliesInfo> getMessageRepliesInfoList() {
    // Parses message_info on every call and returns its message replies, or null when parsing
    // yields no object.
    List<MessageRepliesInfo> repliesInfoList = null;
    ConversationMessageInfo ruby = JSON.parseObject(this.message_info, ConversationMessageInfo.class);
    if (ruby != null) {
      repliesInfoList = ruby.getMessageReplies();
    }
    return repliesInfoList;
  }

  public int getSeq() {
    return seq;
  }

  public void setSeq(int seq) {
    this.seq = seq;
  }

  private String cardJson;

  public ShareLink getShareLink() {
    return shareLink;
  }

  public void setShareLink(ShareLink shareLink) {
    this.shareLink = shareLink;
  }

  /**
   * Kept in step with graph_json by the convertShareGraph methods.
   */
  private ShareLink shareLink;

  /**
   * 引用的消息id
   */
  @Deprecated
  private int replyQuoteMessageId;

  public int getReplyQuoteMessageId() {
    return replyQuoteMessageId;
  }

  public void setReplyQuoteMessageId(int replyQuoteMessageId) {
    this.replyQuoteMessageId = replyQuoteMessageId;
  }

  /**
   * 语音转文字状态
   */
  private int voiceConvertState = 0;

  public int getVoiceConvertState() {
    return voiceConvertState;
  }

  public void setVoiceConvertState(int voiceConvertState) {
    this.voiceConvertState = voiceConvertState;
  }

  /**
   * 语音转文字的内容
   */
  private String voice_convert_words;

  public String getVoiceConvertWords() {
    return voice_convert_words;
  }

  public void setVoiceConvertWords(String voice_convert_words) {
    this.voice_convert_words = voice_convert_words;
  }

  private String invalid_time;
}
