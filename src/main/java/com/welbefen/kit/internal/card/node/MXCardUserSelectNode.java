/*
 * User-select card node: the current selection as a UserSelectValue of user and department ids,
 * plus a placeholder. Flags set whether self-selection is allowed, whether only one choice is
 * allowed, whether the choice is limited to the current conversation, and whether the node is
 * disabled.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class MXCardUserSelectNode  extends MXCardNode implements Serializable{
    /**
     * Null until setValue is called, so code that reads it must handle a node with no selection.
     */
    private UserSelectValue value;
    private boolean canSelectSelf;
    private String placeholder;
    private boolean single;
    private boolean currentConversation;
    /**
     * Set explicitly to false, the same as the default, so a new node starts enabled.
     */
    private boolean disabled = false;

    public String getPlaceholder() {
        return placeholder;
    }

    public UserSelectValue getValue() {
        return value;
    }

    public boolean isCanSelectSelf() {
        return canSelectSelf;
    }

    public boolean isCurrentConversation() {
        return currentConversation;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isSingle() {
        return single;
    }

    public void setCanSelectSelf(boolean canSelectSelf) {
        this.canSelectSelf = canSelectSelf;
    }

    public void setCurrentConversation(boolean currentConversation) {
        this.currentConversation = currentConversation;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public void setValue(UserSelectValue value) {
        this.value = value;
    }

    /**
     * Static nested holder for the chosen ids, so it can be built without a node. Its fields are
     * package-private, so code in this package can reach them directly as well as through the
     * accessors.
     */
    public static class  UserSelectValue{
        List<String> userIds;
        List<String> deptIds;

        public List<String> getDeptIds() {
            return deptIds;
        }

        public List<String> getUserIds() {
            return userIds;
        }

        public void setDeptIds(List<String> deptIds) {
            this.deptIds = deptIds;
        }

        public void setUserIds(List<String> userIds) {
            this.userIds = userIds;
        }
    }

}
