package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.internal.markdown.FontStyle;

import io.noties.markwon.core.CoreProps;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Handles only "a" tags, reading color, size, bold, italic and href attributes.
 */
public class FontTagHandler extends TagHandler {

    @NonNull
    @Override
    public Collection<String> getSupportedTags() {
        return Collections.singleton("a");
    }

    @Nullable
    @Override
    public Object applyFontSpan(@NonNull Configuration2 configuration, @NonNull MarkdownConfig renderProps, @NonNull Node tag) {

        Map<String, String> attrs = tag.getAttributes();

        String color = attrs.get("color");
        String size = attrs.get("size");
        String bold = attrs.get("bold");
        String italic = attrs.get("italic");

        // parseSize runs even when size is absent. A missing color falls back to the default
        // below.
        int fontSize = parseSize(size);
        FontStyle.FONT_SIZE.set(renderProps, fontSize);


        if (TextUtils.isEmpty(color)) {
            color = "#ff0060FF"; //默认
        }
        int fontColor = parseColor(color);
        FontStyle.FONT_COLOR.set(renderProps, fontColor);
        // Only the exact string "true" turns bold or italic on. Any other value, including "TRUE",
        // writes false.
        if (!TextUtils.isEmpty(bold) && TextUtils.equals("true", bold)) {
            FontStyle.FONT_BOLD.set(renderProps, true);
        } else {
            FontStyle.FONT_BOLD.set(renderProps, false);
        }

        if (!TextUtils.isEmpty(italic) && TextUtils.equals("true", italic)) {
            FontStyle.FONT_ITALIC.set(renderProps, true);
        } else {
            FontStyle.FONT_ITALIC.set(renderProps, false);
        }

        String link = attrs.get("href");
        // Spans are returned only when href is non-empty and a LinkNode renderer exists. Otherwise
        // the result is null, but the values written above stay on renderProps.
        if (!TextUtils.isEmpty(link)) {
            final LinkRenderer renderer = configuration.spansFactory().get(LinkNode.class);
            if (renderer != null) {

                CoreProps.LINK_DESTINATION.set(renderProps, link);

                return renderer.getSpans(configuration, renderProps);
            }
        }
        return null;
    }
}
