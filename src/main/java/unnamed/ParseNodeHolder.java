/*
 * Accepts a CardNode, exposes its ScopeInfo and reports whether it is enabled.
 */
package unnamed;

public interface ParseNodeHolder {
    void attachNode(CardNode cardNode);

    ScopeInfo getScopeInfo();

    boolean isEnabled();
}
