/*
 * Adds no behaviour of its own: all measuring comes from NoScrollGridView, which grows the grid to
 * the height of every row so the enclosing scroll view does the scrolling.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The member grid of the conversation settings: all members shown at full height inside the
 * settings page's scroll view.
 */
public class ConversationSettingGridView extends NoScrollGridView {

    public ConversationSettingGridView(Context context) {
        super(context);
    }

    public ConversationSettingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationSettingGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
