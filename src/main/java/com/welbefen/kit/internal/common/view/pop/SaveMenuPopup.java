/*
 * Shows a wrap-content menu with four save choices (text, photo, video, file) and reports the
 * choice to an optional SaveOptionListener as an int code. The constructor inflates the layout and
 * wires the buttons. setListener can be called at any time before a tap, because notifyOption
 * reads the field only when a tap happens.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;

public class SaveMenuPopup extends PopupWindow {

    private View contentView = null;
    private Context context = null;
    private SaveOptionListener listener;

    public SaveMenuPopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.safe_deposit_box_top_right_menu, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // Outside touches dismiss the popup only when a background drawable is set.
        setBackgroundDrawable(new BitmapDrawable());
        bindClickListeners();
    }

    /**
     * The choice is dropped without any report when no listener is set.
     */
    private void notifyOption(int type) {
        if (listener != null) {
            listener.onOptionSelected(type);
        }
    }

    /**
     * Each button has a fixed code: text 0, photo 1, video 2, file 3. Every tap notifies the
     * listener before dismissing, so the listener runs while the popup is still showing.
     */
    private void bindClickListeners() {
        LinearLayout text = (LinearLayout) contentView.findViewById(R.id.btn_save_text);
        LinearLayout photo = (LinearLayout) contentView.findViewById(R.id.btn_save_photo);
        LinearLayout video = (LinearLayout) contentView.findViewById(R.id.btn_save_video);
        LinearLayout file = (LinearLayout) contentView.findViewById(R.id.btn_save_file);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOption(0);
                dismiss();
            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOption(1);
                dismiss();
            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOption(2);
                dismiss();
            }
        });

        file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOption(3);
                dismiss();
            }
        });
    }

    public void setListener(SaveOptionListener listener) {
        this.listener = listener;
    }

    public interface SaveOptionListener {
        void onOptionSelected(int type);
    }

}
