/*
 * Builds its own view tree in the constructor: this frame holds an InternalScrollView, which holds
 * a vertical rootContainer whose first child is headerContainer and whose second is the scroll
 * content. The setters swap views into that tree, and setHeaderLayoutParams records the resting
 * header height that turns stretching on. InternalScrollView's overrides do the work: onTouchEvent
 * resizes headerContainer while the page sits at the top, and onScrollChanged shifts it for
 * parallax. lastY, the finger position where a pull started, is shared across touch events and is
 * -1 while no gesture is tracked.
 */
package com.welbefen.kit.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scrolling page with a picture header: the zoom view (the picture) lies under the header view
 * at the top, the content follows. Pulling down at the top stretches the header, which springs
 * back on release; with parallax on, the header moves at half the scroll speed.
 */
public class PullToZoomScrollViewEx extends FrameLayout {

    private final InternalScrollView scrollView;
    private final LinearLayout rootContainer;
    private final FrameLayout headerContainer;
    private View zoomView;
    private View headerView;
    private boolean parallax = true;
    /**
     * Resting header height in pixels, set only by setHeaderLayoutParams; while it is 0 or less,
     * stretching is off.
     */
    private int headerHeight;
    private float lastY = -1;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new InternalScrollView(context);
        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        rootContainer.addView(headerContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView.addView(rootContainer, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setZoomView(View view) {
        if (zoomView != null) {
            headerContainer.removeView(zoomView);
        }
        zoomView = view;
        // Index 0 puts the zoom view first in headerContainer, so the header view, which is added
        // after it, draws on top.
        headerContainer.addView(view, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getZoomView() {
        return zoomView;
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            headerContainer.removeView(headerView);
        }
        headerView = view;
        headerContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setScrollContentView(View view) {
        if (rootContainer.getChildCount() > 1) {
            // Child 0 is always headerContainer, so any child at index 1 is the previous content
            // view.
            rootContainer.removeViewAt(1);
        }
        rootContainer.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The scroll view that holds the page. */
    public View getPullRootView() {
        return scrollView;
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        // A MATCH_PARENT or WRAP_CONTENT height is negative, which leaves stretching off.
        headerHeight = params.height;
        headerContainer.setLayoutParams(params);
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
    }

    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public class InternalScrollView extends ScrollView {

        private ScrollListener scrollListener;

        public InternalScrollView(Context context) {
            super(context);
        }

        public void setOnScrollViewChangedListener(ScrollListener listener) {
            this.scrollListener = listener;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (parallax && headerContainer.getHeight() > 0) {
                // The header moves down by half the scroll, so it appears to scroll at half speed:
                // at t = 300 it is shifted 150 and sits 150 pixels above its rest. The height
                // check skips calls that come before layout.
                headerContainer.setTranslationY(t / 2f);
            }
            if (scrollListener != null) {
                scrollListener.onScrollChanged(l, t, oldl, oldt);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (headerHeight > 0) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        // Stretches only at the top, and only while the finger is below the point
                        // where it went down. lastY stays at that down point, so the height grows
                        // by half the total drag: 600 plus a 200 pixel drag gives 700. Returning
                        // true keeps the scroll view from handling the move.
                        if (lastY >= 0 && getScrollY() == 0 && event.getY() > lastY) {
                            setHeaderHeight(headerHeight + (int) ((event.getY() - lastY) / 2));
                            return true;
                        }
                        // Covers a move whose down event this view never saw.
                        if (lastY < 0) {
                            lastY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lastY = -1;
                        // The header goes back to its resting height at once, with no animation.
                        setHeaderHeight(headerHeight);
                        break;
                    default:
                        break;
                }
            }
            return super.onTouchEvent(event);
        }
    }
}
