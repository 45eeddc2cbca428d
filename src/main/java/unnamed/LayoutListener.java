package unnamed;

import android.view.View;

public interface LayoutListener extends LayoutBase {
    /**
     * Called with a child view, its l, t, r, b values, an index and the array f.
     */
    void onLayoutChild(@androidx.annotation.g0 View child, int l, int t, int r, int b, int index, @androidx.annotation.g0 int[] f);
}
