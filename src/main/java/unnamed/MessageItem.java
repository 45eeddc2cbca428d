/*
 * Wraps a ConversationMessage for a list that picks each row's layout by an integer item type.
 * Every constructor derives that type once from the message's type string. normalizeMessageType
 * first folds a group of file-like type names into "file", and toItemType then maps the result
 * onto the TYPE_ constants. Any unlisted type maps to TYPE_UNKNOWN. Title, avatar URL, forward
 * source, forward users, visibility and the two JSON objects are extra fields. Callers fill them
 * through the setters, the three-argument constructor or the constructor with a source.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.bean.MessageForwardSourceInfo;
import com.welbefen.kit.internal.im.bean.MessageForwardUserInfo;

import java.util.List;

/**
 * Class Name: MessageItem
 * Class Description: 消息Item
 */

public class MessageItem implements ItemTyped {
    /**
     * 显示消息的title
     * The message title
     */
    private String title;

    /**
     * 消息
     * The message
     */
    private ConversationMessage message;

    /**
     * 消息类型
     * Message type
     */
    private int itemType;

    /**
     * 消息是否可视
     * Whether the message is visible
     */
    private boolean visible = true;

    private JSONObject contentJson;

    private JSONObject extraJson;

    /**
     * 扩展字段，消息的转发来源
     * Extended field, the forward source of the message
     */
    private MessageForwardSourceInfo sourceInfo;

    /**
     * 扩展字段，用户头像的地址
     * Extended field, the address of the user avatar
     */
    private String avatarUrl;

    /**
     * These are the values getItemType can return. TYPE_UNKNOWN (0) is the result for any message
     * type string that toItemType does not list.
     */
    public static final int TYPE_UNKNOWN = 0x00;
    public static final int TYPE_TEXT = 0x01;
    public static final int TYPE_FILE = 0x02;
    public static final int TYPE_IMAGE = 0x03;
    public static final int TYPE_VIDEO = 0x04;
    public static final int TYPE_LINK = 0x05;
    public static final int TYPE_FORWARD = 0x06;
    public static final int TYPE_SHARE_LINK = 0x07;
    public static final int TYPE_PLUGIN = 0x08;
    public static final int TYPE_EMOJI = 0x09;
    public static final int TYPE_VOICE = 0x0A;
    public static final int TYPE_CARD = 0x0B;
    public static final int TYPE_GRAPH = 0x0C;
    public static final String BLANK_AVATAR = "BLANK_AVATAR";

    /**
     * 扩展字段，转发消息中的用户信息
     * Extended field, user info of a forwarded message
     */
    private List<MessageForwardUserInfo> forwardUsers;

    @Nullable
    public String getTitle() {
        return title;
    }

    @NonNull
    public ConversationMessage getMessage() {
        return message;
    }

    /**
     * Every constructor assigns message from its argument, so this reports whether a null message
     * was passed in.
     */
    public boolean hasMessage() {
        return message != null;
    }

    public boolean isVisible() {
        return visible;
    }

    public JSONObject getContentJson() {
        return contentJson;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public JSONObject getExtraJson() {
        return extraJson;
    }

    public MessageForwardSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    @NonNull
    public String getAvatarUrl() {
        // avatarUrl is set only by the three-argument constructor or by setAvatarUrl.
        return avatarUrl;
    }

    public List<MessageForwardUserInfo> getForwardUsers() {
        return forwardUsers;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setContentJson(JSONObject contentJson) {
        this.contentJson = contentJson;
    }

    public void setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
    }

    public void setSourceInfo(MessageForwardSourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setForwardUsers(List<MessageForwardUserInfo> forwardUsers) {
        this.forwardUsers = forwardUsers;
    }

    /**
     * 构造函数，根据message的类型确定itemType
     * Constructor, derives the item type from the message type
     * @param message
     */
    public MessageItem(@NonNull ConversationMessage message) {
        this.message = message;
        // itemType is computed once here and has no setter. A later change to the message's type
        // string does not change the item type.
        this.itemType = toItemType(message.getMessage_type());
    }

    /**
     * The input is normalized first, so several raw names share one result. For example, "pdf"
     * becomes "file" and then TYPE_FILE (2). "audio" also becomes "file", not TYPE_VOICE; only
     * "voice_file" gives TYPE_VOICE. Both "text_message" and "notice_message" give TYPE_TEXT.
     */
    private int toItemType(String messageType) {
        switch (normalizeMessageType(messageType)) {
            case "text_message":
            case "notice_message":
                return TYPE_TEXT;
            case "file":
                return TYPE_FILE;
            case "image":
                return TYPE_IMAGE;
            case "video":
                return TYPE_VIDEO;
            case "link":
                return TYPE_LINK;
            case "forward_message":
                return TYPE_FORWARD;
            case "share_link":
                return TYPE_SHARE_LINK;
            case "plugin_message":
                return TYPE_PLUGIN;
            case "emoji_message":
                return TYPE_EMOJI;
            case "voice_file":
                return TYPE_VOICE;
            case "card_message":
                return TYPE_CARD;
            case "graph_message":
                return TYPE_GRAPH;
            default:
                return TYPE_UNKNOWN;
        }
    }

    private String normalizeMessageType(String messageType) {
        // A switch on a String throws NullPointerException when messageType is null, so every
        // constructor needs a message with a non-null type.
        switch (messageType) {
            case "file":
            case "doc":
            case "xls":
            case "ppt":
            case "word":
            case "excel":
            case "txt":
            case "folder":
            case "zip":
            case "group":
            case "pdf":
            case "audio":
            case "unknown":
                // All of these names, including "unknown", collapse to "file". Any other name
                // passes through unchanged for toItemType to match.
                return "file";
            default:
                return messageType;
        }
    }

    /**
     * 构造函数，支持外部直接指定title和avatarUrl
     * Constructor with an explicit title and avatar url
     * @param title
     * @param avatarUrl
     * @param message
     */
    public MessageItem(@Nullable String title, @NonNull String avatarUrl, @NonNull ConversationMessage message) {
        // The call delegates to the one-argument constructor so the item type is derived there,
        // and the title and avatar URL are then set on top.
        this(message);
        this.title = title;
        this.avatarUrl = avatarUrl;
    }

    /**
     * This repeats the one-argument constructor's assignments instead of delegating, so the item
     * type is the same. Title and avatarUrl stay null here.
     */
    public MessageItem(@NonNull ConversationMessage message, MessageForwardSourceInfo sourceInfo) {
        this.message = message;
        this.itemType = toItemType(message.getMessage_type());
        this.sourceInfo = sourceInfo;
    }
}
