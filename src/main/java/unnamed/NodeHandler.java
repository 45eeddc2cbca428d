/*
 * Callback taking a name together with a commonmark Node to process.
 */
package unnamed;

import org.commonmark.node.Node;

public interface NodeHandler {
    void handle(String name, Node node);
}
