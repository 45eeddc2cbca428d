/*
 * Base adapter for a reorderable single-column list. It keeps items in its own ArrayList,
 * registers each one with StableIdAdapter before adding it so ids stay tied to items, and calls
 * notifyDataSetChanged after every change. Moves reuse GridUtils, the column count is reported as
 * zero, and subclasses provide the row views.
 */
package com.welbefen.kit.internal.third.list;

import android.content.Context;

import com.welbefen.kit.internal.third.grid.GridUtils;
import com.welbefen.kit.internal.third.grid.StableIdAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListItemAdapter extends StableIdAdapter {

	private ArrayList<Object> items;
	private Context context;

	protected ListItemAdapter(Context context) {
		this.items = new ArrayList<Object>();
		this.context = context;
	}

	public ListItemAdapter(Context context, List<?> items) {
		this.items = new ArrayList<Object>();
		this.context = context;
		loadItems(items);
	}

	private void loadItems(List<?> items) {
		// Registering first means every item in the list has an id by the time getItemId looks it
		// up.
		registerItems(items);
		this.items.addAll(items);
	}

	/**
	 * Removes the item at draggedItemPosition and inserts it at position.
	 * 
	 * @param dragedItemPosition
	 * @param position
	 */
	@Override
	public void moveItem(int dragedItemPosition, int position) {
		// Only the destination is checked. With 4 items, moving 3 to 0 removes the last item and
		// inserts it at the front, so [a,b,c,d] becomes [d,a,b,c].
		if (position < getCount()) {
			GridUtils.moveElement(items, dragedItemPosition, position);
			notifyDataSetChanged();
		}
	}

	// -----------------------------------------

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	// -----------------------------------------

	/**
	 * Inserts item at position.
	 * 
	 * @param position
	 * @param item
	 */
	public void insertItem(int position, Object item) {
		registerItem(item);
		items.add(position, item);
		notifyDataSetChanged();
	}

	/**
	 * Adds passed item to the end of the list.
	 * 
	 * @param item
	 */
	public void appendItem(Object item) {
		registerItem(item);
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Adds passed items to the end of the list.
	 * 
	 * @param items
	 */
	public void appendItems(List<?> items) {
		registerItems(items);
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Clears all items from the dataset.
	 */
	public void clear() {
		clearRegistry();
		items.clear();
		notifyDataSetChanged();
	}

	protected Context getContext() {
		return context;
	}

	public List<Object> getItems() {
		return items;
	}

	public void removeItem(Object item) {
		// Matched by equals, so only the first equal entry is removed from the list before its id
		// is dropped.
		items.remove(item);
		unregisterItem(item);
		notifyDataSetChanged();
	}

	/**
	 * Overwrites the current data set with passed items.
	 * 
	 * @param items
	 */
	public void replaceItems(List<?> items) {
		// clear resets the id map but not the counter, so the replacement items get fresh ids
		// above all earlier ones.
		clear();
		loadItems(items);
		notifyDataSetChanged();
	}

	@Override
	public int getColumnCount() {
		return 0;
	}
}
