/*
 * Describes one attachment of a message being composed, through public mutable fields that the
 * caller fills in. It is Serializable so that it can be serialized with the rest of its fields.
 */
package com.welbefen.kit.mail.k9.activity.misc;

import android.net.Uri;

import java.io.Serializable;

/**
 * A file attached to a message being written: a file chosen on the device ({@code id} -1), or
 * an attachment of the message being forwarded ({@code id} its attachment id).
 */
public class Attachment implements Serializable {

    /** Where its content stands. */
    public enum LoadingState {
        /** The content is still on the server. */
        Not_Download,
        /** Known by its URI only. */
        URI_ONLY,
        /** Its content is ready to send. */
        COMPLETE
    }

    public long id = -1;
    /**
     * Transient, so it is not serialized: after a serialization round trip it is null and only the
     * other fields remain.
     */
    public transient Uri uri;
    public String contentType;
    public long size;
    public String name;
    public int type;
    /** -1 marks the "add" tile of the attachment list. */
    public int mode;
    public LoadingState state = LoadingState.URI_ONLY;
    /** Set for a file the user picked (greater than 0). */
    public int requestCode;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Attachment{" + id + ", " + name + ", " + contentType + ", " + size + ", " + state + "}";
    }
}
