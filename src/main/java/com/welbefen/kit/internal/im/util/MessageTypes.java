/*
 * Holds numbered file type constants and a check that tells whether a message's type string is one
 * of the file-like kinds.
 */
package com.welbefen.kit.internal.im.util;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public class MessageTypes {

    public final static int FILE_TYPE_1 = 1;
    public final static int FILE_TYPE_2 = 2;
    public final static int FILE_TYPE_3 = 3;
    public final static int FILE_TYPE_4 = 4;
    public final static int FILE_TYPE_5 = 5;
    public final static int FILE_TYPE_6 = 6;
    public final static int FILE_TYPE_7 = 7;

    /**
     * The match is exact and case-sensitive against nine strings, "unknown" included.
     */
    public static boolean isFileMessage(ConversationMessage msg) {
        return msg.getMessage_type().equals("unknown") || "file"
                .equals(msg.getMessage_type()) || msg
                .getMessage_type().equals("txt") || msg.getMessage_type()
                .equals("doc") || msg.getMessage_type().equals("xls") || msg
                .getMessage_type().equals("ppt") || msg.getMessage_type()
                .equals("folder") || msg
                .getMessage_type().equals("zip") || msg.getMessage_type()
                .equals("audio");
    }
}
