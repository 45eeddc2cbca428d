/*
 * Adapts RecyclerView item dragging and swiping for ItemTouchHelper. Directions are chosen from
 * the layout manager, and adapter positions are forwarded to an OnItemTouchCallbackListener. Both
 * gestures stay off until setEnableDrag or setEnableSwipe turns them on, and reordering or
 * removing items is left to the listener.
 */
package com.welbefen.kit.ui.appcenter.internal;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TouchCallback extends ItemTouchHelper.Callback {

    /**
     * May be null, in which case move and swipe events go nowhere.
     */
    private OnItemTouchCallbackListener callbackListener;

    /**
     * Both default to false, so long-press drag and swipe start disabled.
     */
    private boolean isEnableSwipe, isEnableDrag;

    public TouchCallback(OnItemTouchCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager is tested first because it extends LinearLayoutManager and would
        // otherwise get the linear flags.
        if (layoutManager instanceof GridLayoutManager) {

            //如果是GridLayoutManager，则直接创建拖动的方向
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // 不处理滑动
            return makeMovementFlags(dragFlags, 0);
        } else if (layoutManager instanceof LinearLayoutManager) {
            final int linearLayoutManager = ((LinearLayoutManager) layoutManager).getOrientation();
            int dragFlags, swipeFlags;
            // Drag runs along the list's axis and swipe across it: a vertical list drags up and
            // down and swipes left or right.
            if (linearLayoutManager == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (linearLayoutManager == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = 0;
                swipeFlags = 0;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Any other layout manager gets no movement at all.
        return 0;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isEnableSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isEnableDrag;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means ItemTouchHelper does not call onMoved; the listener receives both
        // positions and has to update the adapter itself.
        if (callbackListener != null) {
            callbackListener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (callbackListener != null) {
            callbackListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    public void setEnableDrag(boolean enableDrag) {
        isEnableDrag = enableDrag;
    }

    public void setEnableSwipe(boolean enableSwipe) {
        isEnableSwipe = enableSwipe;
    }

}
