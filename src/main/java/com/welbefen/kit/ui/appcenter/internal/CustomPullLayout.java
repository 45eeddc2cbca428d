/*
 * Implements pull-to-refresh for a layout with two children: a header view placed above the top
 * edge and a content view below it. A downward vertical drag that starts while the content is not
 * scrolled is intercepted. The layout then scrolls itself to a negative Y by half the finger
 * distance, which reveals the header. The header's arrow and hint switch between normal and ready
 * as the pull crosses the header height. Releasing while ready parks the header in view, shows the
 * progress bar and calls the refresh listener; stopRefresh then animates back to zero and stamps
 * the refresh time.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.third.grid.DynamicGridView;
import com.welbefen.kit.ui.RootActivity;

public class CustomPullLayout extends RelativeLayout {
    /**
     * Header states: NORMAL while pulled less than the header height, READY once pulled past it,
     * and REFRESHING from a ready release until stopRefresh.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;
    /**
     * Fraction of finger travel applied to the scroll, so a 40 px drag moves the layout 20 px.
     */
    private static final float SCROLL_RATIO = 0.5f;
    RootActivity activity;
    private Context mContext;
    private int mTouchSlop;
    /**
     * Last touch position. onInterceptTouchEvent measures from the down point, while onTouchEvent
     * moves it on every MOVE, so its offsets are per-event deltas.
     */
    private Point mTouchPoint = new Point();
    /**
     * Plays the animated returns started by restView; it is advanced frame by frame in
     * computeScroll.
     */
    private Scroller mScroller;
    private Rect refreshRect = new Rect();
    private Rect contentRect = new Rect();
    private ViewGroup refreshView;
    private ViewGroup contentView;
    private DynamicGridView gridView;
    private ImageView mArrowImageView;
    private TextView mRefreshTimeTextView;
    private TextView mHintTextView;
    private ProgressBar mProgressBar;
    private int mState = STATE_NORMAL;
    private final int ROTATE_ANIM_DURATION = 180;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    /**
     * Set by arowDown and cleared by arrowUp, so each arrow animation starts once per threshold
     * crossing instead of on every move.
     */
    private boolean isReadyRefresh;
    /**
     * Measured header height, read again in each onLayout; it is the pull distance that separates
     * NORMAL from READY.
     */
    private int refreshHeight = 0;
    private int contentHeight = 0;
    
    /**
     * False by default, so no pull is intercepted until setPullRefreshAble(true) is called.
     */
    private boolean pullRefreshAble;
    
    public CustomPullLayout(Context context) {
        super(context);
        init(context);
    }
    
    public CustomPullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    public CustomPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Below-threshold look: the arrow turns from 180 to 360 degrees and the hint goes back to its
     * normal text.
     */
    private void arowDown() {
        mArrowImageView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mArrowImageView.startAnimation(mRotateDownAnim);
        mHintTextView.setText(R.string.mx_xlistview_header_hint_normal);
        isReadyRefresh = true;
        mState = STATE_NORMAL;
    }
    
    /**
     * Past-threshold look: the arrow turns from 0 to 180 degrees and the hint switches to its
     * ready text.
     */
    private void arrowUp() {
        mArrowImageView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mArrowImageView.startAnimation(mRotateUpAnim);
        mHintTextView.setText(R.string.mx_xlistview_header_hint_ready);
        isReadyRefresh = false;
        mState = STATE_READY;
    }
    
    private int getContentViewHeight() {
        return contentView.getMeasuredHeight();
    }
    
    private int getRefreshViewHeight() {
        return refreshView.getMeasuredHeight();
    }
    
    /**
     * True when the content view's own scroll offset is at or above its top, the only case in
     * which a pull may start.
     */
    private boolean getTopPosition() {
        return contentView.getScrollY() <= 0;
    }
    
    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mContext = context;
    }
    
    /**
     * Applies a step only when both the current scroll and the resulting scroll are at or below
     * zero, that is, within the pulled-down range. A step that would go past the rest position
     * snaps to 0 instead. The threshold is tested against the scroll before the step: with a
     * header height of 100, -110 switches to READY and -90 switches back to NORMAL.
     */
    private void moveView(int offsetScrollY) {
        if (getScrollY() <= 0 && getScrollY() + offsetScrollY <= 0) {
            if (mState == STATE_REFRESHING) {
                // The header keeps its refreshing state while it is dragged.
            } else if (getScrollY() < 0 && (Math.abs(getScrollY())) > refreshHeight) {
                if (isReadyRefresh) {
                    arrowUp();
                }
            } else {
                if (!isReadyRefresh) {
                    arowDown();
                }
            }
            scrollBy(0, offsetScrollY);
        } else {
            scrollTo(0, 0);
        }
    }
    
    /**
     * Swaps the arrow for the progress bar, and clearAnimation drops the arrow's held rotation
     * before the arrow is hidden.
     */
    private void refreshing() {
        mArrowImageView.clearAnimation();
        mArrowImageView.invalidate();
        mArrowImageView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mState = STATE_REFRESHING;
    }
    
    /**
     * Starts an animated scroll by offsetScrollY from the current position; postInvalidate leads
     * to computeScroll, which plays it.
     */
    private void restView(int offsetScrollY) {
        mScroller.startScroll(0, getScrollY(), 0, offsetScrollY);
        postInvalidate();
    }
    
    private void returnView() {
        restView(-getScrollY());
    }
    
    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns false once the animation ends, which stops the redraw loop.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    
        return super.dispatchTouchEvent(ev);
    }
    
    public boolean isPullRefreshAble() {
        return pullRefreshAble;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs two ViewGroup children in order, header then content, and the header must hold the
        // arrow, hint, progress bar and time views.
        if (getChildCount() > 2) throw new RuntimeException("子孩子只能有两个");
        refreshView = (ViewGroup) getChildAt(0);
        contentView = (ViewGroup) getChildAt(1);
        // May be null when the content has no grid; onInterceptTouchEvent checks for that.
        gridView = (DynamicGridView) contentView.findViewById(R.id.mx_gridview);
        mArrowImageView = (ImageView) refreshView.findViewById(R.id.default_ptr_flip);
        mHintTextView = (TextView) refreshView.findViewById(R.id.refresh_tip);
        mProgressBar = (ProgressBar) refreshView.findViewById(R.id.default_ptr_rotate);
        mRefreshTimeTextView = (TextView) refreshView.findViewById(R.id.refresh_time);
        // Both rotations pivot on the arrow's center and fill after, so the arrow stays at its end
        // angle between flips.
        mRotateUpAnim = new RotateAnimation(0.0f, 180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(180.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, every gesture is taken from the children, so the content cannot be
        // used until stopRefresh.
        if (mState == STATE_REFRESHING) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchPoint.set((int) ev.getX(), (int) ev.getY());
                refreshRect.set(refreshView.getLeft(), refreshView.getTop(), refreshView.getRight(), refreshView.getBottom());
                contentRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                break;
            case MotionEvent.ACTION_MOVE:
                int movex = (int) ev.getX();
                int movey = (int) ev.getY();
                int offsetx = movex - mTouchPoint.x;
                int offsety = movey - mTouchPoint.y;
                // Claims the gesture only if it is at least as vertical as it is horizontal, the
                // grid is not in edit mode, pulling is enabled, the finger has moved down beyond
                // the touch slop and the content is at its top.
                if (Math.abs(offsetx) <= Math.abs(offsety) && (gridView == null || !gridView.isEditMode())) {
                    if (pullRefreshAble) {
                        if (offsety > 0 && Math.abs(offsety) > mTouchSlop) {
                            if (getTopPosition()) {
                                ev.setAction(MotionEvent.ACTION_DOWN);
                                return true;
                            }
                        }
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores the positions given by the parent. The header sits from -refreshHeight to 0,
        // above the visible area, and the content runs from 0 down to its measured height; both
        // span the full width.
        refreshHeight = getRefreshViewHeight();
        contentHeight = getContentViewHeight();
        refreshView.layout(0, -refreshHeight, r - l, 0);
        contentView.layout(0, 0, r - l, contentHeight);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The context must be a RootActivity. Orientation is locked for the drag and
                // restored on release in the default branch.
                activity = (RootActivity) mContext;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                mTouchPoint.set((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta since the previous event; it is only applied while the content is at its
                // top and the layout is at or above its rest position.
                int offsetscrollY = (int) (event.getY() - mTouchPoint.y);
                if (getTopPosition() && getScrollY() <= 0) {
                    moveView((int) (-offsetscrollY * SCROLL_RATIO));
                }
                mTouchPoint.set((int) event.getX(), (int) event.getY());
                return true;
            // UP, CANCEL and every other action are handled as a release.
            default:
                activity = (RootActivity) mContext;
                WindowUtils.setScreenOrientation(activity);
                int totalScrollY = getScrollY();
                // With a header height of 100: refreshing at -150 animates by 50 to -100, leaving
                // exactly the header in view; refreshing at -60 stays put; not refreshing at -60
                // returns to 0; READY at -150 parks at -100 and starts the refresh; NORMAL at 100
                // or beyond returns to 0.
                if (mState == STATE_REFRESHING && totalScrollY < 0 && (Math.abs(totalScrollY)) > refreshHeight) {
                    restView(-getScrollY() - refreshHeight);
                    return true;
                } else if (mState == STATE_REFRESHING && totalScrollY < 0 && (Math.abs(totalScrollY)) < refreshHeight) {
                    return true;
                } else if (totalScrollY < 0 && (Math.abs(totalScrollY)) < refreshHeight) {
                    returnView();
                } else if (totalScrollY < 0 && (Math.abs(totalScrollY)) > refreshHeight && mState == STATE_READY) {
                    restView(-getScrollY() - refreshHeight);
                    refreshing();
                    // The listener is optional; without one, the header stays in the refreshing
                    // state until stopRefresh.
                    if (onreListener != null) onreListener.refresh();
                } else if (totalScrollY < 0 && (Math.abs(totalScrollY)) >= refreshHeight && mState == STATE_NORMAL) {
                    returnView();
                }
                break;
        }
        // Every event reaching this point is consumed, so this view keeps receiving the rest of
        // the gesture.
        return true;
    }
    
    private onRefreshListener onreListener;
    
    public void setOnRefreshListener(onRefreshListener onreListener) {
        this.onreListener = onreListener;
    }
    
    /**
     * 设置是否允许下拉刷新
     */
    
    public void setPullRefreshAble(boolean pullRefreshAble) {
        this.pullRefreshAble = pullRefreshAble;
    }
    
    public void setRefreshTime(String refreshTime) {
        mRefreshTimeTextView.setText(refreshTime);
    }
    
    /**
     * Ends the refresh: it clears REFRESHING, animates the header away and writes the current
     * time, formatted with the resource pattern and prefixed by a space.
     */
    public void stopRefresh() {
        mState = STATE_NORMAL;
        returnView();
        mRefreshTimeTextView.setText(" " + KitCommonUtils.formatCurrentTime(mContext.getString(R.string.mx_refresh_format_m_d)));
    }
    
    /**
     * Called on the release of a pull that reached READY.
     */
    public interface onRefreshListener {
        void refresh();
    }
}
