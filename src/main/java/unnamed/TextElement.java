/*
 * A card node holding mutable text; accept dispatches to the visitor's visit overload for this
 * type.
 */
package unnamed;

public class TextElement extends CardNode {

    private String text;

    public TextElement() {
    }

    public TextElement(String text) {
        this.text = text;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
