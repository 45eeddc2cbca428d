/*
 * Expandable adapter whose groups are category objects, with a parallel list of app lists as
 * children: child list i belongs to group i. Group views are plain TextViews built in code, and
 * child views are drawn by AllAppAdapter.bindAppTile with this adapter's editing flag, added oids
 * and handler.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The all-apps list by category: a header per category and its apps below, as tiles like the grid
 * (AllAppAdapter), with the same edit switches.
 */
public class AllAppExpandableListAdapter<T extends AppInfo> extends BaseExpandableListAdapter {

    private final Context context;
    private List<T> groups;
    private List<List<AppInfo>> children;
    private Handler editHandler;
    private boolean editing;
    private List<String> addedOids = new ArrayList<String>();

    public AllAppExpandableListAdapter(Context context, List<T> groups, List<List<AppInfo>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    public void setEditHandler(Handler editHandler) {
        this.editHandler = editHandler;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setAddedOid(List<String> addedOids) {
        this.addedOids = addedOids;
    }

    public void changeData(List<T> groups, List<List<AppInfo>> children) {
        this.groups = groups;
        // A null children list becomes an empty one, which makes the group count 0.
        this.children = children == null ? new ArrayList<List<AppInfo>>() : children;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Only groups with a matching child list are shown: three groups with two child lists give
        // two groups.
        return Math.min(groups.size(), children.size());
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<AppInfo> apps = children.get(groupPosition);
        // A null app list for a group counts as no children.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they can't be stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp converted to pixels: at density 2.0 the header gets 24 px at the top and sides and
        // 12 px below.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding / 2);
        header.setText(groups.get(groupPosition).getName());
        return header;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled header TextView is not used as a tile, so bindAppTile inflates a fresh one
        // instead.
        return AllAppAdapter.bindAppTile(context, convertView instanceof TextView ? null : convertView, parent,
                (AppInfo) getChild(groupPosition, childPosition), editing, addedOids, editHandler);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns true so that taps on app tiles reach the list's child click listener.
        return true;
    }
}
