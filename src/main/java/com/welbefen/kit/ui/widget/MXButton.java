/*
 * Scales a button's text size by the app-wide font style that AppSessionState reports for the
 * context. The three-argument constructor stores the context, reads MXIsSupportChangeSize into
 * fixedSize, centres the text and then calls resizeTextSize once. That method multiplies the size
 * from XML by a ratio of Constant.Dimensions values against heightMedium. The shorter constructors
 * chain into the three-argument one and then call initFontStyle again, which reads the same
 * attribute a second time with the same result.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.core.AppSessionState;

public class MXButton extends Button {

    private Context                         context;
    /**
     * True means the text follows the font style; it is set from the MXIsSupportChangeSize
     * attribute.
     */
    private boolean                         fixedSize       = true;
    /**
     * The text size in pixels before any scaling, captured on the first resize; it stays -1 until
     * then, and the scaling always starts from it.
     */
    private float                           defaultTextSize = -1;

    public MXButton(Context context){
        this(context, null);
        initFontStyle(context, null);
    }

    public MXButton(Context context, AttributeSet attrs){
        this(context, attrs, 0);
        initFontStyle(context, attrs);
    }

    public MXButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        initFontStyle(context, attrs);
        this.setGravity(Gravity.CENTER);
        resizeTextSize();
    }

    private void resizeTextSize(){
        // When the attribute turns resizing off, the text keeps its size from XML.
        if(!fixedSize)
            return;
        FontStyle fontStyel = AppSessionState.getInstance().getFontStyle(context);
        float textSize = this.getTextSize();
        if(defaultTextSize == -1){
            defaultTextSize = textSize;
        }
        // heightMedium is the starting value, so a style that matches no case keeps a ratio of 1.
        int currentWidth = Constant.Dimensions.heightMedium;
        switch(fontStyel){
            case Small:
                currentWidth = Constant.Dimensions.heightSmall;
                break;
            case Base:
                currentWidth = Constant.Dimensions.heightMedium;
                break;
            case Larger:
                currentWidth = Constant.Dimensions.heightLarge;
                break;
            case Largest:
                currentWidth = Constant.Dimensions.widthSmall;
                break;
            case Big:
                currentWidth = Constant.Dimensions.widthMedium;
                break;
            case BigX:
                currentWidth = Constant.Dimensions.widthLarge;
                break;
        }
        // The float size is multiplied before dividing, so fractions survive. Base gives a ratio
        // of exactly 1, so a 30px size stays 30px. The unit is pixels because getTextSize returns
        // pixels.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * currentWidth / Constant.Dimensions.heightMedium);
    }

    /**
     * A missing attribute reads as true; null attrs leave fixedSize unchanged. The TypedArray is
     * recycled after the read.
     */
    private void initFontStyle(Context context, AttributeSet attrs){
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MXButton);
            fixedSize = typedArray.getBoolean(R.styleable.MXButton_MXIsSupportChangeSize, true);
            typedArray.recycle();
        }

    }

    @Override
    protected void onDraw(Canvas canvas){
    	FontStyle fontStyel = AppSessionState.getInstance().getFontStyle(context);
        if(fontStyel == null){
            super.onDraw(canvas);
        }else{
            super.onDraw(canvas);
        }
    }

}
