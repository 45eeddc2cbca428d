/*
 * Wire form of a graph, with the body kept as unparsed JSON text. mergeToGraph converts it into an
 * MXChatMessageGraph, parsing that text into an MXChatMessageGraphBody.
 * MXChatMessageGraph.toRubyJson writes the same keys back, so the two classes must keep matching
 * field names. toJson serializes this form whole, body text included.
 */
package com.welbefen.kit.internal.im.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * A graph as the server sends it inside a message ("graph"); its body is a JSON string.
 */
public class MXChatMessageGraphRuby implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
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
     * JSON text of an MXChatMessageGraphBody, not an object; it is parsed only in mergeToGraph.
     */
    private String body;
    /**
     * Snake_case to match the user_auths key that MXChatMessageGraph.toRubyJson writes.
     */
    private List<MXChatGraphUserAuth> user_auths;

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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<MXChatGraphUserAuth> getUser_auths() {
        return user_auths;
    }

    public void setUser_auths(List<MXChatGraphUserAuth> user_auths) {
        this.user_auths = user_auths;
    }

    /**
     * Builds a new graph on each call and copies the fields one by one; name and type are never
     * set, so they stay null on the result.
     */
    public MXChatMessageGraph mergeToGraph() {
        MXChatMessageGraph graph = new MXChatMessageGraph();
        graph.setId(id);
        graph.setCreator_id(creator_id);
        graph.setSource_id(source_id);
        graph.setSource_type(source_type);
        graph.setTitle(title);
        graph.setUrl(url);
        graph.setApp_url(app_url);
        graph.setImage_url(image_url);
        graph.setGraph_type(graph_type);
        graph.setDescription(description);
        graph.setMd5sum(md5sum);
        graph.setThumbnail_url(thumbnail_url);
        graph.setWeb_url(web_url);
        graph.setMessage_type(message_type);
        // A null body leaves the graph's body null. Text that is not valid JSON makes the parse
        // throw, so no graph is returned. For example, the text {"status":2} becomes a body whose
        // getStatus() returns 2.
        if (body != null) {
            graph.setBody(JSON.parseObject(body, MXChatMessageGraphBody.class));
        }
        // Hands over the same list, not a copy, so the graph and this object share it.
        graph.setUserAuths(user_auths);
        return graph;
    }

    /** The JSON that ConversationMessage parses back into this class. */
    public String toJson() {
        // The body stays a string inside the output, so it appears as escaped JSON text within the
        // JSON.
        return JSON.toJSONString(this);
    }
}
