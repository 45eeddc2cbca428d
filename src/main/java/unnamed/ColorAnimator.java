/*
 * Animates between two ColorValue objects with accelerate-decelerate easing. Every call that sets
 * values installs one lazily created FourFloatEvaluator. Only setValues updates sameValues, from
 * ColorValue.isSame on the two endpoints.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ColorAnimator extends ValueAnimator {
    private FourFloatEvaluator evaluator;
    private boolean sameValues = false;

    public ColorAnimator() {
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public boolean getSameValues() {
        return sameValues;
    }

    public void setValues(ColorValue fromColor, ColorValue toColor) {
        setObjectValues(fromColor, toColor);
        sameValues = ColorValue.isSame(fromColor, toColor);
    }

    @Override
    public void setObjectValues(Object... values) {
        super.setObjectValues(values);
        // Created once on first use and then reused, so later value changes keep the same
        // evaluator instance.
        if (evaluator == null) {
            evaluator = new FourFloatEvaluator();
        }
        setEvaluator(evaluator);
    }
}
