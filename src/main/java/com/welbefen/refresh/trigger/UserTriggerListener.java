/*
 * translationY is the signed offset, and top is true when it is zero or above. The other calls
 * follow SwipeTrigger's order.
 */
package com.welbefen.refresh.trigger;

/**
 * Follows a pull on the list: each move (top is true for a pull down at the top, isComplete
 * while the finished refresh slides back), the release, the end of the refresh and the rest.
 */
public interface UserTriggerListener {
    void onMove(int translationY, boolean top, boolean isComplete);

    void onRelease();

    void onComplete();

    void onReset();
}
