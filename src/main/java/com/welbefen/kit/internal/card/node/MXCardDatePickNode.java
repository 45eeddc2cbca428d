/*
 * Date-picker card node with a mode, a disabled flag, a placeholder, and start, end and current
 * value held as longs. Each value is stored as given, with plain accessors.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardDatePickNode extends MXCardNode implements Serializable {
    private String mode;
    private boolean disabled;
    /**
     * Start, end and value are independent. Nothing here keeps the value between start and end,
     * and each reads 0 until set.
     */
    private long start;
    private long end;
    private String placeholder;
    private long value;

    public long getEnd() {
        return end;
    }

    public String getMode() {
        return mode;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public long getStart() {
        return start;
    }

    public long getValue() {
        return value;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
