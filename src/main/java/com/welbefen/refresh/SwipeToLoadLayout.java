/*
 * Turns vertical drags on one scrolling child into a signed offset: positive for pulling down to
 * refresh, negative for pulling up to load more. onInterceptTouchEvent claims a gesture once it
 * passes the touch slop and the child can scroll no further that way. onTouchEvent then moves the
 * offset at half the finger's speed, and onRelease either starts the action or animates back to
 * zero. Every offset change goes through moveTo, which tells both triggers and requests a layout,
 * so onLayout is where the offset becomes a position. The status field is the shared state;
 * callers end an action with setRefreshing(false) or setLoadingMore(false).
 */
package com.welbefen.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.welbefen.kit.R;
import com.welbefen.refresh.trigger.SwipeTrigger;
import com.welbefen.refresh.trigger.UserTriggerListener;

/**
 * Pull-to-refresh and pull-to-load-more around one scrolling child (id swipe_target). Pulling
 * down at the top past the trigger offset refreshes; pulling up at the end loads more. With swipe
 * style 0 a refresh header (if set) is shown above the list and the list moves with the finger;
 * with any other style the layout only reports the pull to its user trigger, which moves the
 * views itself.
 */
public class SwipeToLoadLayout extends ViewGroup {

    /**
     * Margin-aware params. onMeasure and onLayout cast the target's params to this type, so
     * checkLayoutParams and the generate methods make every child use it.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * The offset moves half as far as the finger: a 40px drag moves the list 20px.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Refresh states are positive and load-more states negative, matching the sign of offset in
     * each phase.
     */
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_SWIPING_LOAD_MORE = -1;
    private static final int STATUS_LOADING_MORE = -2;

    private View target;
    private View header;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private SwipeTrigger swipeTrigger;
    private UserTriggerListener userTrigger;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    /**
     * With 0 the layout shifts the target and header by the offset itself; with any other value
     * the children stay put and only the triggers see the offset.
     */
    private int swipeStyle;
    /**
     * Release distance in pixels needed to start the action. Both offsets default to 64dp in the
     * constructor; for example, at density 2.0 that is 128px.
     */
    private int refreshTriggerOffset;
    private int loadMoreTriggerOffset;
    private int status = STATUS_DEFAULT;
    /**
     * Current pull distance in pixels: above zero while pulling down, below zero while pulling up,
     * zero at rest.
     */
    private int offset;
    /**
     * lastY is the previous event's y, used for per-move deltas. downY is the press point, used to
     * measure total travel against the slop.
     */
    private float lastY;
    private float downY;
    /**
     * True once the current gesture is claimed; onTouchEvent ignores moves until then.
     */
    private boolean dragging;
    private final int touchSlop;
    /**
     * Only one animation runs at a time; animateTo cancels the running one before starting
     * another.
     */
    private ValueAnimator animator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshTriggerOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        loadMoreTriggerOffset = refreshTriggerOffset;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Both overloads share one name; the layout can hold one trigger of each kind, and both are
     * told of every change.
     */
    public void setUserTrigger(SwipeTrigger trigger) {
        this.swipeTrigger = trigger;
    }

