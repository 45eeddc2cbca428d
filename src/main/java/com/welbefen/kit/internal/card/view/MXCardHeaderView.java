/*
 * Builds a card header row from a JSON object: an optional icon read from "icon", followed by a
 * bold title of up to four lines read from the "text" and "color" fields of the "title" object.
 * Views are appended in that order inside a horizontal layout with 10dp of side padding. An inline
 * icon is decoded on the spot and added only when decoding yields a bitmap, while any other icon
 * value goes through ImageUtil and ImageLoader.
 */
package com.welbefen.kit.internal.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import unnamed.AccountHolder;

public class MXCardHeaderView extends LinearLayout{

    /**
     * Icon size is in dp and text size in sp; the text colour is the fallback used when the title
     * carries no colour that parses.
     */
    private final float iconSize = 22;
    private final float textSize = 16;
    private final String textColor = "#333333";

    public MXCardHeaderView(Context context) {
        this(context, null);
    }

    public MXCardHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXCardHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        int horizontalPadding = WindowUtils.dip2px(context,10);
        setPadding(horizontalPadding,0,horizontalPadding,0);
    }

    public void setCardHeaderJson(JSONObject jsonObject){
        // The "title" object must be present, because it is dereferenced below without a null
        // check.
        JSONObject title = jsonObject.getJSONObject("title");
        String icon = jsonObject.getString("icon");
        if(!TextUtils.isEmpty(icon)){
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int iconSizeInPx = WindowUtils.dip2px(getContext(),iconSize);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSizeInPx,iconSizeInPx);
            layoutParams.rightMargin = WindowUtils.dip2px(getContext(),4);
            // An inline icon whose decoding returns null is not added, so no empty gap is left
            // before the title; a URL icon is added at once and its image arrives through
            // ImageLoader.
            if(AccountHolder.isInlineIcon(icon)){
                Bitmap bitmap = AccountHolder.decodeInlineIcon(getContext(), icon, iconSizeInPx);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    addView(imageView, layoutParams);
                }
            }else{
                icon = ImageUtil.resolveUrl(icon);
                ImageLoader.getInstance().displayImage(icon, imageView);
                addView(imageView, layoutParams);
            }
        }

        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setMaxLines(4);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Adds 8dp of extra spacing between lines while keeping the line-height multiplier at 1.
        textView.setLineSpacing(WindowUtils.dip2px(getContext(),8),1);
        String colorStr = title.getString("color");
        int colorInt = Color.parseColor(textColor);
        // If the title's colour is missing or malformed, parseColor throws and the default #333333
        // stays in place.
        try{
            colorInt = Color.parseColor(colorStr);
        }catch (Exception e){
            // do nothing
        }

        textView.setTextColor(colorInt);
        textView.setText(title.getString("text"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(textView,layoutParams);
    }
}
