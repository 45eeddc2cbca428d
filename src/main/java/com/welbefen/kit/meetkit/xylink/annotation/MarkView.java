/*
 * Checkable tool button made of a title and a bottom-centered icon, whose text color and icon
 * switch with the checked state. Each click toggles the state. setChecked informs the single
 * OnCheckStateChangedListener only when the value actually changes, which lets MarkToolbar call
 * setChecked from inside the callback without looping. Appearance comes from styled attributes at
 * construction and can be replaced later through the color and drawable setters. Those setters
 * repaint only when the look they change is the one currently on display.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.utils.ClickListener;
import com.welbefen.kit.meetkit.xylink.utils.DensityUtils;

public class MarkView extends RelativeLayout implements Checkable {
    private TextView titleView;
    private ImageView iconView;
    private boolean checked;
    /**
     * Defaults, used when the layout does not supply checkedTitleColor or uncheckTitleColor.
     */
    private ColorStateList checkedColor = ColorStateList.valueOf(Color.parseColor("#44B5FF"));
    private ColorStateList uncheckColor = ColorStateList.valueOf(Color.parseColor("#4DFFFFFF"));
    private Drawable checkedIcon;
    private Drawable uncheckIcon;
    private OnCheckStateChangedListener checkStateListener;

    public MarkView(Context context) {
        this(context, null);
    }

    public MarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(attrs);

    }


    private void initView(AttributeSet attrs) {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_mark_view, this);

        View rootView = findViewById(R.id.mark_view_root);
        titleView = findViewById(R.id.mark_view_title_iv);
        iconView = findViewById(R.id.mark_view_icon_iv);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MarkView);
        String title = ta.getString(R.styleable.MarkView_titleText);
        // The initial state is shown by updateAppearance below without any callback, since no
        // listener is set yet at this point.
        checked = ta.getBoolean(R.styleable.MarkView_checkState, false);
        ColorStateList checkedTitleColor = ta.getColorStateList(R.styleable.MarkView_checkedTitleColor);
        if (checkedTitleColor != null) {
            checkedColor = checkedTitleColor;
        }
        checkedIcon = ta.getDrawable(R.styleable.MarkView_checkedIcon);
        ColorStateList uncheckTitleColor = ta.getColorStateList(R.styleable.MarkView_uncheckTitleColor);
        if (uncheckTitleColor != null) {
            uncheckColor = uncheckTitleColor;
        }
        uncheckIcon = ta.getDrawable(R.styleable.MarkView_uncheckIcon);
        // getLayoutDimension accepts either a dimension or match_parent/wrap_content, and falls
        // back to WRAP_CONTENT when the attribute is absent.
        int iconWidth = ta.getLayoutDimension(R.styleable.MarkView_iconWidth, LayoutParams.WRAP_CONTENT);
        int iconHeight = ta.getLayoutDimension(R.styleable.MarkView_iconHeight, LayoutParams.WRAP_CONTENT);
        // markType 0 keeps the 54 by 50 dp size with 10 sp text. Any other value gives a compact
        // 36 by 37 dp button with 8 sp text.
        int markType = ta.getInt(R.styleable.MarkView_markType, 0);
        ta.recycle();

        int viewWidth = DensityUtils.dp2px(getContext(), 54);
        int viewHeight = DensityUtils.dp2px(getContext(), 50);
        int textSize = 10;

        if (markType != 0) {
            viewWidth = DensityUtils.dp2px(getContext(), 36);
            viewHeight = DensityUtils.dp2px(getContext(), 37);
            textSize = 8;
        }

        LayoutParams layoutParams = new LayoutParams(viewWidth, viewHeight);
        // The size is applied to the inflated root view, not to this layout itself.
        rootView.setLayoutParams(layoutParams);

        titleView.setText(title);
        // setTextSize with a single argument treats the value as scaled pixels.
        titleView.setTextSize(textSize);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                iconWidth,
                iconHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconView.setLayoutParams(lp);

        updateAppearance(checked);


        // Each click passed on by ClickListener flips the checked state, and so may fire the state
        // listener.
        setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                toggle();
            }
        });
    }

    private void updateAppearance(boolean checked) {
        if (checked) {
            titleView.setTextColor(checkedColor);
            iconView.setImageDrawable(checkedIcon);
        } else {
            titleView.setTextColor(uncheckColor);
            iconView.setImageDrawable(uncheckIcon);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing at all: no repaint and no callback.
        if (this.checked != checked) {
            this.checked = checked;
            updateAppearance(checked);
            if (checkStateListener != null) {
                checkStateListener.onCheckStateChanged(this, checked);
            }
        }
    }

    public void setCheckedColor(ColorStateList checkedColor) {
        this.checkedColor = checkedColor;

        // Applied to the title right away only when the checked state is the one on display;
        // otherwise it takes effect at the next state change.
        if (checked) {
            titleView.setTextColor(checkedColor);
        }
    }

    /**
     * MarkToolbar sets both drawables of the color button to the chosen swatch, so the icon
     * matches the color whether the button is checked or not.
     */
    public void setCheckedDrawable(Drawable drawable) {
        checkedIcon = drawable;
        if (checked) {
            iconView.setImageDrawable(drawable);
        }
    }

    public void setOnCheckStateChangedListener(OnCheckStateChangedListener l) {
        this.checkStateListener = l;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setUncheckColor(ColorStateList uncheckColor) {
        this.uncheckColor = uncheckColor;

        if (!checked) {
            titleView.setTextColor(uncheckColor);
        }
    }

    public void setUncheckDrawable(Drawable drawable) {
        uncheckIcon = drawable;

        if (!checked) {
            iconView.setImageDrawable(drawable);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Package-private, so only code inside this package can implement it.
     */
    interface OnCheckStateChangedListener {
        void onCheckStateChanged(MarkView markView, boolean checked);
    }
}
