/*
 * Serializable parameter holder: the constructor fixes the conversation and the setters fill in
 * the rest. The template id and the four switches default to 0 and false, so each must be set
 * explicitly for a nonzero or true value to go out.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * Settings sent when a group chat is escalated to a scene or its group switches change.
 */
public class EscalateChatParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private int conversationId;
    private int conv_scene_template_id;
    private boolean is_secrecy;
    private boolean is_dis_quickbar;
    /**
     * is_top_card exists only here; ChatScenesConfig has no matching switch to read it back from.
     */
    private boolean is_top_card;
    private boolean is_enable_folder;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getConv_scene_template_id() {
        return conv_scene_template_id;
    }

    public void setConv_scene_template_id(int conv_scene_template_id) {
        this.conv_scene_template_id = conv_scene_template_id;
    }

    public boolean isIs_secrecy() {
        return is_secrecy;
    }

    public void setIs_secrecy(boolean is_secrecy) {
        this.is_secrecy = is_secrecy;
    }

    public boolean isIs_dis_quickbar() {
        return is_dis_quickbar;
    }

    public void setIs_dis_quickbar(boolean is_dis_quickbar) {
        this.is_dis_quickbar = is_dis_quickbar;
    }

    public boolean isIs_top_card() {
        return is_top_card;
    }

    public void setIs_top_card(boolean is_top_card) {
        this.is_top_card = is_top_card;
    }

    public boolean isIs_enable_folder() {
        return is_enable_folder;
    }

    public void setIs_enable_folder(boolean is_enable_folder) {
        this.is_enable_folder = is_enable_folder;
    }

    /**
     * The only constructor, so every instance starts with a conversation id; setConversationId can
     * still change it later.
     */
    public EscalateChatParams(int conversationId) {
        this.conversationId = conversationId;
    }
}
