/*
 * Holds one report option as an int type, its text and a placeHolder flag; all setters store their
 * values unchanged.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A reason offered when reporting a post; a placeholder row stands for "other" with free text.
 */
public class ErrorReasonPO extends AbstractPO {
    private int type;
    private String content;
    /**
     * placeHolder starts false, so only a row that a caller marks explicitly counts as the
     * free-text entry.
     */
    private boolean placeHolder;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(boolean placeHolder) {
        this.placeHolder = placeHolder;
    }
}
