/*
 * Lottie value callback that blends between a fixed start value and a fixed end value. Each
 * frame's overall progress passes through an interpolator, linear by default, and the resulting
 * fraction goes to the subclass's interpolate.
 */
package unnamed;

import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.value.LottieFrameInfo;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

abstract class InterpolatedEvaluator<T> extends LottieValueCallback<T> {

    private final T startValue;
    private final T endValue;
    private final Interpolator interpolator;

    InterpolatedEvaluator(T startValue, T endValue) {
        this(startValue, endValue, new LinearInterpolator());
    }

    @Override
    public T getValue(LottieFrameInfo<T> progress) {
        // With the linear interpolator, progress 0.25 gives fraction 0.25; an easing interpolator
        // can remap it before interpolate sees it.
        float value = interpolator.getInterpolation(progress.getOverallProgress());
        return interpolate(startValue, endValue, value);
    }

    abstract T interpolate(T startValue, T endValue, float fraction);

    InterpolatedEvaluator(T startValue, T endValue, Interpolator interpolator) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
    }
}
