/*
 * Static wrappers around ViewGroup calls that differ by Android release. On new enough releases
 * they call the framework method; on older ones they fall back to a view tag, to the
 * NestedScrollingParent interface, or to a fixed default.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

public final class ViewGroupCompat {

    /**
     * {@link #getLayoutMode(ViewGroup) Layout mode} that clips children to their bounds.
     */
    public static final int LAYOUT_MODE_CLIP_BOUNDS = 0;

    /**
     * {@link #getLayoutMode(ViewGroup) Layout mode} that uses the children's optical bounds.
     */
    public static final int LAYOUT_MODE_OPTICAL_BOUNDS = 1;

    private ViewGroupCompat() {}

    public static boolean isTransitionGroup(@NonNull ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return viewGroup.isTransitionGroup();
        } else {
            // Below Lollipop the group counts as a transition group when the tag set by
            // setTransitionGroup is true, when it has a background, or when it has a transition
            // name.
            final Boolean fromTag = (Boolean) viewGroup.getTag(androidx.core.R.id.tag_transition_group);
            return (fromTag != null && fromTag)
                    || viewGroup.getBackground() != null
                    || androidx.core.view.ViewCompat.getTransitionName(viewGroup) != null;
        }
    }

    public static void setTransitionGroup(@NonNull ViewGroup viewGroup, boolean isTransitionGroup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewGroup.setTransitionGroup(isTransitionGroup);
        } else {
            // Stored as a tag so isTransitionGroup can read it back on the same older releases.
            viewGroup.setTag(androidx.core.R.id.tag_transition_group, isTransitionGroup);
        }
    }

    /**
     * Forwards directly, with no version check.
     */
    @Deprecated
    public static boolean requestSendAccessibilityEvent(ViewGroup group, View child,
                                                        AccessibilityEvent event) {
        return group.onRequestSendAccessibilityEvent(child, event);
    }

    @Deprecated
    public static void setMotionEventSplittingEnabled(ViewGroup group, boolean split) {
        group.setMotionEventSplittingEnabled(split);
    }


    public static int getNestedScrollAxes(@NonNull ViewGroup group) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return group.getNestedScrollAxes();
        } else if (group instanceof androidx.core.view.NestedScrollingParent) {
            return ((androidx.core.view.NestedScrollingParent) group).getNestedScrollAxes();
        } else {
            return ViewGroup.SCROLL_AXIS_NONE;
        }
    }


    public static int getLayoutMode(@NonNull ViewGroup group) {
        // Below JELLY_BEAN_MR2 the mode is always LAYOUT_MODE_CLIP_BOUNDS.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? group.getLayoutMode() : LAYOUT_MODE_CLIP_BOUNDS;
    }


    public static void setLayoutMode(@NonNull ViewGroup group, int mode) {
        // Does nothing below JELLY_BEAN_MR2, so a mode set there is never read back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            group.setLayoutMode(mode);
        }
    }
}
