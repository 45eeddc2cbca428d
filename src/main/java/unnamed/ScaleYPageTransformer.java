/*
 * Shrinks ViewPager pages vertically by their distance from the center: scale is 1 minus the
 * offset, floored at 0.9. Example: position 0.05 gives 0.95, while offsets beyond 0.1 and
 * offscreen pages stay at 0.9.
 */
package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScaleYPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    @Override public void transformPage(View page, float position) {
        if (position < -1) {
            page.setScaleY(MIN_SCALE);
        } else if (position <= 1) {
            float scaleY = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleY(scaleY);
        } else {
            page.setScaleY(MIN_SCALE);
        }
    }
}
