package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.commonmark.node.Image;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.html.CssInlineStyleParser;
import io.noties.markwon.html.CssProperty;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.tag.SimpleTagHandler;
import io.noties.markwon.image.ImageSize;

/**
 * Renders img tags with the span factory registered for Image. The destination and size are passed
 * to it through ImageOptions.
 */
public class ImageTagHandler extends SimpleTagHandler {

    @NonNull
    public static ImageTagHandler create() {
        ImageSizeResolver imageSizeResolver = new AttributeImageSizeResolver(CssInlineStyleParser.create());
        return new ImageTagHandler(imageSizeResolver);
    }

    private final ImageSizeResolver sizeResolver;

    ImageTagHandler(@NonNull ImageSizeResolver sizeResolver) {
        this.sizeResolver = sizeResolver;
    }

    @NonNull
    @Override
    public Collection<String> supportedTags() {
        return Collections.singleton("img");
    }

    @Nullable
    @Override
    public Object getSpans(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps renderProps, @NonNull HtmlTag tag) {

        // A missing or empty src gives null, so the tag renders nothing.
        final String destination = tag.attributes().get("src");
        if (TextUtils.isEmpty(destination)) {
            return null;
        }

        final SpanFactory factory = configuration.spansFactory().get(Image.class);
        // With no Image factory registered there is nothing to draw with, so the result is null.
        if (factory == null) {
            return null;
        }
        String resolvedDestination = configuration.imageDestinationProcessor().process(destination);

        ImageSize imageSize;
        // Bundled resources (emoji) get a fixed 62 x 62 px instead of a resolved size.
        if (resolvedDestination.startsWith("android.resource")) {
            imageSize = new ImageSize(new ImageSize.Dimension(62.0f, "px"), new ImageSize.Dimension(62.0f, "px"));
        } else {
            // The resolver may return null, and that null is stored as the size.
            imageSize = sizeResolver.resolveSize(tag.attributes(), resolvedDestination);
        }
        ImageOptions.destination.set(renderProps, resolvedDestination);
        ImageOptions.size.set(renderProps, imageSize);
        ImageOptions.replacementTextIsLink.set(renderProps, false);

        return factory.getSpans(configuration, renderProps);
    }

    /**
     * Resolve image size from attributes
     */
    interface ImageSizeResolver {

        /**
         * @param attributes  the tag attributes
         * @param destination the image source
         */
        @Nullable
        ImageSize resolveSize(@NonNull Map<String, String> attributes, String destination);
    }

    /**
     * Reads width and height from the inline style first, then from the width and height
     * attributes. A value is a number with an optional unit (px, em, %); none at all gives null.
     */
    static class AttributeImageSizeResolver implements ImageSizeResolver {
        private static final Pattern DIMENSION = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)?)\\s*([a-zA-Z%]*)\\s*$");

        private final CssInlineStyleParser styleParser;

        AttributeImageSizeResolver(@NonNull CssInlineStyleParser styleParser) {
            this.styleParser = styleParser;
        }

        @Nullable
        @Override
        public ImageSize resolveSize(@NonNull Map<String, String> attributes, String destination) {
            ImageSize.Dimension width = null;
            ImageSize.Dimension height = null;
            String style = attributes.get("style");
            if (!TextUtils.isEmpty(style)) {
                for (CssProperty property : styleParser.parse(style)) {
                    if ("width".equals(property.key())) {
                        width = dimension(property.value());
                    } else if ("height".equals(property.key())) {
                        height = dimension(property.value());
                    }
                }
            }
            if (width == null) {
                width = dimension(attributes.get("width"));
            }
            if (height == null) {
                height = dimension(attributes.get("height"));
            }
            if (width == null && height == null) {
                return null;
            }
            return new ImageSize(width, height);
        }

        @Nullable
        static ImageSize.Dimension dimension(@Nullable String value) {
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            Matcher matcher = DIMENSION.matcher(value);
            if (!matcher.matches()) {
                return null;
            }
            String unit = matcher.group(2);
            return new ImageSize.Dimension(Float.parseFloat(matcher.group(1)), TextUtils.isEmpty(unit) ? null : unit.toLowerCase());
        }
    }
}
