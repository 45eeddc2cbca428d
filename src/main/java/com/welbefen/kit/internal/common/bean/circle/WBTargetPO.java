/*
 * Identifies a request's subject by an int id and a free-form type string. The string is stored as
 * given and is not checked against any fixed set of values.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * What a request is about: a group or a person.
 */
public class WBTargetPO extends AbstractPO {
    private int id;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
