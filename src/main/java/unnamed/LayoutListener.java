/*
 * Nested-scrolling parent that is also told each child's bounds, index and an int array during
 * layout.
 */
package unnamed;

import androidx.core.view.NestedScrollingParent2;
import android.view.View;

public interface LayoutListener extends NestedScrollingParent2 {
    void onLayoutChild(@androidx.annotation.NonNull View child, int l, int t, int r, int b, int index, @androidx.annotation.NonNull int[] f);
}
