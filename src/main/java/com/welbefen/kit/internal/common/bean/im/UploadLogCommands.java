/*
 * Holds a server log-upload command: the destination url and a timestamp that bounds which logs to
 * send. Both are unparsed strings, so format checks fall to the caller.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * A server command to upload the client logs to url, for logs up to timestamp.
 */
public class UploadLogCommands implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String timestamp;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
