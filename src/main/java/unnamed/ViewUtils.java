/*
 * The private constructor prevents instances; any members come from WidgetBase.
 */
package unnamed;

public final class ViewUtils extends WidgetBase {
    private ViewUtils() {}
}
