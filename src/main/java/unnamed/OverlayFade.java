/*
 * Fades a popup's backdrop by animating the target view's background color between a transparent
 * normalColor and dimColor through an ArgbEvaluator. initAnimator sets the starting color.
 * animateShow runs from normal to dim and animateDismiss from dim to normal, each over the
 * duration held by PopupAnimator.
 */
package unnamed;

import com.lxj.xpopup.animator.PopupAnimator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;

public class OverlayFade extends PopupAnimator{

    public ArgbEvaluator evaluator = new ArgbEvaluator();
    public int normalColor = 0x00000000;
    /**
     * Both colors are public and read each time an animation starts, so a change applies to the
     * next show or dismiss.
     */
    public int dimColor = Color.parseColor("#77000000");

    public OverlayFade(View anchor) {
        super(anchor);
    }

    @Override
    public void animateDismiss() {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(evaluator, dimColor, normalColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The evaluator returns an Integer for int color endpoints, so this cast holds.
                targetView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.setDuration(duration).start();

    }

    @Override
    public void animateShow() {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(evaluator, normalColor, dimColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                targetView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.setDuration(duration).start();
    }

    @Override
    public void initAnimator() {
        targetView.setBackgroundColor(normalColor);
    }

    /**
     * Returns the blended color without touching targetView, so a caller can apply it itself.
     */
    public int interpolateColor(float percentage) {
        // 0 gives normalColor, 1 gives dimColor
        return (Integer) evaluator.evaluate(percentage, normalColor, dimColor);
    }

    /**
     * Builds the animator with no anchor view, while the animation methods still write to
     * targetView.
     */
    public OverlayFade() {
    }

}
