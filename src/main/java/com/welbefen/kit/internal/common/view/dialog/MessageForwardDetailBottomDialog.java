/*
 * Bottom sheet with forward and add-to-favourites rows and a cancel row. Each tap is reported to
 * the inherited mOnClickEventListener with a string type tag. The option handlers call no dismiss,
 * so the listener closes the sheet.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

public class MessageForwardDetailBottomDialog extends ContentVerticalBaseBottomDialog {
    /**
     * 转发消息
     */
    public static final String TYPE_FORWARD = "TYPE_FORWARD";
    /**
     * 添加收藏
     */
    public static final String TYPE_COLLECTION = "TYPE_COLLECTION";

    public MessageForwardDetailBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TYPE_FORWARD has the same value as LongPressPhotoBottomDialog.TYPE_FORWARD, so a
        // listener shared by both sheets cannot tell them apart by tag alone.
        addTextView(R.string.mx_forward, Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the tap do nothing.
                if (mOnClickEventListener != null) {
                    mOnClickEventListener.onClickEventListener(v, TYPE_FORWARD);
                }
            }
        });

        addTextView(R.string.mx_collection, Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickEventListener != null) {
                    mOnClickEventListener.onClickEventListener(v, TYPE_COLLECTION);
                }
            }
        });
        addCancelTextView();
    }
}
