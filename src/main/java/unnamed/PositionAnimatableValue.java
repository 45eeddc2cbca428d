package unnamed;

import android.graphics.PointF;

public class PositionAnimatableValue implements AnimatableValue<PointF, PointF> {
	private final AnimatableFloatValue xAnimatable;
	private final AnimatableFloatValue yAnimatable;

	public PositionAnimatableValue(AnimatableFloatValue xAnimatable, AnimatableFloatValue yAnimatable) {
		this.xAnimatable = xAnimatable;
		this.yAnimatable = yAnimatable;
	}

	@Override
	public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
		// X and y each get their own animation from separate keyframes, combined into one point;
		// each call builds new animations.
		return new SplitPointKeyframeAnimation(this.xAnimatable.createAnimation(), this.yAnimatable.createAnimation());
	}
}
