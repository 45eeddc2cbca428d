package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Renders img tags with the renderer registered for LinkNode. The destination and size are passed
 * to it through ImageOptions.
 */
public class ImageTagHandler extends TagHandler {


    @NonNull
    public static ImageTagHandler create() {
        ImageSizeResolver imageSizeResolver = new AttributeImageSizeResolver(StyleAttributeParser.create());
        return new ImageTagHandler(imageSizeResolver);
    }

    private final ImageSizeResolver sizeResolver;

    ImageTagHandler(@NonNull ImageSizeResolver sizeResolver) {
        this.sizeResolver = sizeResolver;
    }

    @NonNull
    @Override
    public Collection<String> getTags() {
        return Collections.singleton("img");
    }

    @Nullable
    @Override
    public Object handle(@NonNull Configuration2 configuration, @NonNull MarkdownConfig markdownConfig, @NonNull final Node node) {

        // A missing or empty src gives null, so the tag renders nothing.
        final String destination = node.getAttributes().get("src");
        if (TextUtils.isEmpty(destination)) {
            return null;
        }

        final LinkRenderer renderer = configuration.renderers().get(LinkNode.class);
        // With no LinkNode renderer registered there is nothing to draw with, so the result is
        // null.
        if (renderer == null) {
            return null;
        }
        String resolvedDestination = configuration.urlProcessor().process(destination);

        // bundled resources get a fixed size instead of a resolved one
        DimensionPair dimensionPair= null;
        // The check runs on the processed URL. A src that urlProcessor rewrites into this scheme
        // also gets 62 x 62 px.
        if(resolvedDestination.startsWith("android.resource")){
               dimensionPair = new DimensionPair(new DimensionPair.DimensionValue(62.0f,"px"),new DimensionPair.DimensionValue(62.0f,"px"));
            
        }else{
            // The resolver may return null, and that null is stored as the size.
            dimensionPair = sizeResolver.resolveSize(node.getAttributes(),resolvedDestination);
        }
        ImageOptions.destination.set(markdownConfig, resolvedDestination);
        ImageOptions.size.set(markdownConfig, dimensionPair);
        ImageOptions.replacementTextIsLink.set(markdownConfig, false);

        return renderer.render(configuration, markdownConfig);
    }

    /**
     * Resolve image size from attributes
     *
     */
    interface ImageSizeResolver {

        /**
         * @param attributes the tag attributes
         * @param destination the image source
         */
        @Nullable
        DimensionPair resolveSize(@NonNull Map<String, String> attributes, String destination);
    }
}
