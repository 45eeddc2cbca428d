/*
 * Ties each kind of circle feed to a string resource. getDesc resolves it through the given
 * context, so the name follows that context's language.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;

import com.welbefen.kit.R;

/**
 * Which posts a circle feed lists.
 */
public enum MessageQueryType {
    MESSAGE_QUERY_TYPE_ALL(R.string.mx_work_circle_group_all),
    MESSAGE_QUERY_TYPE_MY_ATTENTION(R.string.mx_circle_followed),
    MESSAGE_QUERY_TYPE_MYSELF(R.string.mx_work_circle_pop_my_message),
    MESSAGE_QUERY_TYPE_MY_STORE(R.string.mx_work_circle_pop_my_favmessage),
    MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST(R.string.mx_work_circles),
    MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST(R.string.mx_personal_circle),
    MESSAGE_QUERY_TYPE_ABOUT_TOPIC(R.string.mx_work_circle_comment_topic);

    private final int descRes;

    MessageQueryType(int descRes) {
        this.descRes = descRes;
    }

    /** The name the feed menu shows for this kind of feed. */
    public String getDesc(Context context) {
        // The text is resolved at call time and not stored, so the constants need no context.
        return context.getString(descRes);
    }
}
