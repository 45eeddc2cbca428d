// Stand-in for BaseRecyclerViewAdapterHelper 3 (not served by any registry): a list entry that is either a section header or a row.
package com.chad.library.adapter.base.entity;

public interface SectionEntity {
    boolean isHeader();

    int getItemType();
}
