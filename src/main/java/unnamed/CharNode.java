/*
 * Syntax node holding one mutable char, dispatched to a NodeVisitor through visit(this).
 */
package unnamed;

public class CharNode extends SyntaxNode {
    private char value;

    @Override
    public void accept(NodeVisitor v) {
        v.visit(this);
    }

    public char getValue() {
        return this.value;
    }

    public void setValue(char c) {
        this.value = c;
    }
}