    public void setUserTrigger(UserTriggerListener trigger) {
        this.userTrigger = trigger;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /** 0: the list and the refresh header follow the finger; other values: only the triggers are told. */
    public void setSwipeStyle(int style) {
        this.swipeStyle = style;
        // Re-runs onLayout so that the current offset is applied to the children, or dropped,
        // under the new style.
        requestLayout();
    }

    public void setRefreshTriggerOffset(int offset) {
        // Zero or negative values are ignored. loadMoreTriggerOffset is not touched here.
        if (offset > 0) {
            this.refreshTriggerOffset = offset;
        }
    }

    public void setRefreshHeaderView(View view) {
        // Replaces any earlier header; null only removes it. The header is added after the target,
        // so it draws above it.
        if (header != null) {
            removeView(header);
        }
        header = view;
        if (view != null) {
            addView(view);
        }
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public boolean isRefreshAnimating() {
        // True during a refresh, or while an animation runs on the pull-down side, such as the
        // slide back after setRefreshing(false).
        return status == STATUS_REFRESHING || (isAnimating() && offset > 0);
    }

    /** true starts a refresh (as if pulled) and calls the listener; false ends the refresh. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!refreshEnabled || status == STATUS_REFRESHING) {
                return;
            }
            // Status is set before animating, so a second call during the animation returns early.
            // The listener runs when the animation ends without being cancelled, or at once if the
            // offset already equals the destination.
            status = STATUS_REFRESHING;
            // Under style 0 the list rests at the trigger offset so the header stays visible;
            // otherwise it returns to 0.
            animateTo(swipeStyle == 0 ? refreshTriggerOffset : 0, true, new Runnable() {
                @Override
                public void run() {
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            });
        } else if (status == STATUS_REFRESHING || status == STATUS_SWIPING_REFRESH) {
            // This also ends a pull still in progress. Triggers hear onComplete now and onReset
            // only after the slide back to 0.
            status = STATUS_DEFAULT;
            notifyComplete();
            animateTo(0, true, new Runnable() {
                @Override
                public void run() {
                    notifyReset();
                }
            });
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (!loadMoreEnabled || status == STATUS_LOADING_MORE) {
                return;
            }
            // Unlike refresh, the listener runs immediately with no animation. Ending slides back
            // to 0 without notifying the triggers.
            status = STATUS_LOADING_MORE;
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else if (status == STATUS_LOADING_MORE || status == STATUS_SWIPING_LOAD_MORE) {
            status = STATUS_DEFAULT;
            animateTo(0, true, null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        target = findViewById(R.id.swipe_target);
        // If no child has the swipe_target id, the first inflated child is used. With no child at
        // all, target stays null and every target step is skipped.
        if (target == null && getChildCount() > 0) {
            target = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (target != null) {
            measureChildWithMargins(target, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // When the height is not exact, the layout wraps the target plus its margins, capped
            // by any given size. For example, AT_MOST 500 with a 300px target and 10px margins
            // gives 320; UNSPECIFIED with size 0 also gives 320.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                LayoutParams lp = (LayoutParams) target.getLayoutParams();
                height = Math.min(height > 0 ? height : Integer.MAX_VALUE, target.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        if (header != null) {
            // The header is measured with unbounded height so it keeps its natural height, which
            // onLayout uses to place it.
            measureChild(header, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only style 0 turns the offset into a shift; a negative offset during a load-more pull
        // moves the target up.
        int shift = swipeStyle == 0 ? offset : 0;
        if (target != null) {
            LayoutParams lp = (LayoutParams) target.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin + shift;
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        if (header != null) {
            int h = header.getMeasuredHeight();
            boolean show = swipeStyle == 0 && shift > 0;
            // The header's bottom edge sits shift pixels below the top padding: with shift 100 and
            // header height 64, it spans 36 to 100.
            header.layout(getPaddingLeft(), getPaddingTop() + shift - h, getPaddingLeft() + header.getMeasuredWidth(), getPaddingTop() + shift);
            // The header is invisible rather than gone, so it keeps its measured size while it is
            // not pulled into view.
            header.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    private boolean canChildScrollUp() {
        return target != null && target.canScrollVertically(-1);
    }

    private boolean canChildScrollDown() {
        return target != null && target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating, refreshing or loading, no gesture is claimed and every touch goes to
        // the child.
        if (isAnimating() || status == STATUS_REFRESHING || status == STATUS_LOADING_MORE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Travel is measured from the press point, so the slop applies to the whole drag.
                // A downward drag at the top claims refresh, an upward drag at the bottom claims
                // load-more, and a disabled direction never claims.
                float dy = ev.getY() - downY;
                if (dy > touchSlop && refreshEnabled && !canChildScrollUp()) {
                    dragging = true;
                    status = STATUS_SWIPING_REFRESH;
                } else if (dy < -touchSlop && loadMoreEnabled && !canChildScrollDown()) {
                    dragging = true;
                    status = STATUS_SWIPING_LOAD_MORE;
                }
                lastY = ev.getY();
                break;
            // Up, cancel and any other action drop the claim.
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return true;
                }
                // The delta since the last move is scaled and truncated toward zero: a 7px move
                // gives 3.
                int delta = (int) ((ev.getY() - lastY) * DRAG_RATE);
                lastY = ev.getY();
                int next = offset + delta;
                // The clamp keeps each pull on its own side: a refresh pull never goes below 0 and
                // a load-more pull never goes above 0.
                if (status == STATUS_SWIPING_REFRESH) {
                    next = Math.max(0, next);
                } else if (status == STATUS_SWIPING_LOAD_MORE) {
                    next = Math.min(0, next);
                }
                moveTo(next, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Acts on the offset at release. With refreshTriggerOffset 128, releasing at 130 refreshes,
     * while releasing at 100 slides back and resets the triggers.
     */
    private void onRelease() {
        if (status == STATUS_SWIPING_REFRESH) {
            notifyRelease();
            if (offset >= refreshTriggerOffset) {
                status = STATUS_SWIPING_REFRESH;
                // setRefreshing only bails out when the status is already REFRESHING, so the
                // swiping status lets it start the refresh.
                setRefreshing(true);
            } else {
                status = STATUS_DEFAULT;
                animateTo(0, true, new Runnable() {
                    @Override
                    public void run() {
                        notifyReset();
                    }
                });
            }
        } else if (status == STATUS_SWIPING_LOAD_MORE) {
            // A long enough load-more pull slides back to 0 and then enters LOADING_MORE, so the
            // list does not stay pulled up while loading. Only refresh pulls notify triggers of
            // the release.
            if (-offset >= loadMoreTriggerOffset) {
                animateTo(0, true, null);
                setLoadingMore(true);
            } else {
                status = STATUS_DEFAULT;
                animateTo(0, true, null);
            }
        }
    }

    private void moveTo(int value, boolean automatic) {
        offset = value;
        // complete is true only for animated moves after the status is back to DEFAULT, such as
        // the slide home after a finished refresh or a short release. Finger moves always pass
        // false.
        boolean complete = status == STATUS_DEFAULT && automatic;
        if (swipeTrigger != null) {
            swipeTrigger.onMove(value, complete, automatic);
        }
        if (userTrigger != null) {
            // top comes from the sign of the offset, so rest at 0 counts as top.
            userTrigger.onMove(value, value >= 0, complete);
        }
        requestLayout();
    }

    private void animateTo(int value, final boolean automatic, final Runnable end) {
        // Cancelling marks the old animation's own flag, so its end runnable never runs. When the
        // offset already equals the value, end runs synchronously and nothing animates.
        if (animator != null) {
            animator.cancel();
        }
        if (offset == value) {
            if (end != null) {
                end.run();
            }
            return;
        }
        animator = ValueAnimator.ofInt(offset, value);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue(), automatic);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each animation has its own flag, because onAnimationEnd also fires after a cancel
            // and must not run the end action then.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private void notifyRelease() {
        // SwipeTrigger is always told before UserTriggerListener, here and in the two methods
        // below.
        if (swipeTrigger != null) {
            swipeTrigger.onRelease();
        }
        if (userTrigger != null) {
            userTrigger.onRelease();
        }
    }

    private void notifyComplete() {
        if (swipeTrigger != null) {
            swipeTrigger.onComplete();
        }
        if (userTrigger != null) {
            userTrigger.onComplete();
        }
    }

    private void notifyReset() {
        if (swipeTrigger != null) {
            swipeTrigger.onReset();
        }
        if (userTrigger != null) {
            userTrigger.onReset();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are converted through
        // generateLayoutParams(ViewGroup.LayoutParams) when the child is added.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
}
