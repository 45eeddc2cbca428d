/*
 * Single-select card node: a list of options, one current value string, a mode, a placeholder and
 * a disabled flag. It is the single-value counterpart of MXCardMultiSelectNode.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class MXCardSelectNode  extends  MXCardNode implements Serializable {
    private boolean disabled;
    private String mode;
    /**
     * A plain string that is not checked against the options; it is null until set.
     */
    private String currentValue;
    private List<SelectOption> options;
    private String placeholder;


    public String getCurrentValue() {
        return currentValue;
    }

    public String getMode() {
        return mode;
    }

    public List<SelectOption> getOptions() {
        return options;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Stores the value without looking it up in the options list, so a value with no matching
     * option is kept.
     */
    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOptions(List<SelectOption> options) {
        this.options = options;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
