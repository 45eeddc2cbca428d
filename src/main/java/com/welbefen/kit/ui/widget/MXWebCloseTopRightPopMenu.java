/*
 * Shows a small popup with a floating item and an exit item. A click on either item calls the
 * matching OnItemClickListener method, if a listener is set, and then dismisses the popup. The
 * handlers read the listener field at click time, so it can be set or replaced after construction.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;

public class MXWebCloseTopRightPopMenu extends PopupWindow {
    private View        contentView = null;
    private Context mContext;
    private OnItemClickListener   onItemClickListener;
    public  MXWebCloseTopRightPopMenu(Context context)
    {
        super(context);
        mContext = context;
        contentView = LayoutInflater.from(mContext).inflate(R.layout.mx_web_top_right_menu_close, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable with a non-null background lets a touch outside
        // the popup, or the back key, dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        //悬浮按钮
        LinearLayout    layout = (LinearLayout) contentView.findViewById(R.id.ll_web_floating);
        layout.setOnClickListener(view -> {

            if( onItemClickListener != null )
            {
                onItemClickListener.onFloating(view);
            }
            // The popup is dismissed even when no listener is set.
            dismiss();
        });

        //关闭按钮
        LinearLayout    exitLayout = (LinearLayout) contentView.findViewById(R.id.ll_web_exit);
        exitLayout.setOnClickListener(view -> {
            if( onItemClickListener != null )
            {

                onItemClickListener.onExit(view);
            }
            dismiss();
        });

        //设置透明度
        layout.getBackground().setAlpha(204);
        exitLayout.getBackground().setAlpha(204);
    }

    public OnItemClickListener getOnItemClickListener()
    {
        return onItemClickListener;
    }
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        onItemClickListener = listener;
    }

    /**
     * Each callback receives the clicked item layout and runs before the popup is dismissed.
     */
    public interface OnItemClickListener
    {
        public void onFloating(View view);
        public void onExit(View view);
    }
}
