package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

import unnamed.CardNode;

public class MXCardMarkDownNode extends MXCardNode implements Serializable {
    private String text;
    /**
     * Holds both the raw text and a CardNode; nothing here keeps the two in step.
     */
    private CardNode node;

    public CardNode getNode() {
        return node;
    }

    public String getText() {
        return text;
    }

    public void setNode(CardNode node) {
        this.node = node;
    }

    public void setText(String text) {
        this.text = text;
    }
}
