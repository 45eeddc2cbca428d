/*
 * Styles a TextView as a red rounded pill, hidden at first. It can move its target into a new
 * FrameLayout that takes the target's place in the parent, with the badge drawn above the target.
 * applyPosition turns the chosen position into a FrameLayout gravity, which takes effect only once
 * the badge sits in such a frame. The count has no field of its own: increment and decrement parse
 * the shown text and write the result back.
 */
package com.welbefen.kit.meetkit.xylink.share.imageselector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count (a red dot with a number) over another view. The target is wrapped, in its
 * parent, in a frame that also holds the badge.
 */
public class BadgeView extends TextView {

    /**
     * Each constant maps to a gravity in applyPosition; the default is top right.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int position = POSITION_TOP_RIGHT;

    /**
     * @param attach whether to put the badge over the target now (else it is shown only over a
     *               target already wrapped)
     */
    public BadgeView(Context context, View target, boolean attach) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // 5 dp, e.g. 15 px at density 3, gives a minimum 60 px square with a 30 px corner radius,
        // so a one-digit badge is a circle.
        int pad = Math.round(5 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setMinWidth(pad * 4);
        setMinHeight(pad * 4);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(pad * 2);
        bg.setColor(Color.parseColor("#FF4545"));
        setBackground(bg);
        setVisibility(GONE);
        if (attach && target != null) {
            wrap(target);
        }
    }

    private void wrap(View target) {
        ViewParent parent = target.getParent();
        // A target not yet in a ViewGroup is left alone, and the badge is then attached nowhere.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // The index and layout params are read before the removal, so the frame takes the target's
        // exact slot and size.
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        group.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.setId(View.generateViewId());
        group.addView(frame, index, lp);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so it is drawn on top of it.
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPosition();
    }

    /**
     * Where over the target: {@link #POSITION_TOP_LEFT} to {@link #POSITION_CENTER}; any other
     * value puts it at the end, centred on the height (beside a button's text).
     */
    public void setBadgePosition(int position) {
        this.position = position;
        applyPosition();
    }

    private void applyPosition() {
        // Before wrapping the badge has no FrameLayout params; the position is then only stored,
        // and wrap applies it later.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (position) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.TOP | Gravity.START;
                break;
            case POSITION_TOP_RIGHT:
                lp.gravity = Gravity.TOP | Gravity.END;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.BOTTOM | Gravity.START;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.BOTTOM | Gravity.END;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                break;
        }
        setLayoutParams(lp);
    }

    /**
     * animate is not used; both forms only change visibility.
     */
    public void show(boolean animate) {
        setVisibility(VISIBLE);
    }

    public void show() {
        show(false);
    }

    public void hide(boolean animate) {
        setVisibility(GONE);
    }

    public void hide() {
        hide(false);
    }

    /**
     * Unlike View.isShown, checks only the badge's own visibility and not that of its ancestors.
     */
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    private int count() {
        CharSequence t = getText();
        // Empty or non-numeric text counts as 0, e.g. "9+" gives 0 and " 7 " gives 7.
        if (TextUtils.isEmpty(t)) {
            return 0;
        }
        try {
            return Integer.parseInt(t.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds to the number shown; returns the new number. */
    public int increment(int by) {
        // There is no lower bound here: increment(-3) with 1 shown gives -2.
        int n = count() + by;
        setText(String.valueOf(n));
        return n;
    }

    /** Takes from the number shown (not below 0); returns the new number. */
    public int decrement(int by) {
        // E.g. with 2 shown, decrement(5) shows 0; the badge stays visible at 0.
        int n = Math.max(0, count() - by);
        setText(String.valueOf(n));
        return n;
    }
}
