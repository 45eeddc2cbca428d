/*
 * Interpolates a Float between the start and end values of each keyframe of an animation. A value
 * callback, if one is set, takes over the result.
 */
package unnamed;

import java.util.List;

/**
 * Keyframe animation for Float values.
 */
public class FloatKeyframeAnimation extends AbstractKeyframeAnimation<Float> {

  public FloatKeyframeAnimation(List<Keyframe<Float>> keyframes) {
    super(keyframes);
  }

  /**
   * Throws if either endpoint is null. A set valueCallback receives the frames, the endpoints and
   * three progress values and decides the result; otherwise the endpoints are passed with
   * keyframeProgress to MathUtils.lerp.
   */
  @Override Float interpolateValue(Keyframe<Float> keyframe, float keyframeProgress) {
    if (keyframe.startValue == null || keyframe.endValue == null) {
      throw new IllegalStateException("Missing values for keyframe.");
    }

    if (this.valueCallback != null) {
      return (Float) this.valueCallback.computeValue(keyframe.startFrame, keyframe.endFrame, keyframe.startValue,
          keyframe.endValue, keyframeProgress, getLinearKeyframeProgress(), getInterpolatedKeyframeProgress());
    }

    return MathUtils.lerp(keyframe.startValue, keyframe.endValue.floatValue(), keyframeProgress);
  }
}
