/*
 * Supplies the Path of an animated shape, rebuilt from the animation's current value. The result
 * stays cached until the animation or a simultaneous trim path reports a change, and each change
 * also invalidates the LottieDrawable so it redraws.
 */
package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ShapePath;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.List;

public class PathContent implements ShapeContent, BaseKeyframeAnimation.AnimationListener {

    private final String name;
    private final BaseKeyframeAnimation<?, Path> animation;
    private final LottieDrawable drawable;
    private final Path path = new Path();

    /**
     * True while path holds the result for the current animation value; getPath sets it and
     * onPathChanged clears it.
     */
    private boolean dirty;
    @androidx.annotation.h0
    private TrimPathContent trimPath;

    public PathContent(LottieDrawable drawable, BaseLayer layer, ShapePath shapePath) {
        this.name = shapePath.b();
        this.drawable = drawable;
        this.animation = shapePath.c().a();
        layer.i(animation);
        animation.addUpdateListener(this);
    }

    private void onPathChanged() {
        dirty = false;
        drawable.invalidateSelf();
    }

    @Override
    public Path getPath() {
        // Reuse the cached path until the animation reports a change
        if (dirty) {
            return path;
        }

        // The cached Path object is reset and refilled, so every caller shares one instance that
        // changes on the next rebuild.
        path.reset();

        path.set(animation.getValue());
        path.setFillType(Path.FillType.EVEN_ODD);
        ShapeUtils.applyTrimPathIfNeeded(path, trimPath);

        dirty = true;
        return path;
    }

    @Override
    public void onValueChanged() {
        onPathChanged();
    }

    @Override
    public void setContents(List<Content2> contentsBefore, List<Content2> contentsAfter) {
        // Only TrimPathContent of type Simultaneously in contentsBefore is used. If several match,
        // the last one is kept, and this object listens to it so trim changes also force a
        // rebuild.
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content2 content = contentsBefore.get(i);
            if (content instanceof TrimPathContent) {
                TrimPathContent trimPath = (TrimPathContent) content;
                if (trimPath.getType() == ShapeTrimPath.Type.Simultaneously) {
                    this.trimPath = trimPath;
                    this.trimPath.addListener(this);
                }
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

}
