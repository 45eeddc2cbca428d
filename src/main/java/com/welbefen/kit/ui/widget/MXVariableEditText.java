/*
 * Scales this edit field's text to the font style stored in AppSessionState, unless a styled
 * attribute turns that off. Each constructor reads the attribute into fixedSize and then calls
 * resizeTextSize. That call records the first text size it sees as defaultTextSize. It then sets
 * the size to that baseline times the chosen style's dimension divided by
 * Constant.Dimensions.heightMedium. onDraw repeats this before every draw, so a style change shows
 * on the next redraw.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.core.AppSessionState;

public class MXVariableEditText extends EditText {
    /**
     * Baseline size in pixels, where -1 means not captured yet. Each resize multiplies this value
     * rather than the current size, so repeated resizes do not compound.
     */
    private float defaultTextSize = -1;
    private Context context;
    /**
     * True by default, including when no attributes are given. When false, resizeTextSize does
     * nothing and getScale returns 1.
     */
    private boolean fixedSize = true;
    private static final float DEFAULT_SCALE = 1.0f;
    private float mScale = DEFAULT_SCALE;
    private void initFontStyle(Context context, AttributeSet attrs){
        if(attrs != null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MXVariableEditText);
            fixedSize = ta.getBoolean(R.styleable.MXVariableTextView_MXIsSupportChangeSize,true);
            ta.recycle();
        }
    }
    /**
     * Example: with a 30 px baseline and a style whose dimension is 1.2 times heightMedium, the
     * size becomes 36 px. Base, and any style the switch does not list, keeps ratio 1.
     */
    private void resizeTextSize(){
        if(!fixedSize)
            return;
        FontStyle fontStyle = AppSessionState.getInstance().getFontStyle(context);
        float textSize = getTextSize();
        if( defaultTextSize == -1){
            defaultTextSize = textSize;
        }
        int dimen = Constant.Dimensions.heightMedium;
        switch (fontStyle){
            case Small:
                dimen = Constant.Dimensions.heightSmall;
                break;
            case Base:
                dimen = Constant.Dimensions.heightMedium;
                break;
            case Larger:
                dimen = Constant.Dimensions.heightLarge;
                break;
            case Largest:
                dimen = Constant.Dimensions.widthSmall;
                break;
            case Big:
                dimen = Constant.Dimensions.widthMedium;
                break;
            case BigX:
                dimen = Constant.Dimensions.widthLarge;
                break;
        }
        // The float cast keeps the ratio from being cut off by integer division.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultTextSize*dimen/(float)Constant.Dimensions.heightMedium);
    }

    /**
     * Uses the same mapping as resizeTextSize but returns the ratio without applying it. A
     * non-default mScale takes precedence over the ratio.
     */
    public float getScale() {
        if(!fixedSize)
            return DEFAULT_SCALE;
        FontStyle fontStyle = AppSessionState.getInstance().getFontStyle(context);
        float textSize = getTextSize();
        if( defaultTextSize == -1){
            defaultTextSize = textSize;
        }
        int dimen = Constant.Dimensions.heightMedium;
        switch (fontStyle){
            case Small:
                dimen = Constant.Dimensions.heightSmall;
                break;
            case Base:
                dimen = Constant.Dimensions.heightMedium;
                break;
            case Larger:
                dimen = Constant.Dimensions.heightLarge;
                break;
            case Largest:
                dimen = Constant.Dimensions.widthSmall;
                break;
            case Big:
                dimen = Constant.Dimensions.widthMedium;
                break;
            case BigX:
                dimen = Constant.Dimensions.widthLarge;
                break;
        }
        float scale = (float)dimen/Constant.Dimensions.heightMedium;
        if(mScale != DEFAULT_SCALE){
            scale = mScale;
        }
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        FontStyle fontStyle = AppSessionState.getInstance().getFontStyle(context);
        // With no session font style, the text is drawn at its current size.
        if(fontStyle == null){
            super.onDraw(canvas);
            return ;
        }
        resizeTextSize();
        super.onDraw(canvas);
    }

    public MXVariableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // fixedSize must be read before resizing, and the resize then captures the size from XML
        // as the baseline.
        initFontStyle(context,attrs);
        resizeTextSize();
    }

    public MXVariableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFontStyle(context,attrs);
        resizeTextSize();

    }

    public MXVariableEditText(Context context) {
        super(context);
        this.context = context;
        initFontStyle(context,null);
        resizeTextSize();
    }
}
