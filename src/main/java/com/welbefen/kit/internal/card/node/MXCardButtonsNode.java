/*
 * Card node holding a list of content nodes and a mode string. The contents list is kept apart
 * from the child links inherited from MXCardNode, and nothing here connects the two.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class MXCardButtonsNode extends MXCardNode implements Serializable {
    private List<MXCardNode> contents;
    private String mode;

    public List<MXCardNode> getContents() {
        return contents;
    }

    public String getMode() {
        return mode;
    }

    public void setContents(List<MXCardNode> contents) {
        this.contents = contents;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
