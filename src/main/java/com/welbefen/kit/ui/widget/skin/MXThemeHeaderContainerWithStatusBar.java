/*
 * Builds a vertical header whose first child is a plain view as tall as the status bar, then
 * paints that view and switches the status bar mode to match its color. The constructor reads the
 * optional mxStatusBarColor attribute, adds the placeholder at index 0 and then refreshes the
 * theme, which needs the placeholder to exist. innerRefreshTheme picks the attribute color or the
 * group-3 theme color, and setStatusBarColorInt and setStatusBarColorRes override it at run time.
 * setStatusBarMode finds the hosting Activity through the context chain and passes it a flag that
 * is true only for opaque white.
 */
package com.welbefen.kit.ui.widget.skin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseLinearLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * A themeable vertical container for MX layout headers.
 * It puts a status bar sized placeholder view at the top and colors it.
 * The color is taken from the mxStatusBarColor attribute, or from the
 * theme color of group-3 when the attribute is not set.
 * When the color is "#ffffffff", the StatusBar is set to light mode.
 */
public class MXThemeHeaderContainerWithStatusBar extends MXThemeBaseLinearLayout {

    /**
     * Compared with the lowercased output of colorIntToColorString, so only fully opaque white
     * (ARGB 0xFFFFFFFF) matches; any alpha below ff fails.
     */
    private static final String WHITE_COLOR = "#ffffffff";

    /**
     * Used only when mHasStatusBarColor is true; otherwise innerRefreshTheme uses the group-3 color.
     */
    @ColorInt
    private int mStatusBarColor = -1;
    /**
     * True only when the inflating XML sets mxStatusBarColor; stays false for instances built in
     * code with null attrs.
     */
    private boolean mHasStatusBarColor;
    private View mPlaceHolderView;

    public MXThemeHeaderContainerWithStatusBar(Context context) {
        this(context, null);
    }

    public MXThemeHeaderContainerWithStatusBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeHeaderContainerWithStatusBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStatusBarColor(attrs);
        setOrientation(LinearLayout.VERTICAL);
        setupStatusBarPlaceHolderView();

        // Must run after setupStatusBarPlaceHolderView, because innerRefreshTheme paints
        // mPlaceHolderView.
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    private String colorIntToColorString(@ColorInt int color) {
        // %08X prints all 32 ARGB bits as unsigned hex, so -1 becomes "#FFFFFFFF" and 0x80FF0000
        // becomes "#80FF0000".
        return String.format("#%08X", color);
    }

    private void initStatusBarColor(@Nullable AttributeSet attrs) {
       if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MXThemeHeaderContainerWithStatusBar);
           this.mHasStatusBarColor = ta.hasValue(R.styleable.MXThemeHeaderContainerWithStatusBar_mxStatusBarColor);
           // The fallback -1 is only stored; innerRefreshTheme ignores mStatusBarColor unless
           // hasValue reported the attribute.
           this.mStatusBarColor = ta.getColor(R.styleable.MXThemeHeaderContainerWithStatusBar_mxStatusBarColor, -1);
           ta.recycle();
        }
    }

    private void setStatusBarMode(@ColorInt int color) {
        String colorStr = colorIntToColorString(color).toLowerCase();
        // The Activity is found by unwrapping the context; without one the mode is left as is.
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }

        // For an activity embedded in a parent activity, the mode is applied to the parent
        // instead.
        if (activity.getParent() != null) {
            activity = activity.getParent();
        }

        if (TextUtils.equals(WHITE_COLOR, colorStr)) {
            MXStatusBarUtils.setStatusBarMode(activity, true);
        } else {
            MXStatusBarUtils.setStatusBarMode(activity, false);
        }
    }

    private static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so it is tested inside the loop; the walk ends with
        // null at the first context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void setupStatusBarPlaceHolderView() {
        this.mPlaceHolderView = new View(getContext());
        int statusBarHeight = MXStatusBarUtils.getStatusBarHeight(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, statusBarHeight);
        mPlaceHolderView.setLayoutParams(params);
        // Index 0 keeps the placeholder above any other children; setStatusBarColorInt depends on
        // it staying there.
        this.addView(this.mPlaceHolderView, 0);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        // The group must be set before getThemeGroupColorInt, which reads the color of the current
        // group.
        delegate.setThemeGroup("group-3");
        int statusBarColor = !mHasStatusBarColor ? delegate.getThemeGroupColorInt() : mStatusBarColor;
        this.mPlaceHolderView.setBackgroundColor(statusBarColor);
        setStatusBarMode(statusBarColor);
    }

    public void setStatusBarColorInt(@ColorInt int colorInt) {
        // Takes the first child rather than mPlaceHolderView, so it colors whatever view sits at
        // index 0.
        View statusBar = getChildAt(0);
        statusBar.setBackgroundColor(colorInt);
        setStatusBarMode(colorInt);
    }

    public void setStatusBarColorRes(@ColorRes int colorRes) {
        // The resource is resolved against the view's context, so colors that depend on the theme
        // follow that context.
        setStatusBarColorInt(ContextCompat.getColor(getContext(), colorRes));
    }
}
