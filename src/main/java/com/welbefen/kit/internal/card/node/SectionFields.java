/*
 * Wraps the list of card nodes a section shows; the list is null until setItems is called and is
 * stored as the reference passed in.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

/**
 * The fields of a section: label and text pairs shown as rows.
 */
public class SectionFields implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<MXCardNode> items;

    public List<MXCardNode> getItems() {
        return items;
    }

    public void setItems(List<MXCardNode> items) {
        this.items = items;
    }
}
