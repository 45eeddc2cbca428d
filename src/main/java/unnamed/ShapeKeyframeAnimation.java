/*
 * Turns a keyframe's start and end values at a given progress into a Path, via c on one scratch h
 * and then ShapeDataUtils.toPath. The same Path object is returned and overwritten on every call.
 */
package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.model.content.h;

import java.util.List;

public class ShapeKeyframeAnimation extends BaseKeyframeAnimation<h, Path> {
	private final h tempShape = new h();
	private final Path tempPath = new Path();

	public ShapeKeyframeAnimation(List<Keyframe<h>> keyframes) {
		super(keyframes);
	}

	@Override
	public Path getValue(Keyframe<h> keyframe, float keyframeProgress) {
		h startShape = keyframe.startValue;
		h endShape = keyframe.endValue;
		this.tempShape.c(startShape, endShape, keyframeProgress);
		ShapeDataUtils.toPath(this.tempShape, this.tempPath);
		return this.tempPath;
	}
}
