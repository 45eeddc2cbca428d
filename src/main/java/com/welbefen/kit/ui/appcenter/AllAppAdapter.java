/*
 * Adapter over a list of AppInfo for a grid. getView hands each tile to the static bindAppTile,
 * which AllAppExpandableListAdapter also uses, so both lists draw identical tiles. Editing, the
 * added oids and the edit handler are plain settings read at bind time, so a change to them shows
 * only when views are next bound.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles of the all-apps grid. While editing, each app shows a switch that tells whether it is
 * on the workbench; turning it sends ALL_APPS_ADD or ALLED_APPS_DELETE with the app to the edit
 * handler (AllAppsActivity). Placeholders keep their cell empty.
 */
public class AllAppAdapter<T extends AppInfo> extends BaseAdapter {

    private final Context context;
    /**
     * The list is held, not copied, so changes to it show after the next notifyDataSetChanged.
     */
    private final List<T> apps;
    private Handler editHandler;
    private boolean editing;
    private List<String> addedOids = new ArrayList<String>();

    public AllAppAdapter(Context context, List<T> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setEditHandler(Handler editHandler) {
        this.editHandler = editHandler;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /** The oids of the apps on the workbench. */
    public void setAddedOid(List<String> addedOids) {
        this.addedOids = addedOids;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindAppTile(context, convertView, parent, apps.get(position), editing, addedOids, editHandler);
    }

    static View bindAppTile(Context context, View convertView, ViewGroup parent, final AppInfo app, boolean editing,
                            List<String> addedOids, final Handler editHandler) {
        // A recycled tile is reused when one is passed in, so every part is reset below instead of
        // being assumed fresh.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_public_list_item, parent, false);
        View info = view.findViewById(R.id.app_info_container);
        ImageView avatar = (ImageView) view.findViewById(R.id.app_avatar_iv);
        TextView name = (TextView) view.findViewById(R.id.brand_service_nickname);
        CompoundButton addSwitch = (CompoundButton) view.findViewById(R.id.app_add_switch);
        view.findViewById(R.id.app_new_flag).setVisibility(View.GONE);
        view.findViewById(R.id.app_need_install_flag).setVisibility(View.GONE);
        view.findViewById(R.id.app_upgrade_progress).setVisibility(View.GONE);
        view.findViewById(R.id.app_remove_status_img).setVisibility(View.GONE);
        // The old listener is removed before setChecked; otherwise setting a recycled switch's
        // state would send a message for the app it showed before.
        addSwitch.setOnCheckedChangeListener(null);
        if (app.isPlaceHolder()) {
            info.setVisibility(View.INVISIBLE);
            avatar.setImageDrawable(null);
            name.setText(null);
            // in edit mode a tile without a switch keeps its room: a row of the grid is as tall as its last tile
            addSwitch.setVisibility(editing ? View.INVISIBLE : View.GONE);
            return view;
        }
        info.setVisibility(View.VISIBLE);
        name.setText(app.getName());
        if (app.getAvatar_url() != null) {
            // Draws a rounded image with corner radius 10; apps without an avatar URL get the
            // default head instead.
            ImageLoader.getInstance().displayRoundedImage(app.getAvatar_url(), avatar, 10);
        } else {
            avatar.setImageResource(R.drawable.mx_brand_default_head);
        }
        // Apps of type 0 get no switch even in edit mode, exactly as outside it.
        if (!editing || app.getType() == 0) {
            addSwitch.setVisibility(editing ? View.INVISIBLE : View.GONE);
            return view;
        }
        addSwitch.setVisibility(View.VISIBLE);
        // The switch is checked when the app's oid, as a string, is in the added list; a null list
        // leaves every switch off.
        addSwitch.setChecked(addedOids != null && addedOids.contains(String.valueOf(app.getOid())));
        addSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (editHandler != null) {
                    // Sends the app itself as the message object: switching on posts ALL_APPS_ADD
                    // and switching off posts ALLED_APPS_DELETE. With no handler the switch still
                    // moves but nothing is sent.
                    editHandler.obtainMessage(isChecked ? AllAppsActivity.ALL_APPS_ADD : AllAppsActivity.ALLED_APPS_DELETE, app).sendToTarget();
                }
            }
        });
        return view;
    }
}
