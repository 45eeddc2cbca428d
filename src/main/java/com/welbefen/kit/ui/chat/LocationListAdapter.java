/*
 * Renders the nearby location rows for LocationActivity. Row 0 shows only its name, other rows
 * show name and address, and showMap decides which positions show the selected checkmark. Row 0
 * starts selected; the activity swaps showMap on clicks and calls notifyDataSetChanged. The list
 * is held by reference, so rows the caller appends appear after a notify.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXLocationData;

import java.util.HashMap;
import java.util.List;

/*******
 * location list
 * <p>
 * for adapter
 *******/
public class LocationListAdapter extends BaseAdapter {
	private Context context;
	private List<MXLocationData> mlist;
	/***
	 * selected item map
	 */
	public HashMap<Integer, Boolean> showMap = new HashMap<Integer, Boolean>();

	/**
	 * Marks position 0 as selected from the start.
	 */
	public LocationListAdapter(Context context, List<MXLocationData> list) {
		this.context = context;
		this.mlist = list;
		showMap.put(0, true);
	}

	public HashMap<Integer, Boolean> getShowMap() {
		return showMap;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.location_details, null);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			vh.details = (TextView) convertView.findViewById(R.id.details);
			vh.selectedImg = (ImageView) convertView
					.findViewById(R.id.selected_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The first row hides its address line and shows only the name.
		if (position == 0) {
			vh.selectedImg.setVisibility(View.GONE);
			vh.details.setVisibility(View.GONE);
			vh.title.setVisibility(View.VISIBLE);
			vh.title.setText(mlist.get(position).getMXLocationName());
		} else {
			vh.details.setVisibility(View.VISIBLE);
			vh.title.setVisibility(View.VISIBLE);
			vh.selectedImg.setVisibility(View.GONE);
			vh.title.setText(mlist.get(position).getMXLocationName());
			vh.details.setText(mlist.get(position).getMXLocationAddress());
		}
		// Both branches above first set the checkmark to GONE, so a recycled view never keeps an
		// old mark; only positions mapped to true show it.
		if (showMap.containsKey(position)) {
			if (showMap.get(position)) {
				vh.selectedImg.setVisibility(View.VISIBLE);
			} else {
				vh.selectedImg.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * view holder class
	 */
	private class ViewHolder {
		TextView title, details;
		ImageView selectedImg;
	}

	/**
	 * Replaces the map by reference; the caller must call notifyDataSetChanged for rows to redraw.
	 */
	public void setShowMap(HashMap<Integer, Boolean> showMap) {
		this.showMap = showMap;
	}
}
