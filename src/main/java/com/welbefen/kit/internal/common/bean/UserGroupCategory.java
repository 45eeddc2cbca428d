/*
 * Plain data holder for one group category, with no logic. Its getters and setters follow the
 * snake_case keys, and groups keeps each group id as a string.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of circle groups of an identity and the ids of its joined groups.
 */
public class UserGroupCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String type;
    /**
     * category_type, order_number and limit_size are ints that read 0 until set. Nothing here
     * sorts by order_number or enforces limit_size against the size of groups.
     */
    private int category_type;
    private int order_number;
    private int limit_size;
    /**
     * Starts as an empty list, so a new object never returns null here. setGroups can still store
     * any list, null included. The getter hands back the stored list itself, so callers that add
     * to it change this category.
     */
    private List<String> groups = new ArrayList<>();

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCategory_type() {
        return category_type;
    }

    public void setCategory_type(int category_type) {
        this.category_type = category_type;
    }

    public int getOrder_number() {
        return order_number;
    }

    public void setOrder_number(int order_number) {
        this.order_number = order_number;
    }

    public int getLimit_size() {
        return limit_size;
    }

    public void setLimit_size(int limit_size) {
        this.limit_size = limit_size;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
