/*
 * Records one quick-reply participant by numeric user id; the int starts at 0, so an unset
 * instance reads as user 0.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * One member who quick-replied to a message.
 */
public class MessageRepliesInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int user_id;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
