/*
 * Holds the fields of an article message and fills them from a fastjson JSONObject in
 * convertFromJson. That method writes into the object passed as its argument, not into this, and
 * returns that same argument. Some keys are copied only when they are present, so a reused object
 * keeps its earlier values for them. Other keys are always assigned and become null or false when
 * absent. A nested notify_info object becomes a NotifyInfo, with an optional MainMessageInfo and
 * reply type, and isConversationTopic checks targetType against a constant.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * This is the article bean, detect article message body Json keys
 */
public class ConversationMessageArticle {
    private String title;
    private String description;
    private String pic_url;
    private String url;
    private String app_url;
    private String action;
    private String action_label;
    /**
     * Filled from the key secret through getBooleanValue, which gives false when the key is
     * missing.
     */
    private boolean isSecret;
    /**
     * convertFromJson never sets messageID or conversationID, so they stay 0 until a caller uses
     * their setters.
     */
    private int messageID;
    private int conversationID;
    private boolean readed;
    private String targetType;
    private boolean enable_readed_status;
    private static final String CONV_INTERACT_MESSAGE = "conv_interact_message";
    private NotifyInfo notifyInfo;
    private LinkOpenDevicesParams openDevicesParams;

    /**
     * Both arguments are dereferenced without checks, so both must be non-null. The receiver's own
     * fields are not touched unless the same object is passed as the first argument.
     */
    public ConversationMessageArticle convertFromJson(ConversationMessageArticle conversationMessageArticle, JSONObject jsonObject) {
        conversationMessageArticle.setTitle(jsonObject.getString("title"));
        conversationMessageArticle.setDescription(jsonObject.getString("description"));
        if (!"http://".equals(jsonObject.getString("pic_url"))) {
            conversationMessageArticle.setPic_url(jsonObject.getString("pic_url"));
        }
        // targetType changes only when target_type is present, so a reused object keeps its old
        // target type otherwise.
        if (jsonObject.containsKey("target_type"))
            conversationMessageArticle.setTargetType(jsonObject.getString("target_type"));
        // url, app_url, action_label and action are always assigned, so an absent key clears them
        // to null.
        conversationMessageArticle.setUrl(jsonObject.getString("url"));
        conversationMessageArticle.setApp_url(jsonObject.getString("app_url"));
        conversationMessageArticle.setSecret(jsonObject.getBooleanValue("secret"));
        conversationMessageArticle.setAction_label(jsonObject.getString("action_label"));
        conversationMessageArticle.setAction(jsonObject.getString("action"));
        // The read flags are assigned only when their keys exist, so absent keys leave the earlier
        // values in place.
        if (jsonObject.containsKey("enable_readed_status"))
            conversationMessageArticle.setEnable_readed_status(jsonObject.getBoolean("enable_readed_status"));
        if (jsonObject.containsKey("readed"))
            conversationMessageArticle.setReaded(jsonObject.getBoolean("readed"));
        if (jsonObject.containsKey("notify_info")) {
            JSONObject notifyInfoJson = jsonObject.getJSONObject("notify_info");
            // A NotifyInfo is built only when notify_info is an object with a non-null actor_id.
            // Otherwise the existing notifyInfo is left as it was.
            if (notifyInfoJson != null && notifyInfoJson.getString("actor_id") != null) {
                NotifyInfo notifyInfo = new NotifyInfo();
                notifyInfo.setActorId(notifyInfoJson.getString("actor_id"));
                notifyInfo.setActorName(notifyInfoJson.getString("actor_name"));
                notifyInfo.setActorPhotoUrl(notifyInfoJson.getString("actor_photo_url"));
                notifyInfo.setGroupId(notifyInfoJson.getString("group_id"));
                notifyInfo.setGroupName(notifyInfoJson.getString("group_name"));
                notifyInfo.setMessageContent(notifyInfoJson.getString("message_content"));
                // main_message_info is optional. When it is absent, no MainMessageInfo is
                // attached.
                JSONObject mainMessageInfoJson = notifyInfoJson.getJSONObject("main_message_info");
                if (mainMessageInfoJson != null) {
                    NotifyInfo.MainMessageInfo mainMessageInfo = new NotifyInfo.MainMessageInfo();
                    mainMessageInfo.setMainMessageContent(mainMessageInfoJson.getString("main_message_content"));
                    mainMessageInfo.setType(mainMessageInfoJson.getString("type"));
                    mainMessageInfo.setThumbnailUrl(mainMessageInfoJson.getString("thumbnail_url"));
                    notifyInfo.setMainMessageInfo(mainMessageInfo);
                }
                // type and the top-level main_message_content are copied only when present. A new
                // NotifyInfo is built each time, so absent keys leave these fields at their
                // defaults.
                if (notifyInfoJson.containsKey("type")) {
                    notifyInfo.setType(notifyInfoJson.getString("type"));
                }
                if (notifyInfoJson.containsKey("main_message_content")) {
                    notifyInfo.setMainMessageContent(notifyInfoJson.getString("main_message_content"));
                }
                if (notifyInfoJson.containsKey("reply_message_info")) {
                    JSONObject replyMessageInfoJson = notifyInfoJson.getJSONObject("reply_message_info");
                    // Only the type of the nested reply_message_info is kept, stored as the reply
                    // type.
                    if (replyMessageInfoJson.containsKey("type")) {
                        notifyInfo.setReplyType(replyMessageInfoJson.getString("type"));
                    }
                }
                // thumbnail_url is assigned unconditionally, so it is null when the key is
                // missing.
                notifyInfo.setThumbnailUrl(notifyInfoJson.getString("thumbnail_url"));
                conversationMessageArticle.setNotifyInfo(notifyInfo);
            }
        }
        // Like the fields above, this assigns to the argument. The object is turned back into
        // text and parsed again to map it onto LinkOpenDevicesParams. A missing key clears the
        // field to null.
        if(jsonObject.containsKey("device_parameters")){
            conversationMessageArticle.setOpenDevicesParams(JSON.parseObject(jsonObject.getJSONObject("device_parameters").toJSONString(), LinkOpenDevicesParams.class));
        }else{
            conversationMessageArticle.setOpenDevicesParams(null);
        }

        return conversationMessageArticle;
    }

    public String getAction() {
        return action;
    }

    public String getAction_label() {
        return action_label;
    }

    public String getApp_url() {
        return app_url;
    }

    public int getConversationID() {
        return conversationID;
    }

    public String getDescription() {
        return description;
    }

    public int getMessageID() {
        return messageID;
    }

    public NotifyInfo getNotifyInfo() {
        return notifyInfo;
    }

    public LinkOpenDevicesParams getOpenDevicesParams() {
        return openDevicesParams;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isConversationTopic() {
        // Calling equals on the constant makes a null targetType give false instead of throwing.
        return CONV_INTERACT_MESSAGE.equals(targetType);
    }

    public boolean isEnable_readed_status() {
        return enable_readed_status;
    }

    public boolean isReaded() {
        return readed;
    }

    public boolean isSecret() {
        return isSecret;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAction_label(String action_label) {
        this.action_label = action_label;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public void setConversationID(int conversationID) {
        this.conversationID = conversationID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnable_readed_status(boolean enable_readed_status) {
        this.enable_readed_status = enable_readed_status;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public void setNotifyInfo(NotifyInfo notifyInfo) {
        this.notifyInfo = notifyInfo;
    }

    public void setOpenDevicesParams(LinkOpenDevicesParams openDevicesParams) {
        this.openDevicesParams = openDevicesParams;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public void setSecret(boolean secret) {
        // Writes the isSecret field, which convertFromJson fills from the key secret.
        isSecret = secret;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
