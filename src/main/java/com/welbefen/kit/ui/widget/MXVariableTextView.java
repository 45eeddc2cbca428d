/*
 * Keeps a text view's size proportional to the font style stored in AppSessionState. Each
 * constructor reads the opt-out attribute into fixedSize and then calls resizeTextSize. That call
 * keeps the first size it sees as defaultTextSize and sets the size to that baseline times the
 * style's dimension divided by Constant.Dimensions.heightMedium. onDraw reapplies this before each
 * draw. getScale reports the same ratio, and subclasses can override it through setScale.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.core.AppSessionState;

public class MXVariableTextView extends TextView {
    /**
     * Pixel baseline, where -1 means not yet captured. Every resize starts from this value, so
     * calling resizeTextSize on each draw does not keep growing the text.
     */
    private float defaultTextSize = -1;
    private Context context;
    private static final float DEFAULT_SCALE = 1.0f;
    private float mScale = DEFAULT_SCALE;
    /**
     * Defaults to true. Setting the attribute to false stops the resizing and makes getScale
     * return 1.
     */
    private boolean fixedSize = true;

    private void initFontStyle(Context context, AttributeSet attrs){
        if(attrs != null){
            TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.MXVariableTextView);
            fixedSize = ta.getBoolean(R.styleable.MXVariableTextView_MXIsSupportChangeSize,true);
            ta.recycle();
        }
    }

    /**
     * Example: a 20 px baseline under a style whose dimension is half of heightMedium gives 10 px.
     * Styles the switch does not list keep ratio 1.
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
        setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultTextSize*dimen/(float)Constant.Dimensions.heightMedium);
    }

    /**
     * Captures the baseline if no resize has run yet. Once setScale has stored a non-default
     * mScale, that value is returned instead of the style ratio.
     */
    protected float getScale() {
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
        // Without a session font style, the text is drawn at whatever size it already has.
        if(fontStyle == null){
            super.onDraw(canvas);
            return ;
        }
        resizeTextSize();
        super.onDraw(canvas);
    }
    public MXVariableTextView(Context context,int unit, float fontSize) {
        super(context);
        this.context = context;
        initFontStyle(context,null);
        // The caller's size is set before resizing, so it becomes the baseline that styles scale
        // from.
        setTextSize(unit,fontSize);
        resizeTextSize();
    }
    public MXVariableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Attributes are read first because fixedSize decides whether the resize runs at all.
        initFontStyle(context,attrs);
        resizeTextSize();
    }

    public MXVariableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFontStyle(context,attrs);
        resizeTextSize();
    }

    public MXVariableTextView(Context context) {
        super(context);
        this.context = context;
        initFontStyle(context,null);
        resizeTextSize();
    }

    /**
     * Multiplies the current text size by the given factor and remembers the factor for getScale.
     * Passing the scale already stored changes nothing.
     */
    protected void setScale(float scale){
        if(scale <= 0){
            // Zero is rejected here too, because the check uses less-or-equal.
            throw new IllegalStateException("scale must not be a negative");
        }else if(scale != this.mScale){
            this.mScale = scale;
            setTextSize(scale*getTextSize());
        }

    }


}
