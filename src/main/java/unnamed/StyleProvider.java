package unnamed;

/**
 * Extends StyleSupplier with a getter for a single SpanStyle.
 */
public interface StyleProvider extends StyleSupplier {
    SpanStyle getStyle();
}
