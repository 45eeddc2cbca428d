/*
 * Wraps point keyframes and, on createAnimation, builds a LinearPointKeyframeAnimation over the
 * same keyframe list.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

public class PointKeyframeAnimation extends AnimatableKeyframeValue<PointF, PointF> {
   public PointKeyframeAnimation(List<Keyframe<PointF>> keyframes) {
      super(keyframes);
   }

   @Override
   public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
      return new LinearPointKeyframeAnimation(this.keyframes);
   }
}
