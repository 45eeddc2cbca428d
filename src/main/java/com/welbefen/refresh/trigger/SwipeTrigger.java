/*
 * y is the layout's signed offset. onRelease comes only from refresh pulls, onComplete only from
 * setRefreshing(false), and onReset at rest.
 */
package com.welbefen.refresh.trigger;

/**
 * Follows a refresh pull: each move (automatic when the layout animates by itself), the release,
 * the end of the refresh and the return to rest.
 */
public interface SwipeTrigger {
    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
