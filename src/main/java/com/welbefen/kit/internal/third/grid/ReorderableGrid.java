package com.welbefen.kit.internal.third.grid;

/**
 * Adapter contract for drag reordering: move one item, and report the column count.
 */
public interface ReorderableGrid {

    /**
     *  移动指定位置的item到另一个新的位置
     */
    public void moveItem(int oldPosition, int newPosition);

    /**
     * 获取gridView的列数
     */
    public int getColumnCount();

}
