/*
 * Builds a dropdown menu in code: a scrolling list of feed rows sits above two fixed buttons for
 * creating and managing groups. init refills the list from CacheManager's current user and group
 * map. updateHeight calls init and caps the window at two thirds of the screen, after which the
 * show methods report onOpen. A tapped row goes to the handler set through setswitchPopHandler,
 * while the buttons dismiss the menu and start their screens for a result. Any dismissal reaches
 * both listeners through one internal forwarder.
 */
package com.welbefen.kit.api.bean;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.GroupActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.contact.NewCircleActivity;

import java.util.HashMap;
import java.util.List;

import unnamed.CacheManager;

/**
 * The circle's feed menu, dropped from the title: the followed feed, the groups the user is in
 * (a choice goes to the switch handler as message 0 for the followed feed, 1 with the group), and
 * the buttons to create a group and to manage the groups.
 */
public class CirclePopCenter extends PopupWindow {

    /** Told when the menu opens and closes. */
    public interface OnStateChangedListener {
        void onDismiss();

        void onOpen();
    }

    /** Request codes the circle screen expects from the two buttons. */
    private static final int REQUEST_NEW_GROUP = 10001;
    private static final int REQUEST_CHANGE_GROUP = 10002;

    private final Activity activity;
    private final LinearLayout content;
    private final LinearLayout groupList;
    private final TextView createButton;
    private final TextView optionButton;
    /**
     * Receives feed choices; when it is null, a tap only closes the menu.
     */
    private Handler switchHandler;
    private OnStateChangedListener stateListener;
    /**
     * The caller's dismiss listener, kept here because the window's own slot holds the forwarder
     * set in the constructor.
     */
    private OnDismissListener dismissListener;

    public CirclePopCenter(Activity activity, View contentView, int width, int height) {
        super(contentView, width, height, true);
        this.activity = activity;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // contentView must be a LinearLayout, or this cast throws; it is made vertical and then
        // receives the list and the buttons.
        content = (LinearLayout) contentView;
        content.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(activity);
        groupList = new LinearLayout(activity);
        groupList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(groupList);
        // Height 0 with weight 1 gives the ScrollView only the space the two buttons leave, so
        // when the window height is capped, the rows scroll while the buttons stay visible.
        content.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        createButton = row(activity.getString(R.string.mx_create_group_name_hint));
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed first; the screen's result returns to the activity's
                // onActivityResult with request code 10001, or 10002 for the management button.
                dismiss();
                CirclePopCenter.this.activity.startActivityForResult(new Intent(CirclePopCenter.this.activity, NewCircleActivity.class), REQUEST_NEW_GROUP);
            }
        });
        content.addView(createButton);
        optionButton = row(activity.getString(R.string.mx_label_group_management));
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                CirclePopCenter.this.activity.startActivityForResult(new Intent(CirclePopCenter.this.activity, GroupActivity.class), REQUEST_CHANGE_GROUP);
            }
        });
        content.addView(optionButton);
        // Registered through super because this class's own setOnDismissListener only stores a
        // listener. On dismissal, the state listener is told before the caller's one.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (stateListener != null) {
                    stateListener.onDismiss();
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    private TextView row(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 14 dp to pixels for the screen density, for example 28 px at density 2.0, and
        // applies that padding on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, activity.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.stateListener = listener;
    }

    public void setswitchPopHandler(Handler handler) {
        this.switchHandler = handler;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // Only stores the listener: replacing the framework listener would cut off stateListener.
        this.dismissListener = listener;
    }

    /** Lists the followed feed and the groups the current user is in. */
    public void init() {
        // Clearing first lets init run before every opening without repeating rows.
        groupList.removeAllViews();
        TextView followed = row(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION.getDesc(activity));
        followed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(0, null);
            }
        });
        groupList.addView(followed);
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // With no user or no identity, only the followed-feed row stays in the list.
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        List<String> joined = account.getCurrentIdentity().getJoined_groups();
        HashMap<String, GroupPO> groups = CacheManager.getInstance().getGroupMap();
        if (joined == null || groups == null) {
            return;
        }
        // Rows follow the order of the joined ids. An id missing from the cached group map is
        // skipped, so that group simply does not appear.
        for (String id : joined) {
            final GroupPO group = groups.get(id);
            if (group == null) {
                continue;
            }
            TextView view = row(group.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(1, group);
                }
            });
            groupList.addView(view);
        }
    }

    private void send(int what, GroupPO group) {
        if (switchHandler != null) {
            // obtainMessage puts the choice in what and the group in obj, which is null for the
            // followed feed. This branch does not dismiss the menu.
            Message message = switchHandler.obtainMessage(what, group);
            switchHandler.sendMessage(message);
        } else {
            dismiss();
        }
    }

    public void handleCreateCicleBtn(boolean show) {
        // GONE frees the button's space, so the height measured by a later updateHeight shrinks.
        createButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void handleGroupOptionBtn(boolean show) {
        optionButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Fits the menu to at most two thirds of the screen before it opens. */
    public void updateHeight(Activity activity) {
        init();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Measures at most the screen width and with unlimited height, so getMeasuredHeight is the
        // full natural height of all rows and buttons.
        content.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Uses integer math: on a 1920 px screen the cap is 1280, so content measuring 1500 px
        // gets 1280 and scrolls, while content measuring 600 px stays 600.
        setHeight(Math.min(content.getMeasuredHeight(), metrics.heightPixels * 2 / 3));
    }

    public void resetAllGroupHeight(Activity activity) {
        updateHeight(activity);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // onOpen fires after the framework has shown the window.
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        if (stateListener != null) {
            stateListener.onOpen();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (stateListener != null) {
            stateListener.onOpen();
        }
    }
}
