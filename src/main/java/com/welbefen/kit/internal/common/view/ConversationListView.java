package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.welbefen.kit.utils.logutils.MXLog;

public class ConversationListView extends ListView {

    private boolean blockLayout;

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationListView(Context context) {
        super(context);
    }

    /**
     * Blocks the call of layoutChildren() if layout is blocked.
     */
    @Override
    protected void layoutChildren() {
        // Exceptions from a layout pass are logged and swallowed, so the list keeps its previous
        // child layout instead of crashing.
        try {
            if (!blockLayout) {
                super.layoutChildren();
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e("mx_app_warning",e);
        }
    }

    /**
     * Blocks or unblocks a call to layoutChildren() for this list.
     *
     * @param b true if layout should be blocked, else false.
     */
    public void setBlockLayoutChildren(boolean b) {
        // While true, layoutChildren() does nothing; the caller must pass false to allow layout
        // again.
        blockLayout = b;
    }
}
