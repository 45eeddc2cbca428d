/*
 * Re-adds the two content-row children that AvatarExpandListener cached at indices 0 and 1 once
 * the arrow's collapse rotation ends, skipping either one that was null.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AvatarCollapseListener extends AnimatorListenerAdapter {
    final AvatarExpandListener expandListener;

    AvatarCollapseListener(AvatarExpandListener avatarExpandListener) {
        this.expandListener = avatarExpandListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (expandListener.firstAvatarView != null) {
            expandListener.dialog.binding.llForwardContent.addView(expandListener.firstAvatarView, 0);
        }
        if (expandListener.secondAvatarView != null) {
            expandListener.dialog.binding.llForwardContent.addView(expandListener.secondAvatarView, 1);
        }
    }
}
