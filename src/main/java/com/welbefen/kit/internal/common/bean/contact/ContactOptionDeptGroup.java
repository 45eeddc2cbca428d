/*
 * Adds an inner order and first and last flags to a root entry. All of them are plain fields set
 * by whoever builds the list and are not computed here. Nothing here checks that only one entry is
 * marked first or last.
 */
package com.welbefen.kit.internal.common.bean.contact;

/**
 * A custom department group among the root entries; the first and last of the groups are marked
 * so the list can draw them as one block.
 */
public class ContactOptionDeptGroup extends ContactOption {
    /**
     * inOrder is separate from the inherited order, and nothing here relates the two.
     */
    private int inOrder;
    private boolean first;
    private boolean last;

    public ContactOptionDeptGroup(ContactType contactType) {
        super(contactType);
    }

    public int getInOrder() {
        return inOrder;
    }

    public void setInOrder(int inOrder) {
        this.inOrder = inOrder;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
