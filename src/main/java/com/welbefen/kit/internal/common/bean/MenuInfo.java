/*
 * Holds one menu entry with its numeric id, label, position and identifier, plus ocuId as a
 * string.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A menu entry of a service account.
 */
public class MenuInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * A plain int position. The bean does not implement Comparable, so sorting by it is left to
     * the code that holds a list of entries.
     */
    private int order;
    private String identifier;
    private String ocuId;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getOcuId() {
        return ocuId;
    }

    public void setOcuId(String ocuId) {
        this.ocuId = ocuId;
    }
}
