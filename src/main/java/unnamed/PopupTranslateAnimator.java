/*
 * Slides a popup in from one edge of its parent. initAnimator moves the view just outside that
 * edge and records the offset; animateShow eases the translation to zero, and animateDismiss eases
 * it back to the recorded offset. initAnimator must run after layout, since it reads the view's
 * bounds and the parent's measured size.
 */
package unnamed;

import com.lxj.xpopup.animator.PopupAnimator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;

public class PopupTranslateAnimator extends PopupAnimator {
    private float savedTranslationX;
    private float savedTranslationY;

    public PopupTranslateAnimator(View view, PopupAnimation popupAnimation) {
        super(view, popupAnimation);
    }

    private void applyInitialTranslation() {
        switch (this.popupAnimation) {
            case TranslateFromLeft:
                // Shifting left by the right edge puts the view's right edge at the parent's left;
                // e.g. right 300 gives a translation of -300.
                this.targetView.setTranslationX(-this.targetView.getRight());
                return;
            case TranslateFromTop:
                this.targetView.setTranslationY(-this.targetView.getBottom());
                return;
            case TranslateFromRight:
                // Moves the left edge to the parent's measured width; e.g. width 1080 and left 100
                // give 980.
                this.targetView.setTranslationX(((View) this.targetView.getParent()).getMeasuredWidth() - this.targetView.getLeft());
                return;
            case TranslateFromBottom:
                this.targetView.setTranslationY(((View) this.targetView.getParent()).getMeasuredHeight() - this.targetView.getTop());
                return;
            // Other animation types keep the current translation, which initAnimator then records
            // as the dismiss target.
            default:
                return;
        }
    }

    @Override
    public void animateDismiss() {
        this.targetView.animate().translationX(this.savedTranslationX).translationY(this.savedTranslationY).setInterpolator(new FastOutSlowInInterpolator()).setDuration(this.duration).start();
    }

    @Override
    public void animateShow() {
        this.targetView.animate().translationX(0.0f).translationY(0.0f).setInterpolator(new FastOutSlowInInterpolator()).setDuration(this.duration).start();
    }

    @Override
    public void initAnimator() {
        applyInitialTranslation();
        this.savedTranslationX = this.targetView.getTranslationX();
        this.savedTranslationY = this.targetView.getTranslationY();
    }
}
