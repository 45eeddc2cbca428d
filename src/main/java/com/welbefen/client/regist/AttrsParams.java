/*
 * One register column as the server lists it. Serializable because RegisterNavigator passes lists
 * of these to the next screen as an Intent extra.
 */
package com.welbefen.client.regist;

import java.io.Serializable;

/**
 * One extra field a new account fills in, as the server's register columns list it.
 */
public class AttrsParams implements Serializable {
    private String column;
    private String name;
    /**
     * The order is a string, so comparing it as text puts "10" before "9" unless it is parsed
     * first.
     */
    private String display_order;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(String display_order) {
        this.display_order = display_order;
    }
}
