/*
 * Plain serializable data holder with public mutable fields and no behaviour, so callers fill and
 * read the fields directly; the five boolean flags start false until a caller sets them.
 */
package com.welbefen.kit.internal.im.bean;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.io.Serializable;
import java.util.List;

public final class ConfirmData implements Serializable {

    /**
     * Fixed serialization id; changing it makes Java serialization reject instances written with
     * the old value.
     */
    private static final long    serialVersionUID = -3451088578099520349L;
    public List<Integer>         toCid;
    public int                   fromCid;
    public ConversationMessage   msg;
    public String                msgIds;
    public String                leaveMessage;
    public List<String>          avatar;
    public List<String>          name;
    public String                subtitle;
    public String[]              userIds;
    public String                combineJson;
    public boolean               isCombine        = false;
    public boolean               isShare          = false;
    public boolean               isItemByItem     = false;
    public boolean               isMultiSelectConversationMode = false;
    public boolean               containsGraphMessage = false;

    public ConfirmData() {
    }
}
