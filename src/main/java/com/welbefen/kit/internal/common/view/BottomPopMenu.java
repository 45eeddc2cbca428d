/*
 * Builds a full-width white list in code: one row for each TITLES entry, paired with the ZOOMS
 * value at the same index, and then a cancel row. Each size row dismisses the popup before
 * posting, so the receiver never finds the menu still open; cancel only dismisses. The handler is
 * read at click time, so setting or replacing it after construction still takes effect.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;

/**
 * The web page's text size menu at the bottom of the screen. Picking a size sends message 5 to
 * the handler with the text zoom in percent as a string ("100" is normal).
 */
public class BottomPopMenu extends PopupWindow {
    private static final int MSG_TEXT_ZOOM = 5;
    private static final int[] TITLES = {R.string.mx_label_font_style_small, R.string.mx_label_font_style_base,
            R.string.mx_label_font_style_larger, R.string.mx_label_font_style_largest, R.string.mx_label_font_style_big};
    /**
     * Must keep the same length and order as TITLES, because the loop runs over TITLES and reads
     * ZOOMS by the same index; for example, the third row posts "115".
     */
    private static final int[] ZOOMS = {85, 100, 115, 130, 150};

    private Handler handler;

    public BottomPopMenu(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        for (int i = 0; i < TITLES.length; i++) {
            // Copied into a final local so that each listener keeps its own row's value.
            final int zoom = ZOOMS[i];
            TextView item = new TextView(context);
            item.setText(TITLES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setTextColor(Color.BLACK);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Without a handler, a pick only closes the menu.
                    if (handler != null) {
                        // obtainMessage(what, obj) puts the string in msg.obj, with what set to 5.
                        handler.sendMessage(handler.obtainMessage(MSG_TEXT_ZOOM, String.valueOf(zoom)));
                    }
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView cancel = new TextView(context);
        cancel.setText(R.string.mx_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setTextColor(Color.GRAY);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a tap outside or the back key closes the menu
        // without a pick.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
