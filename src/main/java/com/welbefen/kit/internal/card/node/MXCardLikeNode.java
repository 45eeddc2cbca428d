/*
 * Like card node: a count kept as a String, a disabled flag and a boolean value, with plain
 * accessors.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

/**
 * 卡片中的like节点
 */

public class MXCardLikeNode extends MXCardNode implements Serializable {

    /**
     * The count is text, so any formatting or parsing is left to callers; nothing here checks that
     * it is numeric.
     */
    private String count;
    private boolean disabled;
    private boolean value;


    public String getCount() {
        return count;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isValue() {
        return value;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
