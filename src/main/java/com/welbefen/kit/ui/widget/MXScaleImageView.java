/*
 * Sizes an image view from one exact side and a stored ratio, or scales an exact fixed size by the
 * app's font setting. The mode and ratio come from XML attributes in the constructor or from the
 * setters, and each setter requests a new layout. onMeasure reads both values. It falls back to
 * normal ImageView measurement when the mode is unset, the ratio is zero, or the side it needs is
 * not an exact non-zero size.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.AppSessionState;

public class MXScaleImageView extends AppCompatImageView {

    /**
     * Mode code compared against WIDTH, HEIGHT and FIXED; 0 means no custom sizing, and any other
     * unmatched value also ends in the default measurement.
     */
    private int mScaleType = 0;
    private static final int WIDTH = 1;
    private static final int HEIGHT = 2;
    private static final int FIXED = 3;

    /**
     * A value of 0 turns off custom sizing in every mode, FIXED included, even though FIXED never
     * divides by it.
     */
    private float mScaleRadio;

    private android.content.Context mContext;// 外部传递Context

    public MXScaleImageView(Context context) {
        this(context, null);
        mContext = context;
    }

    public MXScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public MXScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MXScaleImageView);
        mScaleRadio = ta.getFloat(R.styleable.MXScaleImageView_viewScaleRadio,
                0);
        // Both attributes default to 0, so a view declared without them measures like a plain
        // ImageView.
        mScaleType = ta.getInt(R.styleable.MXScaleImageView_viewScaleType, 0);// 默认是0
        ta.recycle();
    }

    /**
     * 通过字体比例系数重新设置图片宽高
     *
     * @return 当前字体对应的缩放系数
     */
    private double getScaleValue() {
        // Maps the session font style to a multiplier that steps by 0.1 from 0.9 to 1.4; Base and
        // any unlisted style give 1.0.
        double scale = 1;
        FontStyle fontStyle = AppSessionState.getInstance().getFontStyle(mContext);
        switch (fontStyle) {
            case Small:
                scale = 0.9;
                break;
            case Base:
                scale = 1.0;
                break;
            case Larger:
                scale = 1.1;
                break;
            case Largest:
                scale = 1.2;
                break;
            case Big:
                scale = 1.3;
                break;
            case BigX:
                scale = 1.4;
                break;
            default:
                scale = 1.0;
                break;
        }
        return scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mScaleType == 0 || mScaleRadio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // FIXED needs both sides exact and non-zero, and keeps the size the parent gave before
        // applying the font factor.
        if (mScaleType == FIXED && widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY && widthSpecSize != 0 && heightSpecSize != 0) {
            // At factor 1 the size passes through unchanged, skipping the double multiply and
            // floor.
            if (getScaleValue() == 1) {
                setMeasuredDimension(widthSpecSize, heightSpecSize);
            } else {
                // Each side is multiplied and floored: 100x50 under Larger gives
                // floor(110.00000000000001) by floor(55.00000000000001), that is 110x55.
                setMeasuredDimension((int) Math.floor(widthSpecSize * getScaleValue()), (int) Math.floor(heightSpecSize * getScaleValue()));
            }
        } else if (mScaleType == WIDTH && widthSpecMode == MeasureSpec.EXACTLY && widthSpecSize != 0) {
            // Height is the width divided by the ratio, truncated toward zero: width 300 with
            // ratio 1.5 gives height 200.
            setMeasuredDimension(widthSpecSize, (int) (widthSpecSize / mScaleRadio));
        } else if (mScaleType == HEIGHT && heightSpecMode == MeasureSpec.EXACTLY && heightSpecSize != 0) {
            // Width is the height divided by the ratio, truncated: height 200 with ratio 2 gives
            // width 100.
            setMeasuredDimension((int) (heightSpecSize / mScaleRadio), heightSpecSize);
        } else {
            // Any other combination, such as WIDTH mode with a wrap_content width, measures as an
            // ordinary ImageView.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 设置 scale radio
     *
     * @param scaleRadio
     */
    public void setScaleRadio(float scaleRadio) {
        mScaleRadio = scaleRadio;
        // requestLayout makes onMeasure run again with the new ratio, and invalidate redraws the
        // image in the new bounds.
        requestLayout();
        invalidate();
    }

    /**
     * 设置Scale type
     *
     * @param type
     */
    public void setScaleType(ImageScaleType type) {
        // Maps the enum to the matching int code; the FIXED case falls into a default that only
        // breaks, so it ends the same way as the other cases.
        switch (type) {
            case WIDTH:
                mScaleType = WIDTH;
                break;
            case HEIGHT:
                mScaleType = HEIGHT;
                break;
            case FIXED:;
                mScaleType = FIXED;
            default:
                break;
        }
        requestLayout();
        invalidate();
    }

    public enum ImageScaleType {
        WIDTH, HEIGHT, FIXED // scale类型
    }

    /**
     * 设置Scale type
     *
     * @param type
     */
    public void setScaleType(int type) {
        // Stores the raw code with no range check; values other than 1, 2 and 3 send onMeasure to
        // the default measurement.
        mScaleType = type;
        requestLayout();
        invalidate();
    }
}
