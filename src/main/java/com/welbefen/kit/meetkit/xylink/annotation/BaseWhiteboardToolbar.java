/*
 * Base toolbar view for annotation tools. It holds the current pen type and color, owns a popup
 * window that subclasses create, and decides when a touch sequence stops being a tap on a child
 * button and becomes a drag of the toolbar itself. Construction runs initViews and then initPopup,
 * so a subclass builds its child views before its popup. Subclasses change currentPen and
 * currentPenColor and report them through the shared listener. The popup helpers only show or
 * dismiss the window when its current state allows it.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

import android.content.Context;
import android.log.L;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.core.widget.PopupWindowCompat;

import com.welbefen.kit.meetkit.xylink.share.whiteboard.message.PenType;

public abstract class BaseWhiteboardToolbar extends LinearLayout {

    public static final int COLOR_BLUE = 0x2081BF;
    public static final int COLOR_YELLOW = 0xFFC766;
    public static final int COLOR_BLACK = 0x181818;
    public static final int COLOR_RED = 0xFF6666;
    private static final String TAG = "BaseWhiteboardToolbar";
    public static final int TYPE_WHITEBOARD = 0;
    public static final int TYPE_FLOATING = 1;
    public static final int TYPE_MARK = 2;
    protected PopupWindow popupWindow;
    protected ToolbarListener listener;

    protected PenType currentPen = PenType.OPAQUE;

    protected int currentPenColor = COLOR_BLUE;
    private float downRawX;
    private float downRawY;
    private float upRawX;
    private float upRawY;

    public BaseWhiteboardToolbar(Context context) {
        this(context, null);
    }

    // A gesture counts as a click while it stays within the touch slop in both directions.
    private boolean isClickGesture() {

        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        float absXDiff = Math.abs(downRawX - upRawX);
        if (absXDiff > touchSlop) {
            return false;
        }

        float absYDiff = Math.abs(downRawY - upRawY);
        if (absYDiff > touchSlop) {
            return false;
        }

        return true;
    }

    public BaseWhiteboardToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }
    public abstract void initViews(Context context, AttributeSet attrs, int defStyleAttr);

    /**
     * initViews and initPopup run inside this constructor, before any subclass field initializers.
     * A subclass field that has an initializer would overwrite whatever these two methods assigned
     * to it, so fields they set are declared without one.
     */
    public BaseWhiteboardToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
        initPopup(context);
    }

    public abstract void initPopup(Context context);

    public void dismissPopup() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Does nothing while the popup is already visible. It relies on initPopup having assigned
     * popupWindow.
     */
    public void showPopup(View anchor, int xOffset, int yOffset, int gravity) {
        if (!isPopupShowing()) {
            PopupWindowCompat.showAsDropDown(popupWindow, anchor, xOffset, yOffset, gravity);
        }
    }

    public PenType getCurrentPen() {
        return currentPen;
    }

    public int getCurrentPenColor() {
        return currentPenColor;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        L.i(TAG,"base whiteboard toolbar onInterceptTouchEvent:"+ev.toString());
        // getAction is compared without masking, so only single-pointer DOWN, MOVE and UP match
        // here; any other action falls through to the default handling.
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                 upRawX = ev.getRawX();
                 upRawY = ev.getRawY();
                // Returns true when the latest MOVE or UP lies beyond the touch slop from the DOWN
                // point on either axis. The rest of the gesture then goes to this view's
                // onTouchEvent instead of the child that was pressed. For example, with a slop of
                // 16 px, a move from raw x 100 to 120 is intercepted, and one to 110 is not.
                return !isClickGesture();
        }
        return super.onInterceptTouchEvent(ev);
    }

}
