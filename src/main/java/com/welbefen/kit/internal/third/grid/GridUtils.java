/*
 * Static helpers for drag-reorder grids: half of a View's laid-out size, and moves and swaps done
 * in place on a raw List.
 */
package com.welbefen.kit.internal.third.grid;

import android.view.View;

import java.util.List;

public class GridUtils {
	/**
	 * @param view
	 * @return half of view's height
	 */
	public static float getHalfHeight(View view) {
		// The difference is halved as an int before it widens to float, so a height of 7 gives
		// 3.0.
		return  Math.abs((view.getBottom() - view.getTop()) / 2);
	}

	/**
	 * @param view
	 * @return half of view's width
	 */
	public static float getHalfWidth(View view) {
		return  Math.abs((view.getRight() - view.getLeft()) / 2);
	}

	/**
	 * Removes an element at index fromIndex and inserts it in index toIndex.
	 * 
	 * @param list
	 * @param fromIndex
	 * @param toIndex
	 */
	@SuppressWarnings("rawtypes")
	public static void moveElement(List list, int fromIndex, int toIndex) {
		// The element is removed first, so toIndex counts positions in the list that is one
		// shorter.
		list.add(toIndex, list.remove(fromIndex));
	}

	/**
	 * Swaps elements at index index1 and index2.
	 * 
	 * @param list
	 * @param index1
	 * @param index2
	 */
	@SuppressWarnings("rawtypes")
	public static void swapElements(List list, int index1, int index2) {
		Object item = list.get(index1);
		list.set(index1, list.get(index2));
		list.set(index2, item);
	}
}
