/*
 * Stores a topic's id, name and picker state. Equality and hashing use only the id, so a set or a
 * contains check treats two loaded copies as one topic even when their checked flags differ.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A topic of the circle; checked while chosen in the topic picker.
 */
public class TopicAttachmentPO extends AbstractPO {
    private int id;
    private String name;
    /**
     * checked takes no part in equals or hashCode, so toggling it never changes set membership or
     * lookups.
     */
    private boolean checked;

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** One topic, however often it is loaded: the same id. */
    @Override
    public boolean equals(Object o) {
        return o instanceof TopicAttachmentPO && ((TopicAttachmentPO) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
