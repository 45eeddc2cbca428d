/*
 * Pairs a label with the listener to run when that entry is tapped; unlike the beans beside it, it
 * is not Serializable.
 */
package com.welbefen.kit.internal.common.bean;

import java.util.List;

/**
 * An entry of a pop-up list: its label and what a tap does.
 */
public class PopCenterEntity {

    private String name;
    /**
     * The listener is stored as given, so the entry keeps it, and whatever the listener captures,
     * alive for as long as the entry lives.
     */
    private android.view.View.OnClickListener clickListener;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public android.view.View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(android.view.View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
