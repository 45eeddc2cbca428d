/*
 * Three independent boolean flags for viewing, editing and commenting. Each defaults to false, so
 * a new instance reads false on every flag until its setters run.
 */
package com.welbefen.kit.internal.backlog.bean;

public class BackLogPermission {
    private boolean canView;
    private boolean canEdit;
    private boolean canComment;

    public boolean isCanView() {
        return canView;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public void setCanView(boolean canView) {
        this.canView = canView;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }
}
