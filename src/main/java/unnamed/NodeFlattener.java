package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NodeFlattener {
    @NonNull
    public abstract List<CardNode> flattenChildren(@NonNull CardNode cardNode);

    @NonNull
    public static NodeFlattener create() {
        return new DefaultNodeFlattener();
    }

    static class DefaultNodeFlattener extends NodeFlattener {
        DefaultNodeFlattener() {
        }

        @Override
        @NonNull
        public List<CardNode> flattenChildren(@NonNull CardNode cardNode) {
            List<CardNode> arrayList;
            CardNode child = cardNode.getFirstChild();
            // A node with no children comes back as an immutable one-element list of itself.
            if (child == null) {
                return Collections.singletonList(cardNode);
            }
            arrayList = new ArrayList<>();
            while (child != null) {
                // IgnoredNode children are left out of the result but still unlinked below.
                if (!(child instanceof IgnoredNode)) {
                    arrayList.add(child);
                }
                // Take the next sibling before unlinking so the walk can continue.
                CardNode next = child.getNext();
                child.unlink();
                child = next;
            }
            return arrayList;
        }
    }
}
