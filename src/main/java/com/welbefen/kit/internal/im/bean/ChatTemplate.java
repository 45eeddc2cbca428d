/*
 * Serializable template holder with plain accessors; its description pages hang off it as a list
 * of ChatTemplateDesDetail.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A scene template for creating group chats.
 */
public class ChatTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int, the same type as EscalateChatParams.conv_scene_template_id; it stays 0 when never
     * set.
     */
    private int id;
    private String name;
    private String type;
    private String icon_url;
    private String describe;
    /**
     * Null until set; the getter hands back the stored list itself, and the list keeps the order
     * it was given in.
     */
    private List<ChatTemplateDesDetail> detail_page_explains;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public List<ChatTemplateDesDetail> getDetail_page_explains() {
        return detail_page_explains;
    }

    public void setDetail_page_explains(List<ChatTemplateDesDetail> detail_page_explains) {
        this.detail_page_explains = detail_page_explains;
    }
}
