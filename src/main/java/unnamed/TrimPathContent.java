/*
 * Holds the animated start, end and offset of a Lottie trim-path shape and relays their changes.
 * The constructor builds the three keyframe animations from the ShapeTrimPath, registers them with
 * the owning layer, and subscribes itself to each one. Any change to any of them reaches
 * onValueChanged, which passes it on to every listener added with addListener. Other content reads
 * the current animations through the getters and the trim type through getType.
 */
package unnamed;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.content.ShapeTrimPath;

import java.util.ArrayList;
import java.util.List;

public class TrimPathContent implements Content, BaseKeyframeAnimation.AnimationListener {
  /**
   * Listeners are called in the order they were added; adding the same one twice makes it fire
   * twice.
   */
  private final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();
  private final String name;
  private final ShapeTrimPath.Type type;
  private final BaseKeyframeAnimation<?, Float> start;
  private final BaseKeyframeAnimation<?, Float> end;
  private final BaseKeyframeAnimation<?, Float> offset;

  public TrimPathContent(BaseLayer layer, ShapeTrimPath trimPath) {
    this.name = trimPath.getName();
    this.type = trimPath.getType();
    this.start = trimPath.getStart().createAnimation();
    this.end = trimPath.getEnd().createAnimation();
    this.offset = trimPath.getOffset().createAnimation();

    // Registering with the layer ties each animation's progress to that layer.
    layer.addAnimation(start);
    layer.addAnimation(end);
    layer.addAnimation(offset);

    // Subscribing here is what routes all three value changes into onValueChanged below.
    start.addUpdateListener(this);
    end.addUpdateListener(this);
    offset.addUpdateListener(this);
  }

  /**
   * Calls onValueChanged() on every added listener, in the order added.
   */
  @Override public void onValueChanged() {
    // The size is read again on each pass, so a listener added during notification is also called
    // in this same pass.
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).onValueChanged();
    }
  }

  @Override public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    // Intentionally empty.
  }

  void addListener(BaseKeyframeAnimation.AnimationListener listener) {
    listeners.add(listener);
  }

  ShapeTrimPath.Type getType() {
    return type;
  }

  public BaseKeyframeAnimation<?, Float> getEnd() {
    return end;
  }

  public BaseKeyframeAnimation<?, Float> getOffset() {
    return offset;
  }

  @Override public String getName() {
    return name;
  }

  public BaseKeyframeAnimation<?, Float> getStart() {
    return start;
  }
}
