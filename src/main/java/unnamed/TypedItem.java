package unnamed;

/**
 * Item type is -99 when isAlternateType() holds and -100 otherwise.
 */
public abstract class TypedItem implements ItemTypeProvider {
    @Override
    public int getItemType() {
        if (isAlternateType()) {
            return -99;
        }
        return -100;
    }
}
