/*
 * Shows a bottom sheet with forward and save-to-album rows plus a cancel row. Each tap is reported
 * through the inherited mOnClickEventListener with a string type tag. These click handlers call no
 * dismiss, so the listener closes the dialog if needed.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

public class LongPressPhotoBottomDialog extends ContentVerticalBaseBottomDialog {

    /**
     * 转发消息
     */
    public static final String TYPE_FORWARD = "TYPE_FORWARD";
    /**
     * 保存到相册
     */
    public static final String TYPE_SAVE_TO_ALBUM = "TYPE_STORE_TO_ALBUM";

    public LongPressPhotoBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addTextView(R.string.mx_forward_message, Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the row do nothing.
                if (mOnClickEventListener != null) {
                    mOnClickEventListener.onClickEventListener(v, TYPE_FORWARD);
                }
            }
        });

        // Listeners should compare against TYPE_SAVE_TO_ALBUM itself rather than a literal, since
        // the constant's text differs from its name.
        addTextView(R.string.mx_save_album, Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickEventListener != null) {
                    mOnClickEventListener.onClickEventListener(v, TYPE_SAVE_TO_ALBUM);
                }
            }
        });

        addCancelTextView();
    }
}
