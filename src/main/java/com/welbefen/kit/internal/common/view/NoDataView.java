/*
 * A vertical "no data" placeholder built in code: a centred icon above a centred single-line
 * caption. Both the icon and the caption text come from the nodata styled attributes. The default
 * icon is replaced by a variant without text. If setting the icon throws, the icon is hidden and
 * only the caption remains.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Displays a "no data" indicator.
 */
public class NoDataView extends LinearLayout {

    private int iconResId;

    private String description;

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.nodata);
        // The attribute falls back to mx_comm_nodata when it is absent.
        iconResId = typedArray.getResourceId(R.styleable.nodata_no_data_icon, R.drawable.mx_comm_nodata);
        description = typedArray.getString(R.styleable.nodata_despriction);
        // Recycled as soon as both values are read, since nothing later touches the array.
        typedArray.recycle();
        TextView txt;
        ImageView img;
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams imgLp, textLp;
        img = new ImageView(context);
        imgLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgLp.gravity = Gravity.CENTER_HORIZONTAL;
        
        try{
            // The default icon is swapped for mx_comm_nodata_no_text, while a custom icon is used
            // unchanged.
            if (iconResId != R.drawable.mx_comm_nodata){
                img.setBackgroundResource(iconResId);
            }else {
                img.setBackgroundResource(R.drawable.mx_comm_nodata_no_text);
            }
        }catch(Exception e){
            img.setVisibility(View.GONE);
            MXLog.e("mx_app_warning",e);
        }
        float denstity = context.getResources().getDisplayMetrics().scaledDensity;
        // 默认字体大小为18
        float drawTextSize = 18 * denstity + 0.5F;
        txt = new MXVariableTextView(context, 0, drawTextSize);
        txt.setText(description);
        txt.setSingleLine();
        textLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.gravity = Gravity.CENTER_HORIZONTAL;
        txt.setTextColor(context.getResources().getColor(R.color.mx_no_data_text_color));
        addView(img, imgLp);
        addView(txt, textLp);
    }
}
