package com.welbefen.kit.internal.third.grid;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class StableIdAdapter extends BaseAdapter implements ReorderableGrid {
	/**
	 * Returned by getItemId if no id exists for the given position.
	 * 
	 */
	public static final int NO_ID = -1;

	private HashMap<Object, Integer> itemIds;
	private int nextId = 0;

	public StableIdAdapter() {
		itemIds = new HashMap<Object, Integer>();
	}

	/**
	 * Generates ids for new items and registers them.
	 * 
	 * @param items
	 */
	protected void registerItems(List<?> items) {
		for (Object item : items)
			registerItem(item);
	}

	/**
	 * Generates an id for a new item and registers it.
	 * 
	 * @param item
	 */
	protected void registerItem(Object item) {
		itemIds.put(item, nextId++);
	}

	protected void clearRegistry() {
		itemIds.clear();
	}

	protected void unregisterItem(Object item) {
		itemIds.remove(item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long getItemId(int position) {
		if (position < 0 || position >= getCount())
			return NO_ID;

		Object item = getItem(position);
		Integer id = itemIds.get(item);
		return id == null ? NO_ID : id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasStableIds() {
		return true;
	}

}
