/*
 * A ClickableSpan that also carries a value, a label, a selected flag and an int type for a menu
 * entry. Subclasses still supply onClick, and these fields are only stored and returned.
 */
package com.welbefen.kit.internal.common.view;

import android.text.style.ClickableSpan;

public abstract class MenuClickableSpan extends ClickableSpan {

    private String value;
    private String label;
    private boolean selected;
    private int type;

    public String getValue() {
        return value;
    }


    public void setValue(String value) {
        this.value = value;
    }


    public String getLabel() {
        return label;
    }


    public void setLabel(String label) {
        this.label = label;
    }


    public boolean isSelected() {
        return selected;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public int getType() {
        return type;
    }


    public void setType(int type) {
        this.type = type;
    }
}
