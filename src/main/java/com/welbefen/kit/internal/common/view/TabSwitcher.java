/*
 * Draws a row of tabs with an underline beneath the selected one. onFinishInflate builds the cells
 * from the styled titles, or keeps the child views from the layout, and gives each a click
 * listener that selects it. select recolours the tabs and asks for a redraw. dispatchDraw then
 * paints the underline over the children, using the width that setLineWidth works out on each size
 * change. The selected index carries over between refreshTabs calls.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

/**
 * A row of equal tabs with a line under the selected one. The titles come from the layout
 * ({@code mxTabTitles}, a string array) or from TextViews placed inside it. A tap selects the tab
 * and tells the listener.
 */
public class TabSwitcher extends LinearLayout {

    /**
     * Told when a tab is picked. Override the one the screen works with: onTabSelected hands on to
     * onItemClick, which hands on to onTabSwitched.
     */
    public abstract static class TabSwitchListener {
        public void onTabSelected(View v, int index) {
            onItemClick(v, index);
        }

        public void onItemClick(View v, int index) {
            onTabSwitched(v, index);
        }

        public void onTabSwitched(View v, int index) {
        }
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence[] titles;
    private TabSwitchListener listener;
    /**
     * Index of the selected tab; refreshTabs and dispatchDraw clamp it to the current child count.
     */
    private int selected;
    /**
     * Underline width in px. It stays 0 until the first size change, and then the full tab width
     * is used.
     */
    private int lineWidth;
    private final int lineHeight;

    public TabSwitcher(Context context) {
        this(context, null);
    }

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // The underline is 2 dp thick and is drawn along the bottom edge.
        lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabSwitcher);
            // Null when the attribute is absent; refreshTabs then keeps the child views from the
            // layout.
            titles = a.getTextArray(R.styleable.TabSwitcher_mxTabTitles);
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the layout's own children are added, so they can be wired up or replaced.
        refreshTabs();
    }

    public void setOnItemClickLisener(TabSwitchListener listener) {
        this.listener = listener;
    }

    /** Builds the tab cells again (titles from the layout, or the TextViews already inside). */
    public void refreshTabs() {
        // Titles replace every child. Without titles the existing children stay and only get click
        // listeners.
        if (titles != null && titles.length > 0) {
            removeAllViews();
            for (CharSequence title : titles) {
                TextView tab = new TextView(getContext());
                tab.setText(title);
                tab.setGravity(Gravity.CENTER);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                tab.setPadding(0, pad, 0, pad);
                // Width 0 with weight 1 splits the row evenly between the tabs.
                addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index, v);
                }
            });
        }
        // Keeps the old selection where it still exists: selected 3 with two tabs becomes 1, and
        // with no tabs it becomes 0. The null view means the listener is not told.
        select(Math.min(selected, Math.max(0, getChildCount() - 1)), null);
    }

    public void refreshLayout() {
        requestLayout();
    }

    /** The underline spans one tab. */
    public void setLineWidth() {
        // An equal share per tab: 300 px over 3 tabs gives 100 px.
        lineWidth = getChildCount() == 0 ? 0 : getWidth() / getChildCount();
        invalidate();
    }

    private void select(int index, View clicked) {
        selected = index;
        // The theme colour is read on every selection, so a skin change shows on the next one.
        int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == index);
            // Only TextView children are recoloured; other children just get their selected state.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == index ? themeColor : Color.DKGRAY);
            }
        }
        invalidate();
        // Only real taps reach the listener; selections made by refreshTabs pass a null view.
        if (clicked != null && listener != null) {
            listener.onTabSelected(clicked, index);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setLineWidth();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the underline sits on top of them.
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // Clamped again because children may have been removed since the last selection.
        View tab = getChildAt(Math.min(selected, getChildCount() - 1));
        int width = lineWidth > 0 ? Math.min(lineWidth, tab.getWidth()) : tab.getWidth();
        // Centres the underline under the tab: a 120 px tab with a 100 px line starts 10 px in.
        int left = tab.getLeft() + (tab.getWidth() - width) / 2;
        linePaint.setColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        canvas.drawRect(left, getHeight() - lineHeight, left + width, getHeight(), linePaint);
    }
}
