/*
 * Holds one poll option: its index, its text, a count and a list of users. All fields are plain
 * values.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import java.util.List;

/**
 * An option of a poll: its index, its text and who chose it.
 */
public class WBVoteOptionPO extends AbstractPO {
    private int index;
    private String name;
    /**
     * users_count is stored as given and is not derived from the size of users, so the two are
     * independent.
     */
    private int users_count;
    private List<String> users;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUsers_count() {
        return users_count;
    }

    public void setUsers_count(int users_count) {
        this.users_count = users_count;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }
}
