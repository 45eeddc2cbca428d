/*
 * Animates with no keyframes. Every value comes from the value callback, which is given frame
 * arguments 0, null start and end values, and the current progress three times. End progress is
 * fixed at 1.
 */
package unnamed;

import java.util.Collections;

public class SingleKeyframeAnimation<K, A> extends BaseKeyframeAnimation<K, A> {

    private final AnimationProgress<A> tempValue = new AnimationProgress<A>();

    public SingleKeyframeAnimation(ValueCallback2<A> valueCallback) {
        super(Collections.<Keyframe<K>>emptyList());
        setValueCallback(valueCallback);
    }

    @Override
    public A getValue() {
        return valueCallback.getValueInternal(0, 0, null, null, getProgress(), getProgress(), getProgress());
    }

    @Override
    A getValue(Keyframe<K> keyframe, float of) {
        return getValue();
    }

    @Override
    public void notifyListeners() {
        // Listeners hear nothing until a value callback is set.
        if (valueCallback != null) {
            super.notifyListeners();
        }
    }

    @Override
    float getEndProgress() {
        return 1f;
    }
}
