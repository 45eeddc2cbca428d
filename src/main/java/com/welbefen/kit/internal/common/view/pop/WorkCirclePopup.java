/*
 * Shows a full-width bottom sheet with one action button, labelled delete by default, and a cancel
 * button. Tapping the action calls the UpdateListener and then dismisses the sheet; the sheet
 * background, the menu key and cancel only dismiss it.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;

public class WorkCirclePopup extends PopupWindow {

    private View contentView = null;
    private Context context = null;

    private TextView deleteButton = null;

    private TextView cancelButton = null;

    private UpdateListener listener = null;

    /**
     * Must be called before the action button is tapped, because its click handler calls the
     * listener without a null check.
     */
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public WorkCirclePopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.mx_work_circle_menu_layout, null);
        this.deleteButton = (TextView) contentView
                .findViewById(R.id.delete_btn);
        this.cancelButton = (TextView) contentView
                .findViewById(R.id.cancel_btn);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setAnimationStyle(R.style.mx_popup_animation);

        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);

        // A background drawable is needed for outside touches to dismiss the sheet.
        setBackgroundDrawable(new BitmapDrawable());

        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (isShowing())) {
                    WorkCirclePopup.this.dismiss();// 这里写明模拟menu的PopupWindow退出就行
                    return true;
                }


                return false;

            }
        });

        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so the sheet is still showing while it runs.
                listener.updateDataAfterChange();
                dismiss();

            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
    }

    /**
     * Replaces the action button's label with the given string resource; a tap still calls
     * updateDataAfterChange.
     */
    public void setDeleteText(int resId) {
        this.deleteButton.setText(resId);

    }

    public interface UpdateListener {
        public void updateDataAfterChange();
    }
}
