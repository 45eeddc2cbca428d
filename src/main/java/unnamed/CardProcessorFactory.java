/*
 * Builds, for each image node Markwon renders, the span that stands in for the image inside the
 * text. The image size from the render props, which may be absent, is passed on to the drawable.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.internal.core.RectSizeCalculator;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.AsyncDrawableSpan;

/**
 * Span factory for images: an AsyncDrawable loaded by the configured loader and sized by
 * RectSizeCalculator, wrapped in a bottom-aligned AsyncDrawableSpan.
 */
public class CardProcessorFactory implements SpanFactory {

  @Nullable
  @Override
  public Object getSpans(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps props) {
    // A new calculator is made on every call, so no sizing state is shared between images.
    RectSizeCalculator sizeCalculator = new RectSizeCalculator();
    // require fails when the props carry no destination, so an image node without a source cannot
    // be turned into a span.
    AsyncDrawable drawable = new AsyncDrawable(ImageOptions.destination.require(props),
        configuration.asyncDrawableLoader(), sizeCalculator, ImageOptions.size.get(props));
    // When the props do not say whether the replacement text is a link, false is used.
    return new AsyncDrawableSpan(configuration.theme(), drawable, AsyncDrawableSpan.ALIGN_BOTTOM,
        ImageOptions.replacementTextIsLink.get(props, Boolean.FALSE));
  }
}
