package unnamed;

import io.noties.markwon.Prop;
import io.noties.markwon.image.ImageSize;

/**
 * Only holds option keys; the private constructor prevents instances and outside subclasses. The
 * names equal Markwon's ImageProps keys, so both refer to the same values.
 */
public abstract class ImageOptions {
  public static final Prop<String> destination;
  public static final Prop<Boolean> replacementTextIsLink;
  public static final Prop<ImageSize> size;

  private ImageOptions() {
  }

  static {
    destination = Prop.of("image-destination");
    replacementTextIsLink = Prop.of("image-replacement-text-is-link");
    size = Prop.of("image-size");
  }
}
