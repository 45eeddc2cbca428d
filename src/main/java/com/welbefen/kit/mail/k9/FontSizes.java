package com.welbefen.kit.mail.k9;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text sizes (sp) of the message list.
 */
public class FontSizes {

    private int senderSize = 16;
    private int dateSize = 12;
    private int previewSize = 14;
    private int threadCountSize = 12;

    public int getSenderSize() {
        return senderSize;
    }

    public int getDateSize() {
        return dateSize;
    }

    public int getPreviewSize() {
        return previewSize;
    }

    public int getThreadCountSize() {
        return threadCountSize;
    }

    public void setViewTextSize(TextView view, int sizeSp) {
        if (view != null && sizeSp > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }
}
