/*
 * Adds the prepared receiver grid to the dialog's content row, with its computed height, once the
 * arrow's expand rotation ends, so the grid appears only after the row was emptied.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.widget.GridView;

class ExpandAnimationListener extends AnimatorListenerAdapter {
    final AvatarExpandListener expandListener;
    final GridView gridView;
    final ViewGroup.LayoutParams params;

    ExpandAnimationListener(AvatarExpandListener avatarExpandListener, GridView gridView, ViewGroup.LayoutParams layoutParams) {
        this.expandListener = avatarExpandListener;
        this.gridView = gridView;
        this.params = layoutParams;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        expandListener.dialog.binding.llForwardContent.addView(this.gridView, this.params);
    }
}
