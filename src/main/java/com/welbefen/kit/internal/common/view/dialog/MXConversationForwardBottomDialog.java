/*
 * Bottom sheet asking how to forward messages, one by one or combined, followed by a cancel row.
 * Each choice reaches the OnItemClickListener as an int constant constrained by the ForwardType
 * annotation. These handlers call no dismiss, so the caller closes the sheet.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.welbefen.kit.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MXConversationForwardBottomDialog extends ContentVerticalBaseBottomDialog {
    /**
     * 转发方式
     */
    @IntDef({ITEM_BY_ITEM_FORWARD, COMBINE_FORWARD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ForwardType {
    }

    /**
     * 逐条转发
     */
    public static final int ITEM_BY_ITEM_FORWARD = 1;
    /**
     * 合并转发
     */
    public static final int COMBINE_FORWARD = 2;

    /**
     * A separate listener from the inherited mOnClickEventListener used by sibling sheets; only
     * this one receives the forward choice here.
     */
    private OnItemClickListener mOnItemClickListener;

    public MXConversationForwardBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addItemByItemForwardTextView();

        addCombineForwardTextView();

        addCancelTextView();
    }

    private void addItemByItemForwardTextView() {
        addTextView(R.string.mx_item_by_item_transpond, Color.TRANSPARENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves the row inert.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(v, ITEM_BY_ITEM_FORWARD);
                }
            }
        });
    }

    private void addCombineForwardTextView() {
        addTextView(R.string.mx_combine_transpond, Color.TRANSPARENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(v, COMBINE_FORWARD);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, @ForwardType int forwardType);
    }

    /**
     * Can be set before or after showing, since the click handlers read the field at tap time.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
