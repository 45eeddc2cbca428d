/*
 * Adapts a list of location results to a ListView, with one row per item showing a title line and
 * an address line. Rows reuse convertView through a tagged ViewHolder, so findViewById runs only
 * when a row is first inflated.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXLocationData;

import java.util.List;

public class InputListAdapter extends BaseAdapter {

	private Context context;

	private List<MXLocationData> mlist;

	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it carries no
	 * state between rows.
	 */
	private ViewHolder holder;

	public InputListAdapter(Context context, List<MXLocationData> mlist) {
		this.context = context;
		this.mlist = mlist;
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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.location_details, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.detailsView = (TextView) convertView.findViewById(R.id.details);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set again on every bind, because recycled rows come back in whatever state
		// they were left.
		holder.detailsView.setVisibility(View.VISIBLE);
		// Texts are set only when the name is not the empty string and the address is non-null.
		// Otherwise the row's texts are cleared.
		if (!"".equals(mlist.get(position).getMXLocationName()) && !(mlist.get(position).getMXLocationAddress() == null)) {
			holder.titleView.setText(mlist.get(position).getMXLocationName());
			holder.detailsView.setText(mlist.get(position).getMXLocationAddress());
		} else {
			// Clearing is needed because a recycled row would otherwise keep the previous item's
			// texts.
			holder.titleView.setText("");
			holder.detailsView.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView titleView;
		TextView detailsView;
	}

}
