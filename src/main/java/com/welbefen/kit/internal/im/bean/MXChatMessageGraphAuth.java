/*
 * Serializable holder of four id lists and one flag, with plain accessors. Edit and view rights
 * are kept as separate lists for conversations and for users. No code here derives one list from
 * another, so an id in an edit list is not added to the matching view list.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Who may view or edit a graph, by conversation and by user, and whether the viewer may grant rights.
 */
public class MXChatMessageGraphAuth implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All four lists are null until set, and the getters return the stored lists themselves.
     */
    private List<Integer> edit_conversation_ids;
    private List<Integer> view_conversation_ids;
    private List<Integer> edit_user_ids;
    private List<Integer> view_user_ids;
    /**
     * A primitive, so it reads false when unset; isCanAuthorize follows the bean rule, giving the
     * property name canAuthorize.
     */
    private boolean canAuthorize;

    public List<Integer> getEdit_conversation_ids() {
        return edit_conversation_ids;
    }

    public void setEdit_conversation_ids(List<Integer> edit_conversation_ids) {
        this.edit_conversation_ids = edit_conversation_ids;
    }

    public List<Integer> getView_conversation_ids() {
        return view_conversation_ids;
    }

    public void setView_conversation_ids(List<Integer> view_conversation_ids) {
        this.view_conversation_ids = view_conversation_ids;
    }

    public List<Integer> getEdit_user_ids() {
        return edit_user_ids;
    }

    public void setEdit_user_ids(List<Integer> edit_user_ids) {
        this.edit_user_ids = edit_user_ids;
    }

    public List<Integer> getView_user_ids() {
        return view_user_ids;
    }

    public void setView_user_ids(List<Integer> view_user_ids) {
        this.view_user_ids = view_user_ids;
    }

    public boolean isCanAuthorize() {
        return canAuthorize;
    }

    public void setCanAuthorize(boolean canAuthorize) {
        this.canAuthorize = canAuthorize;
    }
}
