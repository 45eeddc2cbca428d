/*
 * Lists the file-list kinds sent to the file service. getDesc gives a menu label from the string
 * resource, or the constant's own name where descRes is 0.
 */
package com.welbefen.kit.internal.common.util;

import android.content.Context;

import com.welbefen.kit.R;

/**
 * Which file list the file service asks for. The two lists a user picks from a menu have a label.
 */
public enum FileQueryType {
    FILE_FOLLOW_BY_ME(R.string.mx_file_query_follow_by_me),
    FILE_UPLOAD_BY_ME(R.string.mx_file_query_upload_by_me),
    FILE_OWN_BY_USERS(0),
    FILE_GROUP(0),
    FILE_ABOUT_TOPIC(0);

    private final int descRes;

    FileQueryType(int descRes) {
        this.descRes = descRes;
    }

    public String getDesc(Context context) {
        // For example, FILE_GROUP has no resource, so it gives "FILE_GROUP".
        return descRes == 0 ? name() : context.getString(descRes);
    }
}
