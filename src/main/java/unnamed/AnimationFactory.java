package unnamed;

import com.google.android.material.snackbar.Snackbar;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

/**
 * A factory class to construct premade animations.
 */
public class AnimationFactory {

    public static final int MODE_FADE = 0;
    public static final int MODE_SLIDE_UP = 1;
    public static final int MODE_SCALE = 2;
    public static final int MODE_SLIDE_DOWN = 3;

    /**
     * Create an animation to show the snack bar on the screen
     *
     * @param snack the snack bar to animate in
     * @param animationStyle used to pick which animation you'd like to use
     * @return an animator that will show the snack bar in the given ways
     */
    public static AnimatorSet createEnterAnimation(Snackbar snack, int animationStyle) {
        switch (animationStyle) {
            case MODE_SLIDE_UP:
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator slideTranslationY = ObjectAnimator.ofFloat(snack.getView(), "translationY", -snack.getView().getMeasuredHeight(), 0);
                ObjectAnimator slideAlpha = ObjectAnimator.ofFloat(snack.getView(), "alpha", 0, 1);
                animatorSet.playTogether(slideTranslationY, slideAlpha);
                animatorSet.setDuration(500);
                return animatorSet;
            case MODE_SCALE:
                AnimatorSet tvScaleAnimation = new AnimatorSet();
                ObjectAnimator tvScaleX = ObjectAnimator.ofFloat(snack.getView(), "scaleX", 0, 1);
                ObjectAnimator tvScaleY = ObjectAnimator.ofFloat(snack.getView(), "scaleY", 0, 1);
                tvScaleAnimation.playTogether(tvScaleX, tvScaleY);
                tvScaleAnimation.setDuration(500);
                return tvScaleAnimation;
            case MODE_SLIDE_DOWN:
                AnimatorSet tvSlideUpAnimation = new AnimatorSet();
                ObjectAnimator translationY = ObjectAnimator.ofFloat(snack.getView(), "translationY", snack.getView().getMeasuredHeight(), 0);
                ObjectAnimator tvAlpha = ObjectAnimator.ofFloat(snack.getView(), "alpha", 0, 1);
                tvSlideUpAnimation.playTogether(translationY,tvAlpha);
                tvSlideUpAnimation.setDuration(500);
                return tvSlideUpAnimation;
            default:
                AnimatorSet animatorFade = new AnimatorSet();
                ObjectAnimator alpha = ObjectAnimator.ofFloat(snack.getView(), "alpha", 0, 1);
                animatorFade.play(alpha);
                animatorFade.setDuration(500);
                return animatorFade;
        }
    }


    /**
     * Create an animation to hide the snack bar from the screen
     *
     * @param snack the snack bar to animate out
     * @param animationStyle used to pick which animation you'd like to use
     * @return an animator that will hide the snack bar in the given ways
     */
    public static AnimatorSet createExitAnimation(Snackbar snack, int animationStyle) {

        switch (animationStyle) {
            case MODE_SLIDE_UP:
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator translationY = ObjectAnimator.ofFloat(snack.getView(), "translationY", 0, -snack.getView().getMeasuredHeight());
                ObjectAnimator tvAlpha = ObjectAnimator.ofFloat(snack.getView(), "alpha", 1, 0);
                animatorSet.playTogether(translationY,tvAlpha);
                animatorSet.setDuration(500);
                return animatorSet;
            case MODE_SCALE:
                AnimatorSet tvScaleAnimation = new AnimatorSet();
                ObjectAnimator tvScaleX = ObjectAnimator.ofFloat(snack.getView(), "scaleX", 1, 0);
                ObjectAnimator tvScaleY = ObjectAnimator.ofFloat(snack.getView(), "scaleY", 1, 0);
                tvScaleAnimation.playTogether(tvScaleX, tvScaleY);
                tvScaleAnimation.setDuration(500);
                return tvScaleAnimation;
            case MODE_SLIDE_DOWN:
                AnimatorSet tvSlideUpAnimation = new AnimatorSet();
                ObjectAnimator tvtranslationY = ObjectAnimator.ofFloat(snack.getView(), "translationY", 0, snack.getView().getMeasuredHeight());
                ObjectAnimator tvAlphaDown = ObjectAnimator.ofFloat(snack.getView(), "alpha", 1, 0);
                tvSlideUpAnimation.playTogether(tvtranslationY,tvAlphaDown);
                tvSlideUpAnimation.setDuration(500);
                return tvSlideUpAnimation;
            default:
                AnimatorSet animatorFade = new AnimatorSet();
                ObjectAnimator alpha = ObjectAnimator.ofFloat(snack.getView(), "alpha", 1, 0);
                animatorFade.play(alpha);
                animatorFade.setDuration(500);
                return animatorFade;
        }
    }
}
