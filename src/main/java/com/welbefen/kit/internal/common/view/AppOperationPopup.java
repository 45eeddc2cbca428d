/*
 * Builds the long-press menu in code. The constructor chooses the items from the app's common-use
 * flag and the caller's flags, measures the finished row once, and stores x/y offsets that callers
 * read through the getters. Each item's click dismisses the popup first and only then hands the
 * work to HandleAppCenterData or starts the editor, so the menu never stays open over a dialog or
 * a new screen. The context is kept for the divider views, the dp conversion and the actions.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.appcenter.MXEditSubscribeAppActivity;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;

/**
 * Long-press menu of an app icon in the app centre: a dark bubble centred over the icon (under
 * it when there is no room above).
 * <p>
 * Items:
 * <ul>
 * <li>"Add" when the app is not a common app ({@code commonUse != "Y"}): adds it to the common
 * apps (limited to the configured maximum);</li>
 * <li>"Remove" when it is a common app and may be removed (not default-installed): removes it
 * from the common apps;</li>
 * <li>"Edit" when opened from the common-apps grid ({@code fromCommonUse}): opens the common-apps
 * editor.</li>
 * </ul>
 * The app lists refresh through the broadcasts the app centre data handler sends.
 */
public class AppOperationPopup extends PopupWindow {

    private final Context context;
    private final AppInfo appInfo;
    private final LinearLayout content;
    /**
     * Measured once in the constructor. The popup itself is sized WRAP_CONTENT, so these values
     * feed only the offsets and getContentWidth.
     */
    private final int contentWidth;
    private final int contentHeight;
    private final int xOffset;
    private final int yOffset;

    public AppOperationPopup(Context context, AppInfo appInfo, String commonUse, boolean fromCommonUse,
                             boolean canRemove, int anchorWidth, int anchorHeight, int[] location) {
        super(context);
        this.context = context;
        this.appInfo = appInfo;

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#E6333333"));
        bg.setCornerRadius(dp(6));
        content.setBackground(bg);

        // TextUtils.equals accepts null, so a null commonUse counts as not common and shows Add.
        boolean common = TextUtils.equals("Y", commonUse);
        if (!common) {
            addItem(R.string.mx_app_search_item_handle_app_add, v -> addToCommonUse());
        } else if (canRemove) {
            addItem(R.string.mx_app_search_item_handle_app_delete, v -> removeFromCommonUse());
        }
        if (fromCommonUse) {
            addItem(R.string.mx_all_app_edit, v -> {
                dismiss();
                MXEditSubscribeAppActivity.start(context);
            });
        }

        setContentView(content);
        // Measuring before the popup is shown lets the offsets use the real size; UNSPECIFIED lets
        // each item take its natural width.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentWidth = content.getMeasuredWidth();
        contentHeight = content.getMeasuredHeight();
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a tap outside the bubble or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // showAsDropDown places the popup under the anchor's left edge; move it over the anchor,
        // centred, or keep it under the anchor when it would go above the top of the screen.
        xOffset = (anchorWidth - contentWidth) / 2;
        // Without a screen location the top counts as 0, which always chooses the spot under the
        // anchor.
        int top = location != null && location.length > 1 ? location[1] : 0;
        int statusBar = dp(25);
        // Example at density 1: top 300 and content 40 give 300 - 40 - 4 = 256, which is not below
        // 25, so y is -(anchorHeight + 44) and the bubble sits 4 px above the anchor; with top 50
        // it goes 4 px below the anchor instead.
        yOffset = top - contentHeight - dp(4) < statusBar ? dp(4) : -(anchorHeight + contentHeight + dp(4));
    }

    private void addItem(int textRes, View.OnClickListener l) {
        // A 1 px divider, inset 8 dp at top and bottom, goes before every item except the first.
        if (content.getChildCount() > 0) {
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#66FFFFFF"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.topMargin = dp(8);
            lp.bottomMargin = dp(8);
            content.addView(line, lp);
        }
        TextView item = new TextView(context);
        item.setText(textRes);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(14), dp(10), dp(14), dp(10));
        item.setOnClickListener(l);
        content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addToCommonUse() {
        dismiss();
        // The cap is read from the app centre manager at click time and handed to addCommonUseApp.
        int max = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();
        HandleAppCenterData.getInstance().addCommonUseApp(context, appInfo, max, new MXCommonCallBack() {
            @Override
            public void onSuccess(Object object) {
                // Only a success is reported to the user from this menu.
                KitCommonUtils.showToastCharSequence(context, context.getString(R.string.mx_toast_have_been_added));
            }

            @Override
            public void mxError(Object object) {
            }
        });
    }

    private void removeFromCommonUse() {
        dismiss();
        // Removal goes through the handler's delete dialog; the popup has already been dismissed
        // by then, so it does not sit over that dialog.
        HandleAppCenterData.getInstance().showDeleteDialog(context, appInfo, true, null);
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    /** Measured width of the menu content. */
    public int getContentWidth() {
        return contentWidth;
    }

    /**
     * The int cast rounds down: 4 dp at density 2.625 is 10.5, which gives 10 px.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }
}
