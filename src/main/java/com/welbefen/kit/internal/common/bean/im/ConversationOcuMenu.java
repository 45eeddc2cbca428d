/*
 * Pairs a service-account menu entry's label with its menu type.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * One entry of a service account's menu; menu_type 1 opens a link, 2 sends a click event.
 */
public class ConversationOcuMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Stored as given: this class does not restrict it to 1 or 2.
     */
    private int menu_type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(int menu_type) {
        this.menu_type = menu_type;
    }
}
