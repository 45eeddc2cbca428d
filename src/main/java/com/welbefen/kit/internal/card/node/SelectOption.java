/*
 * Stores one Serializable choice as three strings, id, label and value, each null until set and
 * kept as given.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

/**
 * One choice of a select or multi-select node.
 */
public class SelectOption implements Serializable {

    /**
     * Fixed serial version, as in the card nodes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String label;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
