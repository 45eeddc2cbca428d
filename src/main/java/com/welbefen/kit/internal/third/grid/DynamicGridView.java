/*
 * Extends GridView with an edit mode that intercepts touches. Outside edit mode, touches go to
 * GridView unchanged. In edit mode, pressing an item starts a drag, and each move over another
 * item asks the adapter to move it there and reports the change to the listener. Lifting the
 * finger ends the drag. The adapter must implement ReorderableGrid, or no drag starts.
 */
package com.welbefen.kit.internal.third.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid whose items can be reordered by dragging while it is in edit mode: the touched item is
 * picked up and takes the place of each item it is moved over (ReorderableGrid.moveItem of the
 * adapter).
 */
public class DynamicGridView extends GridView {

    private boolean editMode;
    private boolean editModeEnabled = true;
    /**
     * Position of the item being carried, updated as it moves; INVALID_POSITION when nothing is
     * dragged.
     */
    private int dragPosition = INVALID_POSITION;
    private OnDragListener onDragListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** With edit mode disabled the grid still enters it, but no item can be dragged. */
    public void setEditModeEnabled(boolean enabled) {
        this.editModeEnabled = enabled;
    }

    public void startEditMode() {
        startEditMode(INVALID_POSITION);
    }

    /** Enters edit mode and picks up the item at position (if any). */
    public void startEditMode(int position) {
        editMode = true;
        startDrag(position);
    }

    public void stopEditMode() {
        editMode = false;
        // Clearing dragPosition drops any drag in progress.
        dragPosition = INVALID_POSITION;
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    private void startDrag(int position) {
        // Each of these cases leaves no drag, so the move branch can cast the adapter without
        // checking it again.
        if (!editModeEnabled || position == INVALID_POSITION || !(getAdapter() instanceof ReorderableGrid)) {
            dragPosition = INVALID_POSITION;
            return;
        }
        dragPosition = position;
        if (onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starts a drag only if startEditMode did not already pick an item up.
                if (dragPosition == INVALID_POSITION) {
                    startDrag(pointToPosition((int) event.getX(), (int) event.getY()));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (dragPosition != INVALID_POSITION && target != INVALID_POSITION && target != dragPosition) {
                    ((ReorderableGrid) getAdapter()).moveItem(dragPosition, target);
                    if (onDragListener != null) {
                        onDragListener.onDragPositionsChanged(dragPosition, target);
                    }
                    // Follows the item to its new slot; for example, dragging 2 over 5 calls
                    // moveItem(2, 5), and then moving over 4 calls moveItem(5, 4).
                    dragPosition = target;
                }
                if (dragPosition != INVALID_POSITION) {
                    // Returning before super keeps GridView from also handling the move, for
                    // example by scrolling.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = dragPosition != INVALID_POSITION;
                dragPosition = INVALID_POSITION;
                if (dragged) {
                    // The up that ends a drag is consumed so that GridView does not treat it as an
                    // item click.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }
}
