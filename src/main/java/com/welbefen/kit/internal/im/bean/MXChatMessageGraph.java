/*
 * Client-side form of a graph, paired with MXChatMessageGraphRuby: mergeToGraph there builds an
 * instance of this class, and toRubyJson here writes it back in the same key layout. The body is
 * held here as a parsed MXChatMessageGraphBody but as JSON text in the Ruby form, so toRubyJson
 * turns it back into text. The name and type fields take part in neither direction and are lost on
 * a round trip.
 */
package com.welbefen.kit.internal.im.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A graph (cloud file, doc or web object) sent as a chat message, with its body and user rights.
 */
public class MXChatMessageGraph implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String type;
    private int creator_id;
    private String source_id;
    private String source_type;
    private String title;
    private String url;
    private String app_url;
    private String image_url;
    private String graph_type;
    private String description;
    private String md5sum;
    private String thumbnail_url;
    private String web_url;
    private String message_type;
    /**
     * Null when the Ruby form carried no body; toRubyJson then leaves the body key out.
     */
    private MXChatMessageGraphBody body;
    /**
     * A camel-case field that toRubyJson writes under the snake_case key user_auths, the name the
     * Ruby form uses.
     */
    private List<MXChatGraphUserAuth> userAuths;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getGraph_type() {
        return graph_type;
    }

    public void setGraph_type(String graph_type) {
        this.graph_type = graph_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMd5sum() {
        return md5sum;
    }

    public void setMd5sum(String md5sum) {
        this.md5sum = md5sum;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public MXChatMessageGraphBody getBody() {
        return body;
    }

    public void setBody(MXChatMessageGraphBody body) {
        this.body = body;
    }

    /**
     * Returns the stored list itself; mergeToGraph passes the Ruby object's list straight in, so
     * both objects share it.
     */
    public List<MXChatGraphUserAuth> getUserAuths() {
        return userAuths;
    }

    public void setUserAuths(List<MXChatGraphUserAuth> userAuths) {
        this.userAuths = userAuths;
    }

    /**
     * The graph in the form the server sends it inside a message ("graph"), for building a graph
     * message to send.
     */
    public JSONObject toRubyJson() {
        // Keys are written by hand in snake_case so they line up with MXChatMessageGraphRuby's
        // field names; a field added to both classes must also be added here.
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("creator_id", creator_id);
        json.put("source_id", source_id);
        json.put("source_type", source_type);
        json.put("title", title);
        json.put("url", url);
        json.put("app_url", app_url);
        json.put("image_url", image_url);
        json.put("graph_type", graph_type);
        json.put("description", description);
        json.put("md5sum", md5sum);
        json.put("thumbnail_url", thumbnail_url);
        json.put("web_url", web_url);
        json.put("message_type", message_type);
        // Every field above is put even when null, but body and user_auths are added only when
        // present.
        if (body != null) {
            // body.toJson() yields a String, so "body" holds JSON text rather than a nested
            // object, matching the String body of the Ruby form; for example, a body with status 2
            // goes out as text, not as an object.
            json.put("body", body.toJson());
        }
        if (userAuths != null) {
            // The list goes in as the objects themselves; they become JSON only when the
            // JSONObject is written out.
            json.put("user_auths", userAuths);
        }
        return json;
    }

    /**
     * name and type sit outside both toRubyJson and mergeToGraph, so only code that sets them
     * directly fills them.
     */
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
}
