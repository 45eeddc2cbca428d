/*
 * Represents an animated point whose x and y are animated separately by two float animatables.
 * createAnimation pairs the two float animations into one SplitDimensionPathKeyframeAnimation.
 * isStatic reports true only when both axes are static. getKeyframes cannot be used, so callers
 * must go through createAnimation.
 */
package unnamed;

import android.graphics.PointF;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.SplitDimensionPathKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class PositionAnimatableValue implements AnimatableValue<PointF, PointF> {
	private final AnimatableFloatValue xAnimatable;
	private final AnimatableFloatValue yAnimatable;

	public PositionAnimatableValue(AnimatableFloatValue xAnimatable, AnimatableFloatValue yAnimatable) {
		this.xAnimatable = xAnimatable;
		this.yAnimatable = yAnimatable;
	}

	@Override
	public List<Keyframe<PointF>> getKeyframes() {
		// The points live only as separate x and y keyframes.
		throw new UnsupportedOperationException("Cannot call getKeyframes on PositionAnimatableValue.");
	}

	@Override
	public boolean isStatic() {
		// One moving axis is enough to make the whole point non-static.
		return xAnimatable.isStatic() && yAnimatable.isStatic();
	}

	@Override
	public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
		return new SplitDimensionPathKeyframeAnimation(this.xAnimatable.createAnimation(), this.yAnimatable.createAnimation());
	}
}
