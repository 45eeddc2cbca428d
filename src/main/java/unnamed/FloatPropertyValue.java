/*
 * A Lottie float callback that offsets the animated value by a fixed amount: the keyframe
 * interpolation is computed as usual and the stored value is added on top.
 */
package unnamed;

import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.utils.MiscUtils;

public class FloatPropertyValue extends LottieValueCallback<Float> {

    /**
     * Leaves the stored value null, so getValue throws until setValue is called.
     */
    public FloatPropertyValue() {
    }

    public Float getStaticValue(LottieFrameInfo<Float> animationProgress) {
        if (value == null) throw new IllegalArgumentException("You must provide a static value in the " +
                "constructor , call setValue, or override getValue.");
        return value;
    }

    // interpolated value plus the static offset
    @Override
    public Float getValue(LottieFrameInfo<Float> animationProgress) {
        Float startValue = animationProgress.getStartValue();
        Float endValue = animationProgress.getEndValue();
        float fraction = animationProgress.getInterpolatedKeyframeProgress();
        // E.g. start 10, end 20, progress 0.5 and stored value 3 give 15 + 3 = 18.
        return MiscUtils.lerp(startValue, endValue, fraction) + getStaticValue(animationProgress);
    }

    public FloatPropertyValue(@androidx.annotation.NonNull Float value) {
        super(value);
    }
}
