/*
 * Keyframed animatable value whose keyframes hold type c; createAnimation wraps the inherited
 * keyframes in a ContentKeyframeAnimation.
 */
package unnamed;

import java.util.List;

public class ShapeAnimation extends    KeyframeAnimatableValue<com.airbnb.lottie.model.content.c,
        com.airbnb.lottie.model.content.c> {
  public ShapeAnimation(
      List<Keyframe<com.airbnb.lottie.model.content.c>> keyframes) {
    super(keyframes);
  }

  @Override
  public BaseKeyframeAnimation<com.airbnb.lottie.model.content.c,
      com.airbnb.lottie.model.content.c> createAnimation() {
    // Each call returns a new ContentKeyframeAnimation.
    return new ContentKeyframeAnimation(keyframes);
  }
}
