/*
 * Holds only the title of a to-do entry in a Serializable bean with a plain getter and setter.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * One entry of the unified to-do list.
 */
public class GTaskDetailsInfo implements Serializable {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
