/*
 * A serializable holder for a chat-graph creation reply; both values are filled through the
 * setters and read back through the getters.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * Server reply for one created chat graph: the graph and the default right of the creator (-1: none).
 */
public class MXHttpChatGraphResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private MXChatMessageGraph graph;
    /**
     * Stays 0 until set, so a reply that never set it reads as 0 rather than -1.
     */
    private int userAuth;

    public MXChatMessageGraph getGraph() {
        return graph;
    }

    public void setGraph(MXChatMessageGraph graph) {
        this.graph = graph;
    }

    public int getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(int userAuth) {
        this.userAuth = userAuth;
    }
}
