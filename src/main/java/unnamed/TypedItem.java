/*
 * Section list item whose item type is -99 for headers and -100 otherwise.
 */
package unnamed;

import com.chad.library.adapter.base.entity.SectionEntity;

public abstract class TypedItem implements SectionEntity {
    @Override
    public int getItemType() {
        if (isHeader()) {
            return -99;
        }
        return -100;
    }
}
