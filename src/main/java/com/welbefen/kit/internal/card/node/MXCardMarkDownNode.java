package com.welbefen.kit.internal.card.node;

import org.commonmark.node.Node;

import java.io.Serializable;


public class MXCardMarkDownNode extends MXCardNode implements Serializable {
    private String text;
    /**
     * Holds both the raw text and its parsed Node; nothing here keeps the two in step.
     */
    private Node node;

    public Node getNode() {
        return node;
    }

    public String getText() {
        return text;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public void setText(String text) {
        this.text = text;
    }
}
