/*
 * Callbacks a parent View implements to take part in nested scrolling from a descendant target: it
 * accepts or declines a scroll, receives scroll deltas, fling velocities and the stop, and reports
 * its axes.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

public interface NestedScrollParent {
    boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes);

    void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes);

    void onStopNestedScroll(@NonNull View target);

    void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);

    void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed);

    boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed);

    boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY);

    int getNestedScrollAxes();
}
