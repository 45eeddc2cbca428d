/*
 * Horizontal row of quick-app entries for a conversation. Each non-null app gets an entry with its
 * bottom icon and a shortened name, and tapping it opens the app through ChatController. A
 * trailing "more" entry is always appended and opens MXChatQuickPluginActivity with the
 * conversation and group flag. refreshApps clears every child and rebuilds the row from a new
 * list.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.ui.chat.MXChatQuickPluginActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.List;

public class MXChatQuickPluginView extends LinearLayout {

    /**
     * Conversation and group flag are fixed at construction and used by every tap handler,
     * including the "more" entry.
     */
    private Conversation conversation;
    private List<MXChatQuickApp> quickApps;
    private boolean isGroup;

    public MXChatQuickPluginView(Context context, Conversation conversation, boolean isGroup, List<MXChatQuickApp> quickApps) {
        super(context);
        this.conversation = conversation;
        this.isGroup = isGroup;
        this.quickApps = quickApps;
        setOrientation(HORIZONTAL);
        populateItems();
    }

    /**
     * With null params the entry is added with the container's default layout params.
     */
    private void addMoreButton(LinearLayout.LayoutParams params) {
        View root = View.inflate(getContext(), R.layout.mx_chat_group_plugin_item_layout, null);
        ImageView iconIV = root.findViewById(R.id.mx_chat_plugin_icon);
        TextView textTV = root.findViewById(R.id.mx_chat_plugin_name);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.mx_chat_quick_tool_more_icon);
        iconIV.setImageDrawable(iconDrawable);
        textTV.setText(R.string.mx_chat_quick_plugin_more_tip);
        root.setOnClickListener(v -> MXChatQuickPluginActivity.start(getContext(), conversation, isGroup));

        if (null != params) {
            addView(root, params);
        } else {
            addView(root);
        }
    }

    private void populateItems() {
        // One params object is shared by every entry, giving each a 10dp left margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = WindowUtils.dip2px(getContext(), 10.0f);
        if (quickApps != null && !quickApps.isEmpty()) {
            for (int i = 0; i < quickApps.size(); i++) {
                MXChatQuickApp tmpApp = quickApps.get(i);
                if (null == tmpApp) {
                    continue;
                }

                View root = View.inflate(getContext(), R.layout.mx_chat_group_plugin_item_layout, null);
                ImageView iconIV = root.findViewById(R.id.mx_chat_plugin_icon);
                TextView textTV = root.findViewById(R.id.mx_chat_plugin_name);

                String icon = tmpApp.getBottom_icon();
                // The icon value is resolved to a displayable URL before it is handed to the image
                // loader.
                String displayURL = ImageUtil.resolveUrl(icon);
                ImageLoader.getInstance().displayImage(displayURL, iconIV);

                String appName = tmpApp.getName();
                if (!TextUtils.isEmpty(appName)) {
                    // Names longer than four characters are cut to three plus "...", so "Calendar"
                    // becomes "Cal..." while a four-character name is kept whole.
                    if (appName.length() > 4) {
                        appName = appName.substring(0, 3).concat("...");
                    }
                }
                textTV.setText(appName);
                // Each listener captures its own app from this iteration, so each tap opens the
                // app that was shown.
                root.setOnClickListener(v -> {
                    ChatController.getInstance().openChatPluginApp(getContext(), tmpApp, conversation);
                });
                addView(root, layoutParams);
            }
            // The "more" entry is added in both branches, so even an empty list yields one visible
            // entry.
            addMoreButton(layoutParams);
        } else {
            addMoreButton(layoutParams);
        }

    }

    /**
     * Rebuilds the row from the new list; the conversation and group flag given at construction
     * stay in use for taps.
     */
    public void refreshApps(int cid, boolean isGroup, List<MXChatQuickApp> quickApps) {
        removeAllViews();
        this.quickApps = quickApps;
        populateItems();
    }
}
