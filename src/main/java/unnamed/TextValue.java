/*
 * Leaf node whose single string serves as both its value and its text, and which dispatches
 * visitors to visitTextValue.
 */
package unnamed;

/**
 * Node holding a plain text value.
 */
public class TextValue extends CardNode implements ValueNode {

    private String value;

    /**
     * Leaves the value null, so getValue and getText return null until setValue is called.
     */
    public TextValue() {

    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getText() {
        return value;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitTextValue(this);
    }

    public void setValue(String strValue) {
        this.value = strValue;
    }


    public TextValue(String strValue) {
        this.value = strValue;
    }

}
