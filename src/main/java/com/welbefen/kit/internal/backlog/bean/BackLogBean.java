/*
 * Holds one backlog query result: the categories, the permission flags and one page of tasks. The
 * list view casts a successful query's value to this type and reads only its tasks.
 */
package com.welbefen.kit.internal.backlog.bean;

import java.io.Serializable;
import java.util.List;

public class BackLogBean implements Serializable {

    /**
     * Page size used both as the request limit and as the test for more pages: a page of fewer
     * than 20 tasks turns pull-to-load off in the list view.
     */
    public static final int PAGE_LIMIT = 20;

    private List<BackLogCategory> categories;
    private BackLogPermission permission;
    private List<BackLogTask> tasks;

    public List<BackLogCategory> getCategories() {
        return categories;
    }

    public BackLogPermission getPermission() {
        return permission;
    }

    public List<BackLogTask> getTasks() {
        return tasks;
    }

    public void setCategories(List<BackLogCategory> categories) {
        this.categories = categories;
    }

    public void setPermission(BackLogPermission permission) {
        this.permission = permission;
    }

    public void setTasks(List<BackLogTask> tasks) {
        this.tasks = tasks;
    }
}
