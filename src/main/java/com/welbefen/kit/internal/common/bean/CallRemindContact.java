/*
 * Serializable holder for the three texts shown about a caller; any of them may be null, since
 * nothing here sets defaults.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * The contact shown on an incoming call: name, department and title.
 */
public class CallRemindContact implements Serializable {

    /**
     * Fixed, so serialized copies stay readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String dept_name;
    private String title;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
