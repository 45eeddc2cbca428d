package unnamed;

public class FloatPropertyValue extends ValueCallback2<Float> {

    public FloatPropertyValue() {
    }

    public Float getStaticValue(AnimationProgress<Float> animationProgress) {
        if (staticValue == null) throw new IllegalArgumentException("You must provide a static value in the " +
                "constructor , call setValue, or override getValue.");
        return (Float) staticValue;
    }

    // interpolated value plus the static offset
    @Override
    public Float interpolate(AnimationProgress<Float> animationProgress) {
        Float startValue = animationProgress.getStart();
        Float endValue = animationProgress.getEnd();
        float fraction = animationProgress.getFraction();
        return MathUtils.lerp(startValue, endValue, fraction) + getStaticValue(animationProgress);
    }

    public FloatPropertyValue(@androidx.annotation.g0 Float value) {
        super(value);
    }
}
