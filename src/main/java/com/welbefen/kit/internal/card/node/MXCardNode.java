/*
 * Abstract base of every card node, linking nodes into a tree through parent, first and last
 * child, and previous and next sibling fields. appendChild, prependChild, insertAfter and
 * insertBefore each unlink the moved node first, then splice it in and update the parent's end
 * pointers. unlink detaches a node and repairs the links of its neighbours and its parent. Apart
 * from the links, each node carries a type, a display flag, an id, a size, an alignment and a max
 * width as plain properties.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public abstract class MXCardNode implements Serializable {
    private String type;
    /**
     * Starts true; only setDisplay changes it.
     */
    private boolean display = true;
    /**
     * The five link fields are not transient, so serializing one node also serializes every node
     * reachable through them.
     */
    private MXCardNode parent = null;
    private MXCardNode firstChild = null;
    private MXCardNode lastChild = null;
    private MXCardNode prev = null;
    private MXCardNode next = null;

    private String id;
    private int assignSize;
    private String align;
    private int maxWidth;

    /**
     * Append a child to this node, after current children.
     */
    public void appendChild(MXCardNode child) {
        // Unlinking first lets a node move: a node that already has a parent is removed there
        // before being attached here.
        child.unlink();
        child.setParent(this);
        // With existing children the new node is chained after lastChild; otherwise it becomes
        // both first and last child. Example: appending C to A,B gives A,B,C with lastChild C.
        if (lastChild != null) {
            lastChild.next = child;
            child.prev = lastChild;
            lastChild = child;
        } else {
            firstChild = child;
            lastChild = child;
        }
    }

    public String getAlign() {
        return align;
    }

    public int getAssignSize() {
        return assignSize;
    }

    public MXCardNode getFirstChild() {
        return firstChild;
    }

    public String getId() {
        return id;
    }

    public MXCardNode getLastChild() {
        return lastChild;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public MXCardNode getNext() {
        return next;
    }

    public MXCardNode getParent() {
        return parent;
    }

    public MXCardNode getPrev() {
        return prev;
    }

    public String getType() {
        return type;
    }

    /**
     * Insert the sibling node after the current node.
     */
    public void insertAfter(MXCardNode sibling) {
        // The sibling takes this node's old next. Example: calling insertAfter on A with S turns
        // A,B into A,S,B.
        sibling.unlink();
        sibling.next = next;
        if (sibling.next != null) {
            sibling.next.prev = sibling;
        }
        sibling.prev = this;
        this.next = sibling;
        // The sibling adopts this node's parent. When the sibling ends up last, the parent's
        // lastChild is dereferenced, so this node must then have a parent.
        sibling.parent = this.parent;
        if (sibling.next == null) {
            sibling.parent.lastChild = sibling;
        }
    }

    /**
     * Insert the sibling node before the current node.
     */
    public void insertBefore(MXCardNode sibling) {
        // Mirror of insertAfter. The sibling takes this node's old previous sibling and, if
        // nothing precedes it, becomes the parent's firstChild; in that case this node must have a
        // parent.
        sibling.unlink();
        sibling.prev = prev;
        if (sibling.prev != null) {
            sibling.prev.next = sibling;
        }
        sibling.next = this;
        this.prev = sibling;
        sibling.parent = this.parent;
        if (sibling.prev == null) {
            sibling.parent.firstChild = sibling;
        }
    }

    public boolean isDisplay() {
        return display;
    }

    /**
     * Prepend a child to this node, before all children.
     */
    public void prependChild(MXCardNode child) {
        // Unlinks first, then chains the child before firstChild, or makes it the only child when
        // there are none.
        child.unlink();
        child.setParent(this);
        if (firstChild != null) {
            firstChild.prev = child;
            child.next = firstChild;
            firstChild = child;
        } else {
            firstChild = child;
            lastChild = child;
        }
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setAssignSize(int assignSize) {
        this.assignSize = assignSize;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setId(String id) {
        this.id = id;
    }


    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Sets only the parent pointer and leaves the sibling links and the parent's child pointers
     * untouched. appendChild and prependChild call it after unlinking.
     */
    public void setParent(MXCardNode parent) {
        this.parent = parent;
    }


    public void setType(String type) {
        this.type = type;
    }

    /**
     * Unlink this node from its current position.
     */
    public void unlink() {
        // With a previous sibling, that sibling now skips over this node; otherwise this node was
        // first, so the parent's firstChild moves to next.
        if (this.prev != null) {
            this.prev.next = this.next;
        } else if (this.parent != null) {
            this.parent.firstChild = this.next;
        }
        // Same for the tail: the next sibling points back past this node, or the parent's
        // lastChild moves to prev.
        if (this.next != null) {
            this.next.prev = this.prev;
        } else if (this.parent != null) {
            this.parent.lastChild = this.prev;
        }
        // Clearing the links last leaves the node detached, so a second unlink changes nothing.
        // The node's own children stay attached to it.
        this.parent = null;
        this.next = null;
        this.prev = null;
    }
}
