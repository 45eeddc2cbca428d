/*
 * Wraps one object, and toString throws NullPointerException when that object is null.
 */
package unnamed;

public class ValueHolder {
    protected Object value;

    public ValueHolder(Object object) {
        value = object;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
