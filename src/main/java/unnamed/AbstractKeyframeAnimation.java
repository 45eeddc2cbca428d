/*
 * Keyframe animation base whose keyframe type and output value type are both K.
 */
package unnamed;

import java.util.List;

abstract class AbstractKeyframeAnimation<K> extends BaseKeyframeAnimation<K, K> {

  AbstractKeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
    super(keyframes);
  }
}
