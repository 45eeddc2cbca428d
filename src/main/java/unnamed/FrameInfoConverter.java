package unnamed;

import com.airbnb.lottie.value.LottieFrameInfo;

/**
 * Functional interface that derives a value of type T from an {@link LottieFrameInfo} of T.
 *
 * @param <T> The type of the produced value.
 */
public interface FrameInfoConverter<T> {

  /**
   * Applies the conversion.
   *
   * @param object The source to convert.
   * @return The result of the conversion.
   */
  T convert(LottieFrameInfo<T> object);
}
