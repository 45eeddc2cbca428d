package unnamed;

import com.airbnb.lottie.model.content.ShapeTrimPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Trim-path content built from a ShapeTrimPath. It holds the start, end and offset animations and
 * relays their changes to its own listeners.
 */
public class TrimPathContent implements Content2, BaseKeyframeAnimation.AnimationListener {
  private final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();
  private final String name;
  private final ShapeTrimPath.Type type;
  private final BaseKeyframeAnimation<?, Float> start;
  private final BaseKeyframeAnimation<?, Float> end;
  private final BaseKeyframeAnimation<?, Float> offset;

  /**
   * Each of the three animations is passed to the layer and given this object as a listener, so it
   * is set up before any getter is used.
   */
  public TrimPathContent(com.airbnb.lottie.model.layer.a layer, ShapeTrimPath trimPath) {
    this.name = trimPath.c();
    this.type = trimPath.f();
    this.start = trimPath.e().a();
    this.end = trimPath.b().a();
    this.offset = trimPath.d().a();

    layer.i(start);
    layer.i(end);
    layer.i(offset);

    start.a(this);
    end.a(this);
    offset.a(this);
  }

  /**
   * Calls b() on every added listener, in the order added.
   */
  @Override public void b() {
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).b();
    }
  }

  @Override public void setContents(List<Content2> contentsBefore, List<Content2> contentsAfter) {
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
