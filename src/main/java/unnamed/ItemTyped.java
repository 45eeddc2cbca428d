/*
 * Lets implementers report an integer item type through one method.
 */
package unnamed;

public interface ItemTyped {
    public int getItemType();

}
