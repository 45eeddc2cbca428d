/*
 * Card node for a paragraph that holds a list of Runnables, stored and returned as given, so it
 * may be null.
 */
package com.welbefen.kit.internal.card.node;

import java.util.List;

/**
 * 段落
 */
public class ParagraphNode extends MXCardNode {

    private List<Runnable> requestRunnableList;

    public List<Runnable> getRequestRunnableList() {
        return requestRunnableList;
    }

    public void setRequestRunnableList(List<Runnable> requestRunnableList) {
        this.requestRunnableList = requestRunnableList;
    }
}
