/*
 * Builds a row of quick-comment actions inside a popup's content view from string-array resources,
 * one item per named typed array. refreshItems rebuilds the row from the current liked, egg and
 * share flags, so those setters only take effect on the next refresh. Items come from one of two
 * lists depending on conversation mode, and a separate more container is shown only outside that
 * mode. Every item click and the more click dismiss the popup and forward the view to the shared
 * MessageClickListener.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageClickListener;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

public class CircleQuickCommentPopup extends PopupWindow {
    /**
     * Holds the content view passed to the constructor; refreshItems builds the items into it.
     */
    private View anchorView;
    private MessageClickListener listener;
    private boolean eggEnabled = false;
    private boolean shareEnabled = true;
    private boolean conversationMode = false;// 普通的聊天conversation轻应用和"话题"会话做区分
    private boolean liked = false;
    /**
     * Number of item views currently at the front of the items container, so the next rebuild
     * removes exactly those.
     */
    private int addedItemCount = 0;
    public CircleQuickCommentPopup(View contentView, boolean isConversationMode, int width, int height, MessageClickListener listener) {
        super(contentView, width, height);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        this.listener = listener;
        this.anchorView = contentView;
        this.conversationMode = isConversationMode;
    }

    private void addCommentItems(View contentView) {
        Context context = contentView.getContext();
        View lastView = null;
        LinearLayout parent = (LinearLayout) contentView.findViewById(R.id.mx_circle_items_container);
        LinearLayout moreContainer = (LinearLayout) contentView.findViewById(R.id.more_container);
        // Removes only the items added last time, starting at index 0, and leaves the container's
        // other children in place.
        parent.removeViews(0, addedItemCount);
        addedItemCount = 0;
        String[] idArrays;
        if (!conversationMode) {
            idArrays = context.getResources().getStringArray(R.array.circle_quick_comment_visible);
        } else {
            idArrays = context.getResources().getStringArray(R.array.circle_quick_comment_visible_conversation_topic);
        }
        for (int i = 0; i < idArrays.length; i++) {
            String str = idArrays[i];
            // Each entry names an array resource. An unknown name gives id 0, which makes
            // createItemView fail and return null, so that item is skipped.
            int id = context.getResources().getIdentifier(str, "array", context.getPackageName());
            View view = createItemView(context, id);
            if (view != null) {
                // Inserting at addedItemCount keeps the items in array order, ahead of the
                // container's other children.
                parent.addView(view, addedItemCount++);
            }
            // Assigned even when null, so lastView is the final entry's view, or null if that
            // entry was skipped.
            lastView = view;
        }
        idArrays = context.getResources().getStringArray(R.array.circle_quick_comment_more);

        // The more container shows only when the more array has entries and the popup is not in
        // conversation mode. Otherwise the last item's divider is made INVISIBLE, so the item
        // keeps its size.
        if (idArrays.length != 0 && !conversationMode) {
            moreContainer.setVisibility(View.VISIBLE);
            moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick(v);
                }
            });
        } else {
            moreContainer.setVisibility(View.GONE);
            if (lastView != null) {
                lastView.findViewById(R.id.mx_circle_comment_item_divider).setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * 获取item view
     * @param id   xml配置的resource id
     */
    private View createItemView(Context context, int id) {
        // Any exception here, such as a missing resource, is logged and yields null.
        try {
            TypedArray ta = context.getResources().obtainTypedArray(id);
            // An item array must have 3 or 4 entries: id string, label, icon, then an optional
            // source name read from index 3.
            if (ta.length() < 3 || ta.length() > 4) {
                return null;
            }
            final String itemId = ta.getString(0);
            String label = ta.getString(1);
            Drawable img = ta.getDrawable(2);
            final String sourceName = ta.length() > 3 ? ta.getString(3) : null;

            // The share item is dropped when the circle manager hides the share icon or
            // setShareEnabled(false) was called.
            if (TextUtils.equals(itemId, context.getResources().getString(R.string.circle_quick_comment_id_share))) {
                if (!MXUIEngine.getInstance().getCircleManager().isShowShareIcon() || !shareEnabled) {
                    return null;
                }
            }
            View view = LayoutInflater.from(context).inflate(R.layout.mx_circle_comment_item, null);
            // The divider takes the current theme color with its alpha changed to 0.2.
            view.findViewById(R.id.mx_circle_comment_item_divider).setBackgroundColor(Color.parseColor(ThemeUtils.changeColorAlpha(MXThemeSkinPreferenceUtil.getCurrentThemeColor(context), 0.2f)));
            int height = (int) context.getResources().getDimension(R.dimen.mx_reply_popupwindow_height);
            // A weight of 1 with WRAP_CONTENT width lets the items share the row's spare width;
            // the height comes from the reply popup dimension.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    height, 1.0f);
            view.setLayoutParams(lp);
            MXVariableTextView btn = (MXVariableTextView) view.findViewById(R.id.mx_circle_item_text);
            // A liked like item shows the unlike string instead of its label. An egg item with
            // eggEnabled set is given that same string below.
            if (liked && context.getString(R.string.circle_quick_comment_id_like).equals(itemId)) {
                btn.setText(context.getString(R.string.mx_work_circle_message_item_unlike));
            } else if (context.getString(R.string.circle_quick_comment_id_like).equals(itemId)) {
                btn.setText(label);
            } else {
                btn.setText(label);
            }

            if (eggEnabled && context.getString(R.string.circle_quick_comment_id_egg).equals(itemId)) {
                btn.setText(context.getString(R.string.mx_work_circle_message_item_unlike));
            } else if (context.getString(R.string.circle_quick_comment_id_egg).equals(itemId)) {
                btn.setText(label);
            }
            btn.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            // The view id is the resource id of entry 0, so the listener can tell items apart by
            // v.getId(). It is -1 if entry 0 is not a resource reference.
            view.setId(ta.getResourceId(0, -1));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Items that have a source name first hand their item id as target, plus the
                    // source name, to the listener.
                    if (sourceName != null) {
                        listener.setTargetName(itemId);
                        listener.setSourceName(sourceName);
                    }
                    listener.onClick(v);
                }
            });
            return view;
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }

    }


    /**
     * Allows 90 dip per configured entry, so 4 entries give 360 dip in pixels. Entries that
     * createItemView skips are still counted.
     */
    public int getPopupWidth(Context context) {
        String[] arrays;
        if (!conversationMode) {
            arrays = context.getResources().getStringArray(R.array.circle_quick_comment_visible);
        } else {
            arrays = context.getResources().getStringArray(R.array.circle_quick_comment_visible_conversation_topic);
        }
        return WindowUtils.dip2px(context, 90) * arrays.length;
    }

    public void refreshItems() {
        addCommentItems(anchorView);
    }

    public void setEggEnabled(boolean enabled) {
        eggEnabled = enabled;
    }

    public void setShareEnabled(boolean enabled) {
        shareEnabled = enabled;
    }

    public void setLiked(boolean isLiked) {
        this.liked = isLiked;
    }
}
