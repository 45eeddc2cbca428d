/*
 * Card node that carries one name, returned unchanged by both getName and getDisplayName; with the
 * no-argument constructor it is null until setName. accept calls the visitor's visitNamedItem.
 */
package unnamed;

public class NamedItem extends CardNode implements Nameable {
    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitNamedItem(this);
    }

    public NamedItem() {

    }

    public void setName(String name) {
        this.name = name;
    }

    public NamedItem(String name) {
        this.name = name;
    }
}
