/*
 * Interpolates the four float components of ColorValue linearly by fraction, as start + (end -
 * start) * fraction. Every call writes into one reused instance, so a caller that keeps a result
 * must copy it before the next call.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class FourFloatEvaluator
  implements TypeEvaluator<ColorValue>
{
  private ColorValue reused;
  
  public FourFloatEvaluator() {}
  
  @Override
  public ColorValue evaluate(float fraction, ColorValue start, ColorValue end)
  {
    float startFirst = start.first;
    float endFirst = end.first;
    float startSecond = start.second;
    float endSecond = end.second;
    float startThird = start.third;
    float endThird = end.third;
    float startFourth = start.fourth;
    float endFourth = end.fourth;
    // All eight fields are read into locals before end is reassigned, so the arithmetic stays
    // correct even if reused is the same object as start or end.
    end = this.reused;
    if (end == null) {
      this.reused = new ColorValue(startFirst + (endFirst - startFirst) * fraction, startSecond + (endSecond - startSecond) * fraction, startThird + (endThird - startThird) * fraction, startFourth + fraction * (endFourth - startFourth));
    } else {
      end.set(startFirst + (endFirst - startFirst) * fraction, startSecond + (endSecond - startSecond) * fraction, startThird + (endThird - startThird) * fraction, startFourth + fraction * (endFourth - startFourth));
    }
    return this.reused;
  }
  
  public FourFloatEvaluator(ColorValue reused)
  {
    this.reused = reused;
  }
}
