package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.core.AppSessionState;


public class MXVariableCheckBox extends AppCompatCheckBox {

    // 是否支持字体大小变化
    private boolean mIsVariableSize = true;

    // Text size before the first scaling, used as the base on every attach
    private float mBaseTextSize = -1f;

    public MXVariableCheckBox(Context context) {
        this(context, null);
    }

    public MXVariableCheckBox(Context context, AttributeSet attrs) {
        // Falls back to the themed checkbox style when no style is passed.
        this(context, attrs, androidx.appcompat.R.attr.checkboxStyle);
    }

    public MXVariableCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Without attributes, size changes stay enabled.
        if (null == attrs) return;
        TypedArray ta = context.obtainStyledAttributes(attrs
                , R.styleable.MXVariableCheckBox);
        mIsVariableSize = ta.getBoolean(R.styleable.MXVariableCheckBox_MXIsSupportChangeSize, true);
        ta.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach and scales the text size recorded before the first scaling.
        resizeTextSize();
    }

    /**
     * 以Base字体为基准按当前字体设置改变字体大小
     */
    private void resizeTextSize() {
        if (!mIsVariableSize) return;
        FontStyle fontStyle = AppSessionState.getInstance().getFontStyle(getContext());
        int boldWidth = 0;
        switch (fontStyle) {
            case Small:
                boldWidth = Constant.Dimensions.heightSmall;
                break;
            case Base:
                boldWidth = Constant.Dimensions.heightMedium;
                break;
            case Larger:
                boldWidth = Constant.Dimensions.heightLarge;
                break;
            case Largest:
                boldWidth = Constant.Dimensions.widthSmall;
                break;
            case Big:
                boldWidth = Constant.Dimensions.widthMedium;
                break;
            case BigX:
                boldWidth = Constant.Dimensions.widthLarge;
                break;
            default:
                boldWidth = Constant.Dimensions.heightMedium;
                break;
        }
        // Converting to float first keeps the division below from being integer division.
        float percent = boldWidth;
        if (mBaseTextSize < 0) mBaseTextSize = getTextSize();
        float textSize = mBaseTextSize;
        // The new size is the base size times the style's constant divided by BASE. If the
        // style's constant is 1.2 times BASE, 14px becomes 16.8px, and Base leaves it unchanged.
        // PX is used because getTextSize returns pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize * percent / Constant.Dimensions.heightMedium);
    }
}
