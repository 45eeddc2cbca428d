package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.internal.core.RectSizeCalculator;

public class CardProcessorFactory implements LinkRenderer {

  @Nullable
  @Override
  public Object create(@NonNull Configuration2 configuration, @NonNull MarkdownConfig markdownConfig) {
    RectSizeCalculator sizeCalculator = new RectSizeCalculator();

    ElementHolder imageManager = new ElementHolder(ImageOptions.destination.requireValue(markdownConfig),
        configuration.loader(), sizeCalculator, ImageOptions.size.getValue(markdownConfig));
    ElementProcessor elementProcessor;
    elementProcessor = new ElementProcessor(configuration.theme(), imageManager, 0,
        ImageOptions.replacementTextIsLink.getValueOrDefault(markdownConfig, Boolean.FALSE));

    return elementProcessor;

  }
}
