/*
 * Shows a drop-down with a fixed section and a group section, each filled from PopCenterEntity
 * items, plus a link that opens GroupActivity. The caller builds the content view and passes it
 * in; the constructor only finds the sections inside it. setContext must run before items are
 * added or anything is tapped, because inflation, the press colours and the activity start all
 * read the context field. showAtAnchor places the popup under an anchor view and then tells the
 * optional PopupCallback that it is visible.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GroupActivity;
import com.welbefen.kit.internal.common.bean.PopCenterEntity;

import java.util.ArrayList;

public class GroupListPopup extends PopupWindow {

    /**
     * The constructor does not set this; it comes from setContext and is read by item inflation
     * and by every listener.
     */
    Context context;
    LinearLayout fixLayout;
    protected LinearLayout groupsLayout;
    protected TextView viewGroupList, myGroupLabel;

    PopupCallback callback;

    public GroupListPopup(View content, int width, int height,
                          boolean focusable) {
        super(content, width, height, focusable);

        fixLayout = (LinearLayout) content.findViewById(R.id.fix_layout);
        myGroupLabel = (TextView) content.findViewById(R.id.mygroup_label);
        groupsLayout = (LinearLayout) content.findViewById(R.id.groups_layout);
        viewGroupList = (TextView) content.findViewById(R.id.view_group_list);

        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Outside touches dismiss a PopupWindow only when it has a background drawable, so the
        // empty BitmapDrawable is needed here.
        this.setBackgroundDrawable(new BitmapDrawable());

        viewGroupList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newGroupActivity = new Intent(context,
                        GroupActivity.class);
                context.startActivity(newGroupActivity);
            }
        });
    }

    /**
     * Replaces the fixed section: old rows are removed, then one row is inflated per item in list
     * order. Each row calls entity.getClickListener() only when tapped. These rows get no press
     * highlight.
     */
    public void addFixItems(ArrayList<PopCenterEntity> items) {
        fixLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final PopCenterEntity entity = items.get(i);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.mx_pop_center_item, null);
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(entity.getName());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    entity.getClickListener().onClick(view);
                }
            });
            fixLayout.addView(view);
        }
    }

    /**
     * Replaces the group section the same way as addFixItems. Each row gets the press highlight,
     * and the item's listener is read once here and attached directly to the text view.
     */
    public void addGroupItems(ArrayList<PopCenterEntity> items) {
        groupsLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.mx_pop_center_item, null);
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(items.get(i).getName());
            setPressHighlight(view);
            textView.setOnClickListener(items.get(i).getClickListener());
            groupsLayout.addView(view);
        }
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Turns the view light blue on ACTION_DOWN and back to no colour on ACTION_UP. Returning false
     * leaves the event unconsumed, so normal touch handling continues.
     */
    public void setPressHighlight(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackgroundColor(context.getResources().getColor(R.color.mx_lightblue));
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setBackgroundColor(context.getResources().getColor(R.color.mx_no_color));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Offsets are measured from the anchor's left edge. With CENTER, a popup 300 wide over an
     * anchor 100 wide gives -(300-100)/2 = -100, which centres it; anchor 300 and popup 100 gives
     * +100. RIGHT lines up the right edges: 300 and 100 give -200. LEFT uses no offset.
     */
    public void showAtAnchor(View anchor, VioletPopupLayoutGravity gravity) {
        switch (gravity) {
            case CENTER:
                if (this.getWidth() > anchor.getWidth()) {
                    this.showAsDropDown(anchor,
                            -(this.getWidth() - anchor.getWidth()) / 2, 0);
                } else {
                    this.showAsDropDown(anchor,
                            (anchor.getWidth() - this.getWidth()) / 2, 0);
                }
                break;
            case LEFT:
                this.showAsDropDown(anchor);
                break;
            case RIGHT:
                if (this.getWidth() > anchor.getWidth()) {
                    this.showAsDropDown(anchor,
                            -(this.getWidth() - anchor.getWidth()), 0);
                } else {
                    this.showAsDropDown(anchor, anchor.getWidth()
                            - this.getWidth(), 0);
                }
                break;
        }
        // The callback is optional and receives true after the popup is shown, for every gravity.
        if (callback != null) {
            callback.onVisibilityChanged(true);
        }
    }
}
