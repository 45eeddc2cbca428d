/*
 * Carries a mini app's id, name, text and plugin flag as plain serializable fields with getters
 * and setters. No checks or derived values are attached.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A mini app that can post to the circle through a web form.
 */
public class MiniApp implements Serializable {
    private int id;
    private String name;
    private String text;
    /**
     * plugin is only stored and returned here; nothing in this class reads it.
     */
    private boolean plugin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public void setPlugin(boolean plugin) {
        this.plugin = plugin;
    }
}
