/*
 * Node that hands itself to the visitor's visit method for double dispatch.
 */
package unnamed;

public class VisitableNode extends AbstractNode {
  /**
   * Accept the visitor.
   **/
  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }
}
