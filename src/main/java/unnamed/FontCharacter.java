/*
 * Holds the shape groups and metrics of one glyph, identified by its character, font family and
 * style.
 */
package unnamed;

import androidx.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FontCharacter {
  private final List<com.airbnb.lottie.model.content.ShapeGroup> shapes;
  private final char character;
  private final double size;
  private final double width;
  private final String style;
  private final String fontFamily;

  public FontCharacter(List<com.airbnb.lottie.model.content.ShapeGroup> shapes, char character, double size,
      double width, String style, String fontFamily) {
    this.shapes = shapes;
    this.character = character;
    this.size = size;
    this.width = width;
    this.style = style;
    this.fontFamily = fontFamily;
  }

  /**
   * Folds the three keys with the usual multiply-by-31 scheme, so a lookup hash can be computed
   * without an instance. Starting from 0, 'A' alone contributes 65 before the family and style
   * hashes are mixed in. A null fontFamily or style throws NullPointerException.
   */
  public static int hashFor(char character, String fontFamily, String style) {
    int result = 0;
    result = 31 * result + character;
    result = 31 * result + fontFamily.hashCode();
    result = 31 * result + style.hashCode();
    return result;
  }

  public List<com.airbnb.lottie.model.content.ShapeGroup> getShapes() {
    return shapes;
  }

  double getSize() {
    return size;
  }

  String getStyle() {
    return style;
  }

  public double getWidth() {
    return width;
  }

  @Override public int hashCode() {
    return hashFor(character, fontFamily, style);
  }
}
