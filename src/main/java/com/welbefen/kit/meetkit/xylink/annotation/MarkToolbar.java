/*
 * Annotation toolbar with pen, highlighter, eraser, clear and color buttons. It is shown either as
 * a fixed whiteboard bar or as a draggable bar with start and stop marking buttons. Pen buttons
 * are MarkView check toggles routed into selectPen; the color button opens a popup of four
 * swatches handled by onColorSelected, and both report the chosen pen and color to the inherited
 * ToolbarListener. The start and stop handlers switch between a collapsed state showing only the
 * start button and an expanded state showing the tools. While the bar is expanded, touches reach a
 * GestureDetector whose scroll deltas go to OnMarkToolbarListener.onDrag.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.share.whiteboard.message.PenType;
import com.welbefen.kit.meetkit.xylink.utils.ClickListener;
import com.welbefen.kit.meetkit.xylink.utils.DensityUtils;

public class MarkToolbar extends BaseWhiteboardToolbar {
    private boolean isMarkStarted = false;
    private ConstraintLayout startMarkView;
    private ImageView stopMarkView;
    private View funLayout;
    private MarkView brushPenView;
    private MarkView fluorescentPenView;
    private MarkView eraserView;
    private MarkView clearView;
    private MarkView colorView;
    private ImageView blueColorView;
    /**
     * Holds TYPE_WHITEBOARD, TYPE_FLOATING or TYPE_MARK, read from the barType attribute or set by
     * setToolbarType. Every type other than whiteboard uses the start/stop flow.
     */
    private int barType;
    private View toolbarLayout;
    /**
     * The pen view currently in effect. It starts as the brush and is reassigned only in
     * selectPen, so it is never the clear view or the color view.
     */
    private MarkView selectedPenView;
    private boolean hasDraged;
    private OnMarkToolbarListener markToolbarListener;
    private int dragLeft;
    private int dragTop;
    /**
     * Raw position of the previous touch point, set on ACTION_DOWN and after each scroll, and used
     * by GestureListener to compute drag deltas. Both are reset to 0 when the gesture ends.
     */
    private int lastRawX;
    private int lastRawY;
    private boolean annotationEnabled = false;

    public MarkToolbar(Context context) {
        super(context);
    }

    public MarkToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getDragLeft() {
        return dragLeft;
    }

    public int getDragTop() {
        return dragTop;
    }

    public void setDragLeft(int dragLeft) {
        this.dragLeft = dragLeft;
    }

    public void setDragTop(int dragTop) {
        this.dragTop = dragTop;
    }

    public void setHasDraged(boolean hasDraged) {
        this.hasDraged = hasDraged;
    }

    public void setOnMarkToolbarListener(OnMarkToolbarListener markToolbarListener) {
        this.markToolbarListener = markToolbarListener;
    }

    /**
     * Applies the same layout that initViews applies for the chosen type. Switching away from
     * whiteboard shows the start button and hides the tools, but leaves stopMarkView's visibility
     * unchanged.
     */
    public void setToolbarType(int barType) {
        if (barType == TYPE_WHITEBOARD){
            startMarkView.setVisibility(GONE);
            stopMarkView.setVisibility(GONE);
            funLayout.setVisibility(VISIBLE);
            toolbarLayout.setBackgroundResource(R.drawable.bg_mark_toolbar_whiteboard);

        }else{
            toolbarLayout.setBackground(null);
            startMarkView.setVisibility(VISIBLE);
            funLayout.setVisibility(GONE);
        }
        this.barType = barType;

    }

    public boolean isMarkStarted() {
        return isMarkStarted;
    }

    public boolean isStartMarkVisible() {
        return startMarkView.getVisibility() == VISIBLE;
    }

    /**
     * Ignored for whiteboard bars. For other types the flag also shows or hides the whole toolbar.
     */
    public void setAnnotationEnabled(boolean enable) {
        if (barType != TYPE_WHITEBOARD){
            annotationEnabled = enable;
            setVisibility(enable == true ? VISIBLE : GONE);
        }

    }

    public boolean isAnnotationEnabled() {
        if (barType != TYPE_WHITEBOARD){
            return annotationEnabled;
        }else{
            return true;
        }
    }

    /**
     * Only a view that has just become checked and is not already the selected pen does anything.
     * Every uncheck returns at once, including the one this method causes when it unchecks the
     * previous pen.
     */
    private void selectPen(MarkView penView, boolean isChecked) {
        if (isChecked && penView != selectedPenView) {
            // "Clear" acts as a one-shot action: restore the previous pen selection
            if (penView == clearView) {
                // Re-checking the previous pen is a no-op when that pen is still checked, and
                // unchecking clear makes it behave like a push button. Both calls re-enter this
                // method, but the guard above stops them there.
                selectedPenView.setChecked(true);
                penView.setChecked(false);
                dismissPopup();
                if (listener != null) {
                    listener.onClearClicked();
                }
                return;
            }

            // Each branch records the pen type, unchecks the old pen and makes this view the
            // selected one. The listener then hears the new pen together with the color already
            // chosen.
            if (penView == brushPenView) {
                currentPen = PenType.OPAQUE;
                selectedPenView.setChecked(false);
                selectedPenView = penView;
            }
            if (penView == fluorescentPenView) {
                currentPen = PenType.TRANSLUCENT;
                selectedPenView.setChecked(false);
                selectedPenView = penView;
            }

            if (penView == eraserView) {
                currentPen = PenType.ERASER;
                selectedPenView.setChecked(false);
                selectedPenView = penView;
            }

            dismissPopup();
            if (listener != null) {
                listener.onPenSelected(currentPen, currentPenColor);
            }
        }


    }

    /**
     * Maps the current color to its swatch icon; a color outside the four constants yields null.
     */
    private Drawable getColorIcon() {
        if (currentPenColor == COLOR_BLUE) {
            return getResources().getDrawable(R.drawable.ic_mark_select_color_blue);
        } else if (currentPenColor == COLOR_YELLOW) {
            return getResources().getDrawable(R.drawable.ic_mark_select_color_yellow);
        } else if (currentPenColor == COLOR_BLACK) {
            return getResources().getDrawable(R.drawable.ic_mark_select_color_black);
        } else if (currentPenColor == COLOR_RED) {
            return getResources().getDrawable(R.drawable.ic_mark_select_color_red);
        }
        return null;
    }


    private GestureDetector gestureDetector;
    private GestureListener gestureListener;

    private void initGestureDetector() {
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(true);
        gestureDetector.setOnDoubleTapListener(gestureListener);
    }

    /**
     * Runs for swatch clicks from the popup. An unknown view id leaves the color unchanged but
     * still refreshes the icon and notifies the listener.
     */
    private void onColorSelected(View v) {
        if (v.getId() == R.id.mark_color_select_blue_iv) {
            currentPenColor = COLOR_BLUE;
        }
        if (v.getId() == R.id.mark_color_select_yellow_iv) {
            currentPenColor = COLOR_YELLOW;
        }
        if (v.getId() == R.id.mark_color_select_black_iv) {
            currentPenColor = COLOR_BLACK;
        }
        if (v.getId() == R.id.mark_color_select_red_iv) {
            currentPenColor = COLOR_RED;
        }

        // Checking the color view can fire its own state listener, which sees the popup showing
        // and dismisses it. The dismissPopup below covers the case where the view was already
        // checked and no listener fired.
        colorView.setChecked(true);
        colorView.setUncheckDrawable(getColorIcon());
        colorView.setCheckedDrawable(getColorIcon());

        dismissPopup();

        if (listener != null) {
            listener.onPenSelected(currentPen, currentPenColor);
        }
    }

    /**
     * Clicking an already checked brush would toggle it off, hence the check first. The blue
     * swatch click then runs onColorSelected, which reports the pen and color even though the
     * popup is not open.
     */
    public void selectDefaultPen() {
        if (!brushPenView.isChecked()) {
            brushPenView.performClick();
        }
        blueColorView.performClick();
    }

    /**
     * Whiteboard bars have no start/stop state. isProgrammatic is consumed by the start handler,
     * which then skips onDrawStarted but still notifies OnMarkToolbarListener.
     */
    public void startMarkingSilently() {
        if (barType == TYPE_WHITEBOARD){
            return;
        }
        if (funLayout.getVisibility() == GONE) {
            isProgrammatic = true;
            startMarkView.performClick();
        }
    }

    /**
     * callOnClick runs the start handler directly, without the click sound and accessibility event
     * that performClick adds. Unlike the silent variant it notifies the ToolbarListener. On a
     * whiteboard bar the tools are already visible, so nothing happens.
     */
    public void startMarking() {
        if (funLayout.getVisibility() == GONE) {
            startMarkView.callOnClick();
        }

    }

    public void stopMarking() {
        if (funLayout.getVisibility() == VISIBLE) {
            stopMarkView.callOnClick();
        }
    }

    @Override
    public void initPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_mark_toolbar_color_selector, this, false);
        popupWindow = new PopupWindow(
                contentView,
                DensityUtils.dp2px(getContext(), 176),
                DensityUtils.dp2px(getContext(), 44),
                true);

        ClickListener colorClickListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onColorSelected(v);
            }
        };

        contentView.findViewById(R.id.mark_color_select_black_iv).setOnClickListener(colorClickListener);
        // blueColorView is kept so that selectDefaultPen can click it; all four swatches share one
        // listener.
        blueColorView = contentView.findViewById(R.id.mark_color_select_blue_iv);
        blueColorView.setOnClickListener(colorClickListener);
        contentView.findViewById(R.id.mark_color_select_yellow_iv).setOnClickListener(colorClickListener);
        contentView.findViewById(R.id.mark_color_select_red_iv).setOnClickListener(colorClickListener);


    }

    @Override
    public void initViews(Context context, AttributeSet attrs, int defStyleAttr) {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_mark_toolbar, this);
        startMarkView = findViewById(R.id.mark_toolbar_start_mark_tv);
        stopMarkView = findViewById(R.id.mark_toolbar_stop_mark_iv);
        toolbarLayout = findViewById(R.id.mark_toolbar_ll);
        funLayout = findViewById(R.id.mark_toolbar_fun_ll);
        brushPenView = findViewById(R.id.mark_brush_pen_omv);
        fluorescentPenView = findViewById(R.id.mark_fluorescent_pen_omv);
        eraserView = findViewById(R.id.mark_eraser_omv);
        clearView = findViewById(R.id.mark_clear_omv);
        colorView = findViewById(R.id.mark_color_omv);

        selectedPenView = brushPenView;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarkToolbar);
        // When the barType attribute is absent the value is 0, which is TYPE_WHITEBOARD.
        barType = typedArray.getInt(R.styleable.MarkToolbar_barType, 0);
        typedArray.recycle();

        if (barType == TYPE_WHITEBOARD){
            startMarkView.setVisibility(GONE);
            stopMarkView.setVisibility(GONE);
            funLayout.setVisibility(VISIBLE);
            toolbarLayout.setBackgroundResource(R.drawable.bg_mark_toolbar_whiteboard);

        }else{
            startMarkView.setVisibility(VISIBLE);
            funLayout.setVisibility(GONE);
        }

        // isMarkStarted and isMarking are both set here, but isMarking is static, so every
        // MarkToolbar instance sees the change.
        startMarkView.setOnClickListener(v -> {
            toolbarLayout.setBackgroundResource(R.drawable.bg_mark_toolbar_left_circle);
            funLayout.setVisibility(VISIBLE);
            stopMarkView.setVisibility(VISIBLE);
            startMarkView.setVisibility(GONE);
            if (isPopupShowing()) {
                dismissPopup();
            }

            isMarkStarted = true;
            isMarking = true;
            // isProgrammatic is set only by the two silent methods and is reset in each handler,
            // so it suppresses exactly one ToolbarListener callback.
            if (isProgrammatic) {
                isProgrammatic = false;
            } else {
                if (listener != null) {
                    listener.onDrawStarted(currentPen, currentPenColor);
                }
            }
            if (markToolbarListener != null) {
                markToolbarListener.onMarkStateChanged(this, true);
            }
        });
        stopMarkView.setOnClickListener(v -> {
            toolbarLayout.setBackground(null);
            funLayout.setVisibility(GONE);
            startMarkView.setVisibility(VISIBLE);

            if (isPopupShowing()) {
                dismissPopup();
            }

            isMarkStarted = false;
            isMarking = false;
            // Stopping clears the drag flag, so isDragged reports false after every stop.
            hasDraged = false;

            if (isProgrammatic) {
                isProgrammatic = false;
            } else {
                if (listener != null) {
                    listener.onDrawStopped();
                }
            }

            if (markToolbarListener != null) {
                markToolbarListener.onMarkStateChanged(this, false);
            }
        });

        MarkView.OnCheckStateChangedListener onCheckStateChangedListener = (penView, isChecked) -> selectPen(penView, isChecked);
        brushPenView.setOnCheckStateChangedListener(onCheckStateChangedListener);
        fluorescentPenView.setOnCheckStateChangedListener(onCheckStateChangedListener);
        eraserView.setOnCheckStateChangedListener(onCheckStateChangedListener);
        clearView.setOnCheckStateChangedListener(onCheckStateChangedListener);

        // Any check change on the color button, whether checking or unchecking, toggles the popup,
        // so its checked state does not follow whether the popup is open.
        colorView.setOnCheckStateChangedListener((penView, isChecked) -> {
            if (isPopupShowing()) {
                dismissPopup();
            } else {
                int xOff = DensityUtils.dp2px(getContext(), 92);
                if (barType == TYPE_FLOATING){
                    xOff = DensityUtils.dp2px(getContext(), 132);
                }
                int margin = DensityUtils.dp2px(getContext(), 2);
                // yOff is 96 dp, which is 192 px at density 2. A toolbar whose top is at 300 px
                // shows the popup -192 px from the anchor's bottom edge; one at a top of 100 px
                // gets a 4 px offset below it. Floating bars use a 132 dp horizontal offset
                // instead of 92 dp.
                int yOff = margin+DensityUtils.dp2px(getContext(), 94);

                // Show the color picker above the toolbar when there is room, otherwise below it
                if (getTop() > yOff) {
                    yOff = -yOff;
                } else {
                    yOff = margin;
                }
                showPopup(toolbarLayout, xOff, yOff, Gravity.START);

            }
        });

        initGestureDetector();
    }

    private boolean isProgrammatic = false;

    public void disableStartMark() {
        startMarkView.setEnabled(false);
    }

    public void enableStartMark() {
        startMarkView.setEnabled(true);
    }

    private static final String TAG2 = "MarkToolbar";

    /**
     * super here is BaseWhiteboardToolbar's version, which takes the gesture from child buttons
     * once the touch moves beyond the slop. This override only adds the DOWN position and the
     * touching state.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                lastRawX = (int) ev.getRawX();
                lastRawY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isTouching = false;
                lastRawX = 0;
                lastRawY = 0;
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // After an intercept, onInterceptTouchEvent no longer sees UP or CANCEL, so the gesture
        // state is ended here as well.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                isTouching = false;
                lastRawX = 0;
                lastRawY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                lastRawX = 0;
                lastRawY = 0;
                break;
        }

        // The drag detector is fed only while the start button is hidden, which means a whiteboard
        // bar or an expanded marking bar. A collapsed bar consumes touches without dragging.
        if (startMarkView.getVisibility() != View.VISIBLE) {
            gestureDetector.onTouchEvent(ev);
        }

        return true;
    }

    public boolean isDragged() {
        return hasDraged;
    }



    public void stopMarkingSilently() {
        if (barType == TYPE_WHITEBOARD){
            return;
        }
        if (funLayout.getVisibility() == View.VISIBLE) {
            isProgrammatic = true;
            stopMarkView.performClick();
        }
    }

    /**
     * Static, so these flags are shared by every MarkToolbar in the process: isTouching follows
     * the latest touch on any bar, and isMarking follows the latest start or stop.
     */
    public static boolean isTouching;
    public static boolean isMarking;

    public interface OnMarkToolbarListener {
        /**
         * Returns whether the drag was consumed. dx and dy are the raw-pixel movement since the
         * previous event.
         */
        boolean onDrag(float dx, float dy, MarkToolbar markToolbar);

        void onMarkStateChanged(MarkToolbar markToolbar, boolean isStart);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The deltas come from lastRawX and lastRawY rather than distanceX and distanceY. For
            // example, with DOWN at x 100 and moves to 130 then 150, onDrag receives dx 30 and
            // then 20.
            float dx = e2.getRawX() - lastRawX;
            float dy = e2.getRawY() - lastRawY;

            boolean consumed = markToolbarListener != null && markToolbarListener.onDrag(dx, dy, MarkToolbar.this);

            lastRawX = (int) e2.getRawX();
            lastRawY = (int) e2.getRawY();
            return consumed;
        }
    }
}
