package com.welbefen.kit.mail.k9.mail;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * A mail message: its uid within its folder, its flags, its headers and its parts.
 */
public abstract class Message implements Part, Cloneable {

    public enum RecipientType {
        TO,
        CC,
        BCC
    }

    protected String uid;
    protected Folder folder;
    protected EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Folder getFolder() {
        return folder;
    }

    public boolean isSet(Flag flag) {
        return flags.contains(flag);
    }

    public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }

    public Set<Flag> getFlags() {
        return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(Flag.class) : flags);
    }

    public abstract String getSubject();

    public abstract Address[] getFrom();

    public abstract Address[] getRecipients(RecipientType type) throws MessagingException;

    public abstract Address[] getReplyTo();

    public abstract Date getSentDate();

    public abstract String getMessageId();

    /** A short plain-text extract of the body. */
    public abstract String getPreview();

    @Override
    public Message clone() {
        try {
            Message copy = (Message) super.clone();
            copy.flags = EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(Flag.class) : flags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two messages are the same when they have the same uid in the same folder.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        return uid != null && uid.equals(other.uid)
                && folder != null && other.folder != null && folder.getName().equals(other.folder.getName())
                && folder.getAccount() == other.folder.getAccount();
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
