package unnamed;

/**
 * Only holds option keys; the private constructor prevents instances and outside subclasses.
 */
public abstract class ImageOptions {
  public static final ConfigOption<String> destination;
  public static final ConfigOption<Boolean> replacementTextIsLink;
  public static final ConfigOption<DimensionPair> size;

  private ImageOptions() {
  }

  static {
    destination = ConfigOption.of("image-destination");
    replacementTextIsLink = ConfigOption.of("image-replacement-text-is-link");
    size = ConfigOption.of("image-size");
  }
}
