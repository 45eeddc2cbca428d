/*
 * Names one conversation in a sync reply by numeric id and version, with two independent flags:
 * whether to keep the conversation and whether it was broken up.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * A conversation named in a sync reply: id, version, and whether it is kept or broken up.
 */
public class SimpleConversation implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * The version is a plain int with no ordering logic here; comparing it with a stored version
     * is up to the caller.
     */
    private int version;
    private boolean keep_conv;
    private boolean broken_up;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isKeep_conv() {
        return keep_conv;
    }

    public void setKeep_conv(boolean keep_conv) {
        this.keep_conv = keep_conv;
    }

    public boolean isBroken_up() {
        return broken_up;
    }

    public void setBroken_up(boolean broken_up) {
        this.broken_up = broken_up;
    }
}
