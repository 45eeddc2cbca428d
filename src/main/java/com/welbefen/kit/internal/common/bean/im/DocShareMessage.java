/*
 * Carries a document-share message body as three plain strings: the creator id, the document URL
 * and the message text. Nothing is checked, so any of them may be null until set.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * Body of a document-sharing plugin message.
 */
public class DocShareMessage implements Serializable {

    /**
     * Kept fixed so that serialized instances still read back after field changes that
     * serialization treats as compatible.
     */
    private static final long serialVersionUID = 1L;

    private String creator_id;
    private String doc_URL;
    private String message_string;

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public String getDoc_URL() {
        return doc_URL;
    }

    public void setDoc_URL(String doc_URL) {
        this.doc_URL = doc_URL;
    }

    public String getMessage_string() {
        return message_string;
    }

    public void setMessage_string(String message_string) {
        this.message_string = message_string;
    }
}
