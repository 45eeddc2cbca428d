/*
 * Holds one profile row with plain getters and setters and no logic. It is serialisable so it can
 * be written along with a profile that lists it, such as WBPersonExtension's user_show list.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * One row of a person's profile as the server lists it (user_show): the column, its label and value, and whether it can be dialled or edited.
 */
public class UserDetailShow implements Serializable {

    /**
     * Fixed version id for Java serialisation. Changing it makes rows serialised before the change
     * fail to read back.
     */
    private static final long serialVersionUID = 1L;

    private String column;
    private String name;
    private String value;
    private boolean deleted;
    /**
     * dial and revisable default to false, so a row counts as neither diallable nor editable until
     * a setter marks it so.
     */
    private boolean dial;
    private boolean revisable;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDial() {
        return dial;
    }

    public void setDial(boolean dial) {
        this.dial = dial;
    }

    public boolean isRevisable() {
        return revisable;
    }

    public void setRevisable(boolean revisable) {
        this.revisable = revisable;
    }
}
