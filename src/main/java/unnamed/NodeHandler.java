package unnamed;

/**
 * Callback that receives a CardNode together with a name.
 */
public interface NodeHandler {
    void handle(String name, CardNode node);
}
