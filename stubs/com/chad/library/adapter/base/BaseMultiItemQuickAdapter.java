// Stand-in for BaseRecyclerViewAdapterHelper 3 (not served by any registry): the adapter whose rows pick their layout by item type.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import unnamed.ItemTyped;

/**
 * Each item's getItemType() is its view type; addItemType names the layout for each type.
 */
public abstract class BaseMultiItemQuickAdapter<T extends ItemTyped, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        int layout = layouts.get(viewType, 0);
        if (layout == 0) {
            // Throws IllegalStateException here, where the library's adapter fails with
            // IllegalArgumentException.
            throw new IllegalStateException("no layout for item type " + viewType);
        }
        return layout;
    }
}
