/*
 * Holds, as a Serializable bean, the ids of one link between a to-do and a category.
 */
package com.welbefen.kit.internal.backlog.bean;

import java.io.Serializable;

/**
 * The link of a to-do to one of its categories.
 */
public class SimpleBackLogCategory implements Serializable {

    /**
     * Id of the link record, separate from categoryId.
     */
    private int id;
    private int categoryId;
    private int gtaskId;

    public void setId(int id) {
        this.id = id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setGtaskId(int gtaskId) {
        this.gtaskId = gtaskId;
    }
}
