/*
 * Serializable bean with one private field, getter and setter per message attribute, keeping the
 * snake_case names as they stand. It does no parsing or checking: created_at stays an unparsed
 * string, unset ints stay 0 and unset strings stay null.
 */
package com.welbefen.kit.plugin.web.model;

import java.io.Serializable;

/**
 * A chat message as the host API hands it out: id, sender, time (ISO 8601), content and file links.
 */
public class MXMessage implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class, instead of relying on a computed value that would change with them.
     */
    private static final long serialVersionUID = 1L;

    private int message_id;
    private int sender_id;
    private String created_at;
    private String content_type;
    private String body_text;
    private int size;
    private String download_url;
    private String thumbnail_url;

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getBody_text() {
        return body_text;
    }

    public void setBody_text(String body_text) {
        this.body_text = body_text;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }
}
