/*
 * Interpolates a point linearly between a keyframe's start and end values at the progress the base
 * class supplies, or hands the frames, both points and the progress values to a value callback
 * when one is set.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

public class LinearPointKeyframeAnimation extends AbstractKeyframeAnimation<PointF> {
  private final PointF tmpPoint = new PointF();

  public LinearPointKeyframeAnimation(List<Keyframe<PointF>> keyframes) {
    super(keyframes);
  }

  @Override public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
    // Both ends are needed by the interpolation and by the callback, so a keyframe missing either
    // one fails at once.
    if (keyframe.startValue == null || keyframe.endValue == null) {
      throw new IllegalStateException("Missing values for keyframe.");
    }
    PointF startPoint = keyframe.startValue;
    PointF endPoint = keyframe.endValue;

    // A callback's result is returned as it is, and tmpPoint is left unchanged.
    if (valueCallback != null) {
      return valueCallback.compute(keyframe.startFrame, keyframe.endFrame, startPoint, endPoint, keyframeProgress, getStartProgress(), getEndProgress());
    }

    // tmpPoint is reused, so the returned object is overwritten by the next call. Example: start
    // (0,0), end (10,20), progress 0.25 gives (2.5,5).
    tmpPoint.set(startPoint.x + (keyframeProgress * (endPoint.x - startPoint.x)), startPoint.y + (keyframeProgress * (endPoint.y - startPoint.y)));
    return tmpPoint;
  }
}
