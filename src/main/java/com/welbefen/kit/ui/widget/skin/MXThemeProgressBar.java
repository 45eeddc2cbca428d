/*
 * Styles a horizontal progress bar drawable from XML attributes: a rounded, stroked track and a
 * rounded fill revealed from the start edge. initAttributes reads radius, stroke width and three
 * colors once in the constructor, and every theme refresh rebuilds the layered drawable from those
 * stored values.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseProgressBar;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeProgressBar extends MXThemeBaseProgressBar {
    /**
     * Corner radius in pixels from MXRadius; the default 15 is used as raw pixels.
     */
    private float mRadius;
    private int mStrokeColor;
    private int mSolidUnselectColor;
    private int mSolidSelectColor;
    /**
     * Stroke width in pixels from MXStrokeWidth; cast to int when drawn, so 2.7 draws as 2.
     */
    private float stroke;
    private final static int STROKE = 2;
    private final static float RADIUS = 15;

    private void initAttributes(AttributeSet attrs) {

        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.MXThemeProgressBar);
        mRadius = ta.getDimension(R.styleable.MXThemeProgressBar_MXRadius, RADIUS);
        stroke = ta.getDimension(R.styleable.MXThemeProgressBar_MXStrokeWidth, STROKE);
        // The fallback theme color is read from preferences once here; later theme changes do not
        // reach this field.
        mStrokeColor = ta.getColor(R.styleable.MXThemeProgressBar_MXStrokeColor, MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        mSolidUnselectColor = ta.getColor(R.styleable.MXThemeProgressBar_MXSolidUnselectColor, Color.WHITE);
        mSolidSelectColor = ta.getColor(R.styleable.MXThemeProgressBar_MXSolidSelectColor, MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        ta.recycle();
    }


    public MXThemeProgressBar(Context context) {
        this(context, null);
    }

    public MXThemeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams params) {
        ThemeDelegate delegate = getThemeDelegate();
        // The colors used below are the fields set in initAttributes, not a group color.
        delegate.setThemeGroup("group-4");

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setColor(this.mSolidSelectColor);
        gd2.setCornerRadius(this.mRadius);

        // ClipDrawable draws the share of the fill given by its level, from the start edge:
        // progress 30 of max 100 sets level 3000 of 10000, so 30% of the width shows.
        ClipDrawable clipDrawable = new ClipDrawable(gd2, Gravity.START, ClipDrawable.HORIZONTAL);

        GradientDrawable gd1 = new GradientDrawable();
        gd1.setStroke((int) stroke, this.mStrokeColor);
        gd1.setColor(this.mSolidUnselectColor);
        gd1.setCornerRadius(this.mRadius);
        Drawable[] progDraws = new Drawable[2];

        progDraws[0] = gd1;
        progDraws[1] = clipDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(progDraws);
        // These ids let ProgressBar find the track and the clipped layer whose level it drives.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        setProgressDrawable(layerDrawable);
    }

}
