/*
 * Builds a horizontal row of six white text buttons on a translucent black background and turns
 * their taps into calls on a ShareScreenMarkListener. It keeps the chosen pen, the colour and
 * whether marking is on. The colour reaches the listener only inside onPenSelected or
 * onDrawStarted. The first button and setMarking share one path, so the button's text and the
 * events always agree.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.share.whiteboard.message.PenType;

/**
 * The marking bar of a shared screen's floating window: start / stop marking, pen, highlighter,
 * eraser, clear and clear-all.
 */
public class ShareScreenMarkToolbar extends LinearLayout {

    private ShareScreenMarkListener listener;
    private PenType pen = PenType.OPAQUE;
    /**
     * Changed only by setPenColor, which tells no one; a new colour is reported with the next pen
     * choice or the next start of marking.
     */
    private int color = BaseWhiteboardToolbar.COLOR_RED;
    private boolean marking;
    private final TextView markButton;

    public ShareScreenMarkToolbar(Context context) {
        this(context, null);
    }

    public ShareScreenMarkToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.parseColor("#CC000000"));
        // Kept so setMarking can swap its text between start and stop; the other buttons are not
        // kept.
        markButton = button(R.string.mx_meeting_mark_start, () -> setMarking(!marking));
        button(R.string.mx_meeting_pen, () -> choose(PenType.OPAQUE));
        button(R.string.mx_meeting_highlighter, () -> choose(PenType.TRANSLUCENT));
        button(R.string.mx_meeting_eraser, () -> choose(PenType.ERASER));
        button(R.string.mx_meeting_clear, () -> {
            if (listener != null) {
                listener.onClearClicked();
            }
        });
        button(R.string.mx_meeting_clear_all, () -> {
            if (listener != null) {
                listener.onClearAllClicked();
            }
        });
    }

    private TextView button(int text, final Runnable action) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setTextColor(Color.WHITE);
        b.setGravity(Gravity.CENTER);
        // 8 dp in pixels, e.g. 16 px at density 2; buttons are appended in call order, so the
        // constructor's order is the on-screen order.
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        b.setPadding(pad, pad, pad, pad);
        b.setOnClickListener(v -> action.run());
        addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return b;
    }

    private void choose(PenType type) {
        pen = type;
        if (listener != null) {
            // A pen choice is reported even while marking is off, always paired with the current
            // colour.
            listener.onPenSelected(pen, color);
        }
    }

    /** Starts or stops marking, as its button does. */
    public void setMarking(boolean start) {
        // Setting the current state again does nothing, so onDrawStarted is never sent twice in a
        // row.
        if (start == marking) {
            return;
        }
        marking = start;
        markButton.setText(start ? R.string.mx_meeting_mark_stop : R.string.mx_meeting_mark_start);
        // Without a listener the state and text still change, but no event is sent, and none is
        // replayed when a listener is set later.
        if (listener == null) {
            return;
        }
        if (start) {
            // onContextRequired always comes before onDrawStarted.
            listener.onContextRequired();
            listener.onDrawStarted(pen, color);
        } else {
            listener.onDrawStopped();
        }
    }

    public boolean isMarking() {
        return marking;
    }

    public void setPenColor(int color) {
        this.color = color;
    }

    public void setShareScreenMarkListener(ShareScreenMarkListener listener) {
        this.listener = listener;
    }
}
