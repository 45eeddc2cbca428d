/*
 * Holds an id and a name. MXCurrentUser fills one for each entry of the current identity's domain
 * map; otherwise both stay 0 and null.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A domain the current user has joined.
 */
public class MXDomain implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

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
}
