/*
 * Stores a Serializable rating node for a card. total and value are kept as given, with no check
 * that value lies between 0 and total.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

/**
 * A star rating: total stars and the current value.
 */
public class MXCardRateNode extends MXCardNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private int total;
    private int value;
    /**
     * A plain boolean, so it is false until set.
     */
    private boolean disabled;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
