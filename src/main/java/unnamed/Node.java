package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * A node identified by {@link #name()} that spans from {@link #start()} to {@link #getEnd()}.
 */
@SuppressWarnings("unused")
public interface Node {

    /**
     * Set to -1, a value no index into the original text can take, so it cannot be mistaken for a
     * real start or end.
     */
    int NONE = -1;

    /**
     * Name of the node.
     *
     * @return name
     */
    @NonNull
    String name();

    /**
     * Start of the node in the original text.
     *
     * @return start index
     */
    int start();

    /**
     * End of the node in the original text.
     *
     * @return end index
     */
    int getEnd();

    /**
     * @return {@code true} if the node is an inline element
     */
    boolean isInline();

    /**
     * Whether the node has been closed.
     *
     * @return {@code true} if the node has been closed
     */
    boolean isClosed();

    /**
     * Whether the node is empty (i.e. does not contain anything).
     *
     * @return {@code true} if the node is empty
     */
    boolean isEmpty();

    /**
     * @return this node as a {@link ContainerNode}
     */
    @NonNull
    ContainerNode getContainer();

    /**
     * @return this node as a {@link LeafNode}
     */
    @NonNull
    LeafNode getLeaf();

    /**
     * @return the attributes of the node
     */
    @NonNull
    Map<String, String> getAttributes();

    /**
     * @return {@code true} if this node is handled through {@link #getContainer()}
     */
    boolean isSelfClosing();

    /**
     * Has no members of its own. ContainerNode children are typed as ContainerNode, so a node that
     * is only a leaf never appears in getChildren. Callers use isSelfClosing to decide whether
     * getContainer applies.
     */
    interface LeafNode extends Node {
    }

    /**
     * Represents a node that can contain other nodes.
     * Container nodes can be connected via parent and child to build a tree.
     */
    interface ContainerNode extends Node {

        /**
         * @return parent container, or {@code null}
         */
        @Nullable
        Node.ContainerNode getParent();

        /**
         * @return {@code true} if it is a root node
         */
        boolean isRoot();

        /**
         * A list of nested nodes in this container.
         *
         * @return list of sub-nodes
         */
        @NonNull
        List<ContainerNode> getChildren();
    }
}
