/*
 * Repeats a group of earlier Lottie content elements several times, each copy under its own
 * animated transform. process moves the elements that come before this one into a ContentGroup.
 * getPath, draw, getBounds and setContents all go through that group, so process must run first.
 * Copy count, offset and transform come from keyframe animations; a change to any of them
 * invalidates the drawable.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.content.Repeater;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class RepeaterContent implements DrawableContent, Content, IteratorProcessor, BaseKeyframeAnimation.AnimationListener, KeyPathElement {
    private final Matrix transform = new Matrix();
    private final Path path = new Path();
    private final LottieDrawable drawable;
    private final BaseLayer layer;
    private final String contentName;
    private final BaseKeyframeAnimation<Float, Float> copiesAnimation;
    private final BaseKeyframeAnimation<Float, Float> offsetAnimation;
    private final TransformAnimation transformAnimation;
    private ContentGroup contents;

    public RepeaterContent(LottieDrawable drawable, BaseLayer layer, Repeater repeater) {
        this.drawable = drawable;
        this.layer = layer;
        this.contentName = repeater.c();
        this.copiesAnimation = repeater.b().a();
        // Each animation is passed to the layer and subscribed with this object as its listener,
        // so its updates reach onValueChanged.
        layer.i(this.copiesAnimation);
        this.copiesAnimation.addUpdateListener(this);
        this.offsetAnimation = repeater.d().a();
        layer.i(this.offsetAnimation);
        this.offsetAnimation.addUpdateListener(this);
        this.transformAnimation = repeater.e().b();
        this.transformAnimation.addAnimationsToLayer(layer);
        this.transformAnimation.addListener(this);
    }

    public Path getPath() {
        // contents is null until process runs, so calling this earlier throws.
        Path path = this.contents.getPath();
        this.path.reset();
        float copies = this.copiesAnimation.getValue();
        float offset = this.offsetAnimation.getValue();

        // Counts down from floor(copies) - 1 to 0, shifting each copy by offset. With copies 3.7
        // and offset 0.5, the matrices for 2.5, 1.5 and 0.5 are applied. The same Path is reset
        // and reused on each call.
        for (int i = (int) copies - 1; i >= 0; --i) {
            this.transform.set(this.transformAnimation.getMatrix(i + offset));
            this.path.addPath(path, this.transform);
        }

        return this.path;
    }

    public void onValueChanged() {
        this.drawable.invalidateSelf();
    }

    public void setContents(List<ContentElement> contentsBefore, List<ContentElement> contentsAfter) {
        this.contents.setContents(contentsBefore, contentsAfter);
    }

    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        this.contents.getBounds(outBounds, parentMatrix);
    }

    public <T> void addValueCallback(T property, @Nullable PropertyValueCallback<T> callback) {
        // The transform animation gets the first chance. Only if it declines is the property
        // compared with two LottieProperty constants, to route it to the copies or the offset
        // animation; anything else is ignored.
        if (!this.transformAnimation.applyValueCallback(property, callback)) {
            if (property == LottieProperty.m) {
                this.copiesAnimation.setValueCallback((PropertyValueCallback<Float>) callback);
            } else if (property == LottieProperty.n) {
                this.offsetAnimation.setValueCallback((PropertyValueCallback<Float>) callback);
            }
        }

    }

    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        MathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    public void process(ListIterator<ContentElement> iterator) {
        if (this.contents == null) {
            // The loop body is empty: moving the cursor back past this element is the whole
            // effect.
            while (iterator.hasPrevious() && iterator.previous() != this) {
                ;
            }

            List<ContentElement> contents = new ArrayList<>();

            // Every element before this one is removed from the shared list and collected in
            // reverse. The reverse call below restores the original order.
            while (iterator.hasPrevious()) {
                contents.add(iterator.previous());
                iterator.remove();
            }

            Collections.reverse(contents);
            // Runs once: after the group exists, later calls do nothing. The group gets the fixed
            // name "Repeater", not contentName.
            this.contents = new ContentGroup(this.drawable, this.layer, "Repeater", contents, null);
        }
    }

    public String getName() {
        return this.contentName;
    }

    public void draw(Canvas canvas, Matrix parentMatrix, int alpha) {
        float copies = this.copiesAnimation.getValue();
        float offset = this.offsetAnimation.getValue();
        // Dividing by 100 turns a value such as 50 into 0.5.
        float startOpacity = (Float) this.transformAnimation.getStartOpacity().getValue() / 100.0F;
        float endOpacity = (Float) this.transformAnimation.getEndOpacity().getValue() / 100.0F;

        for (int i = (int) copies - 1; i >= 0; --i) {
            // Starts from the parent matrix for every copy and pre-concatenates that copy's
            // transform, so the copy's transform is applied first, in local space.
            this.transform.set(parentMatrix);
            this.transform.preConcat(this.transformAnimation.getMatrix((float) i + offset));
            // The opacity is blended by the fraction i / copies, so with copies 4, copy 2 uses
            // 0.5. The result is truncated to int.
            float opacity = (float) alpha * MathUtils.lerp(startOpacity, endOpacity, (float) i / copies);
            this.contents.draw(canvas, this.transform, (int) opacity);
        }

    }
}
