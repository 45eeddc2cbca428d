/*
 * Wraps an optional reply plus an editing flag; the row type is derived from whether a reply is
 * set.
 */
package unnamed;

import com.welbefen.kit.internal.im.groupnote.bean.GroupNoteReply;

/**
 * A row of a group note's reply list: an existing reply (type 1) or, without a reply, the row
 * where new replies are typed (type -1).
 */
public class ReplyItem implements ItemTyped {

    private GroupNoteReply reply;
    /**
     * Independent of the row type; it is only stored and returned.
     */
    private boolean editing;

    public GroupNoteReply getReply() {
        return reply;
    }

    public void setReply(GroupNoteReply reply) {
        this.reply = reply;
    }

    public boolean isReply() {
        return reply != null;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public int getItemType() {
        // Setting the reply to null turns a reply row into the input row.
        return reply != null ? 1 : -1;
    }
}
