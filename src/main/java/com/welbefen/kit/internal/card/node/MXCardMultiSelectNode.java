/*
 * Multi-select card node: a list of options, the list of chosen values, a mode, a placeholder and
 * a disabled flag, with plain accessors.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class MXCardMultiSelectNode extends MXCardNode implements Serializable {
    private boolean disabled;
    private String mode;
    /**
     * Chosen values are plain strings that are not checked against the options; the list is null
     * until set.
     */
    private List<String> currentValues;
    private List<SelectOption> options;
    private String placeholder;

    public List<String> getCurrentValues() {
        return currentValues;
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
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show through this node.
     */
    public void setCurrentValues(List<String> currentValues) {
        this.currentValues = currentValues;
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
