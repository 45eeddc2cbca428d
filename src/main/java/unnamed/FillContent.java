/*
 * Fills the combined path of the sibling contents with an animated color and opacity. The
 * constructor reads the name and fill type from fillPath and creates the color and opacity
 * animations, with this object listening to both, and passes each to layer.i. setContents keeps
 * the later contents that are Content, and getBounds and draw both rebuild the shared path from
 * them through parentMatrix. Each animation update calls invalidateSelf on lottieDrawable.
 * addValueCallback lets callers override the color or the opacity, or add a color filter.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class FillContent implements DrawableContent, BaseKeyframeAnimation.AnimationListener, ConversationSource {

	/**
	 * Shared scratch path that getBounds and draw each reset and refill, so neither keeps geometry
	 * from an earlier call.
	 */
	private final Path path = new Path();
	private final Paint paint = new Paint(1);
	private final List<Content> contents = new ArrayList<>();

	private final com.airbnb.lottie.model.layer.a layer;
	private final String name;
	private final com.airbnb.lottie.h lottieDrawable;
	private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
	private final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;
	@androidx.annotation.h0
	private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

	public FillContent(final com.airbnb.lottie.h lottieDrawable, final com.airbnb.lottie.model.layer.a layer, final com.airbnb.lottie.model.content.i fillPath) {
		this.layer = layer;
		name = fillPath.d();
		this.lottieDrawable = lottieDrawable;

		// If fillPath.b() or fillPath.e() is null, both animations stay null, the fill type is not
		// set and no listeners are added.
		if (fillPath.b() == null || fillPath.e() == null) {
			colorAnimation = null;
			opacityAnimation = null;
			return;
		}

		path.setFillType(fillPath.c());

		colorAnimation = fillPath.b().a();
		colorAnimation.addUpdateListener(this);
		layer.i(colorAnimation);

		opacityAnimation = fillPath.e().a();
		opacityAnimation.addUpdateListener(this);
		layer.i(opacityAnimation);
	}

	@Override
	public void onValueChanged() {
		lottieDrawable.invalidateSelf();
	}

	@Override
	public void setContents(List<Content2> contentsBefore, List<Content2> contentsAfter) {
		// Only contentsAfter is read, and matching entries are appended to contents without
		// clearing it first.
		for (int i = 0; i < contentsAfter.size(); i++) {
			Content2 content = contentsAfter.get(i);
			if (content instanceof Content) {
				contents.add((Content) content);
			}
		}
	}

	@Override
	public void getBounds(RectF outBounds, Matrix parentMatrix) {
		// Resetting first keeps the paths added by an earlier getBounds or draw call out of the
		// result.
		path.reset();
		for (int i = 0; i < contents.size(); i++) {
			path.addPath(contents.get(i).getPath(), parentMatrix);
		}
		path.computeBounds(outBounds, false);
		// The bounds are widened by one pixel on each side, for example 10,10,20,20 becomes
		// 9,9,21,21.
		outBounds.set(outBounds.left - 1, outBounds.top - 1, outBounds.right + 1, outBounds.bottom + 1);
	}

	@Override
	public <T> void addValueCallback(T property, @androidx.annotation.h0 ValueCallback2<T> callback) {
		// Properties are matched by reference to the constants, so an equal but different object
		// matches none of the branches.
		if (property == com.airbnb.lottie.k.a) {
			colorAnimation.setValueCallback((ValueCallback2<Integer>) callback);
		} else if (property == com.airbnb.lottie.k.d) {
			opacityAnimation.setValueCallback((ValueCallback2<Integer>) callback);
		} else if (property == com.airbnb.lottie.k.x) {
			// A null callback drops the color filter animation, and draw then stops setting a
			// filter on the paint.
			if (callback == null) {
				colorFilterAnimation = null;
			} else {
				colorFilterAnimation = new SingleKeyframeAnimation<>((ValueCallback2<ColorFilter>) callback);
				colorFilterAnimation.addUpdateListener(this);
				layer.i(colorFilterAnimation);
			}
		}
	}

	@Override
	public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
		MathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
		com.airbnb.lottie.e.a("FillContent#draw");
		paint.setColor(colorAnimation.getValue());
		// Opacity is read as a percentage and scaled by the parent alpha, so parentAlpha 255 with
		// opacity 50 gives 0.5 times 255, which is 127.5 and truncates to 127.
		int alpha = (int) ((parentAlpha / 255f * opacityAnimation.getValue() / 100f) * 255);
		// Clamping keeps the alpha within 0 to 255 when the opacity is below 0 or above 100.
		paint.setAlpha(MathUtils.clamp(alpha, 0, 255));
		if (colorFilterAnimation != null) {
			paint.setColorFilter(colorFilterAnimation.getValue());
		}
		path.reset();
		for (int i = 0; i < contents.size(); i++) {
			path.addPath(contents.get(i).getPath(), parentMatrix);
		}
		canvas.drawPath(path, paint);
		com.airbnb.lottie.e.c("FillContent#draw");
	}
}
