package com.welbefen.kit.internal.common.util;

/**
 * Whether a circle notification is about a message (a reply, a like) or about something else.
 */
public enum NotificationType {
    NOTIFICATION_MESSAGE, NOTIFICATION_OTHERS
}
