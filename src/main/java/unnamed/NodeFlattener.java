/*
 * Detaches a node's children into a list in document order, dropping link reference definitions; a
 * node with no children is returned alone in a one-element list.
 */
package unnamed;

import org.commonmark.node.Node;
import org.commonmark.node.LinkReferenceDefinition;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NodeFlattener {
    @NonNull
    public abstract List<Node> flattenChildren(@NonNull Node cardNode);

    @NonNull
    public static NodeFlattener create() {
        return new DefaultNodeFlattener();
    }

    static class DefaultNodeFlattener extends NodeFlattener {
        DefaultNodeFlattener() {
        }

        @Override
        @NonNull
        public List<Node> flattenChildren(@NonNull Node cardNode) {
            List<Node> children;
            Node child = cardNode.getFirstChild();
            // A childless node stays attached and comes back in an immutable one-element list.
            if (child == null) {
                return Collections.singletonList(cardNode);
            }
            children = new ArrayList<>();
            while (child != null) {
                // Link reference definitions are still unlinked below; they are just not returned.
                if (!(child instanceof LinkReferenceDefinition)) {
                    children.add(child);
                }
                // next is read before unlink, which clears the sibling links the walk depends on.
                Node next = child.getNext();
                child.unlink();
                child = next;
            }
            return children;
        }
    }
}
