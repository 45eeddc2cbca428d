/*
 * Turns an HTML a tag in Markwon markdown into styling. It writes size, color, bold and italic
 * from the tag's attributes into the render props. When an href is present, it then builds link
 * spans from the configured Link span factory, and the returned spans, if any, are what Markwon
 * applies to the tag's text.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.internal.markdown.FontStyle;

import org.commonmark.node.Link;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.core.CoreProps;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.tag.SimpleTagHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class FontTagHandler extends SimpleTagHandler {

    @NonNull
    @Override
    public Collection<String> supportedTags() {
        return Collections.singleton("a");
    }

    @Nullable
    @Override
    public Object getSpans(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps renderProps, @NonNull HtmlTag tag) {

        Map<String, String> attrs = tag.attributes();

        String color = attrs.get("color");
        String size = attrs.get("size");
        String bold = attrs.get("bold");
        String italic = attrs.get("italic");

        // The size attribute may be absent, in which case parseSize receives null.
        int fontSize = AbstractMarkdownPlugin.parseSize(size);
        FontStyle.FONT_SIZE.set(renderProps, fontSize);


        // A missing or empty color falls back to a fixed default string before parsing.
        if (TextUtils.isEmpty(color)) {
            color = "#ff0060FF"; //默认
        }
        int fontColor = AbstractMarkdownPlugin.parseColor(color);
        FontStyle.FONT_COLOR.set(renderProps, fontColor);
        // Only the exact string "true" turns bold or italic on; "TRUE", "1" or a missing attribute
        // all write false.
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
        // Spans are returned only when href is non-empty and a Link span factory exists. Otherwise
        // the result is null, but the values written above stay on renderProps.
        if (!TextUtils.isEmpty(link)) {
            final SpanFactory renderer = configuration.spansFactory().get(Link.class);
            if (renderer != null) {

                // The destination has to be on the props before the factory runs, since the link
                // span factory reads it from there.
                CoreProps.LINK_DESTINATION.set(renderProps, link);

                return renderer.getSpans(configuration, renderProps);
            }
        }
        return null;
    }
}
