/*
 * Builds a floating window as one FrameLayout holding a drawing layer, a marking toolbar above it
 * and a row of text buttons at the bottom. The buttons only report taps to the
 * ShareScreenMarkCallback. The view changes state only when its owner calls startMark or stopMark:
 * these set the marking flag and the children's visibility, switch the shared LayoutParams between
 * full screen and the bar size, and apply the change through refresh. setMarkCallback binds the
 * marking toolbar to the drawing layer, so call it before marking starts.
 */
package com.welbefen.kit.meetkit.xylink.share.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.sdk.model.LineMessage;
import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.annotation.PaletteView;
import com.welbefen.kit.meetkit.xylink.annotation.PaletteViewHelper;
import com.welbefen.kit.meetkit.xylink.annotation.ShareScreenMarkCallback;
import com.welbefen.kit.meetkit.xylink.annotation.ShareScreenMarkToolbar;

/**
 * The floating window while the screen is shared: a bar to stop sharing, mark, or close the
 * window; while marking, the marks layer over the screen and the marking bar.
 */
public class ScreenShareFloatView extends FrameLayout {

    /**
     * Changed in place by startMark and stopMark; refresh hands this same object to the
     * WindowManager.
     */
    private final WindowManager.LayoutParams layoutParams;
    /**
     * The bar size taken at construction, which stopMark restores after startMark set
     * MATCH_PARENT.
     */
    private final int barWidth;
    private final int barHeight;
    private final PaletteView paletteView;
    private final ShareScreenMarkToolbar markToolbar;
    private final LinearLayout menu;
    /**
     * Null until setMarkCallback and again after release; every button checks it, so taps do
     * nothing while it is null.
     */
    private ShareScreenMarkCallback callback;
    /**
     * Only startMark and stopMark change this; the mark button reads it to choose between
     * onStopMark and onStartMark.
     */
    private boolean marking;

    public ScreenShareFloatView(Activity activity, WindowManager.LayoutParams layoutParams) {
        super(activity);
        this.layoutParams = layoutParams;
        barWidth = layoutParams.width;
        barHeight = layoutParams.height;
        setBackgroundColor(Color.parseColor("#66000000"));
        paletteView = new PaletteView(activity);
        paletteView.setVisibility(GONE);
        // Added first so the toolbar and the menu, added after it, are drawn on top of it.
        addView(paletteView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        markToolbar = new ShareScreenMarkToolbar(activity);
        markToolbar.setVisibility(GONE);
        addView(markToolbar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The buttons appear left to right in the order of these calls.
        menuButton(R.string.mx_meeting_stop_share, () -> {
            if (callback != null) {
                callback.onStopShare();
            }
        });
        menuButton(R.string.mx_meeting_mark_start, () -> {
            if (callback == null) {
                return;
            }
            // The tap only tells the callback which state the view is in; the layout changes only
            // when the callback calls startMark or stopMark.
            if (marking) {
                callback.onStopMark();
            } else {
                callback.onStartMark();
            }
        });
        menuButton(R.string.mx_meeting_close_window, () -> {
            if (callback != null) {
                callback.onClose(getContext());
            }
        });
    }

    private void menuButton(int text, final Runnable action) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setTextColor(Color.WHITE);
        // 8 dp in pixels, for example density 2.75 gives round(22.0) = 22 px on each side.
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        b.setPadding(pad, pad, pad, pad);
        b.setOnClickListener(v -> action.run());
        menu.addView(b);
    }

    public void setMarkCallback(ShareScreenMarkCallback callback) {
        this.callback = callback;
        // A new PaletteViewHelper each call binds the toolbar to this palette and to the given
        // callback.
        new PaletteViewHelper(paletteView).bindShareScreenToolbar(markToolbar, callback);
    }

    public boolean isMarking() {
        return marking;
    }

    /** Marking on: the window spreads over the screen with the marks layer and the marking bar. */
    public void startMark() {
        marking = true;
        paletteView.setVisibility(VISIBLE);
        paletteView.setEnableDraw(true);
        markToolbar.setVisibility(VISIBLE);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        refresh();
    }

    public void stopMark() {
        marking = false;
        // Drawing is turned off and the lines are cleared before hiding, so the next startMark
        // begins on an empty layer.
        paletteView.setEnableDraw(false);
        paletteView.clear();
        paletteView.setVisibility(GONE);
        markToolbar.setVisibility(GONE);
        layoutParams.width = barWidth;
        layoutParams.height = barHeight;
        refresh();
    }

    public void showMenu() {
        // Toggles between shown and gone rather than only showing.
        menu.setVisibility(menu.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void clearLines() {
        paletteView.clear();
    }

    public void drawLine(LineMessage line) {
        paletteView.drawLine(line);
    }

    /** Lays the window out again after its size changed. */
    public void refresh() {
        // updateViewLayout needs an attached view; before attachment only the params change, and
        // it takes effect once the view is added with them.
        if (isAttachedToWindow()) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(this, layoutParams);
        }
    }

    /** The window goes: the marks go with it; {@code black} blanks it first. */
    public void release(boolean black) {
        if (black) {
            setBackgroundColor(Color.BLACK);
        }
        paletteView.setEnableDraw(false);
        paletteView.clear();
        // Without the callback, every later button tap is a no-op.
        callback = null;
        // The view stays in its window and is only hidden.
        setVisibility(View.GONE);
    }
}
