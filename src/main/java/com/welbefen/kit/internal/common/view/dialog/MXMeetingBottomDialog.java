/*
 * Bottom sheet of call options: an optional phone row, then video and voice meeting rows, then
 * cancel. Each tap passes a string type to the inherited mOnClickEventListener. The phone row is
 * added only when the dialog was built with isContact true.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

public class MXMeetingBottomDialog extends ContentVerticalBaseBottomDialog {
    /**
     * 拨打电话
     */
    public static final String TYPE_PHONE = "TYPE_PHONE";
    /**
     * 视频会议
     */
    public static final String TYPE_VIDEO = "TYPE_VIDEO";
    /**
     * 语音会议
     */
    public static final String TYPE_VOICE = "TYPE_VOICE";
    /**
     * Read once in onCreate, so only the constructor sets it. The one-argument constructor leaves
     * it false, giving two option rows instead of three.
     */
    private boolean isContact = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isContact) {
            addTextView(R.string.option_menu_tellphone, Color.BLACK, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the row do nothing, and no handler here dismisses the
                    // dialog.
                    if (mOnClickEventListener != null) {
                        mOnClickEventListener.onClickEventListener(v, TYPE_PHONE);
                    }
                }
            });
        }

        addTextView(R.string.option_menu_video, Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickEventListener != null) {
                    mOnClickEventListener.onClickEventListener(v, TYPE_VIDEO);
                }
            }
        });

        addTextView(R.string.option_menu_voice, Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickEventListener != null) {
                    mOnClickEventListener.onClickEventListener(v, TYPE_VOICE);
                }
            }
        });
        addCancelTextView();
    }

    public MXMeetingBottomDialog(@NonNull Context context) {
        super(context);
    }

    public MXMeetingBottomDialog(@NonNull Context context, boolean isContact) {
        super(context);
        this.isContact = isContact;
    }
}
