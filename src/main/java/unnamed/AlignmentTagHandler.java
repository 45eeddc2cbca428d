/*
 * Applies horizontal alignment from an HTML element to the span of text it produced, then hands
 * the node to an optional wrapped handler. The alignment comes from the align attribute, or from
 * text-align in the inline style when align is empty, and becomes one span over start to end.
 */
package unnamed;

import net.nightwhistler.htmlspanner.TagNodeHandler;
import net.nightwhistler.htmlspanner.HtmlSpanner;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import org.htmlcleaner.TagNode;

public class AlignmentTagHandler extends TagNodeHandler {

    /**
     * Optional handler that runs after the alignment span is set; null means alignment only.
     */
    private TagNodeHandler delegate;

    public AlignmentTagHandler() {

    }

    public AlignmentTagHandler(TagNodeHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setSpanner(HtmlSpanner htmlSpanner) {
        super.setSpanner(htmlSpanner);
        if (delegate != null) {
            // Forwarded so the wrapped handler works with the same spanner as this one.
            delegate.setSpanner(htmlSpanner);
        }
    }

    @Override
    public void handleTagNode(TagNode node, SpannableStringBuilder builder,
                       int start, int end) {
        String alignment = node.getAttributeByName("align");
        if (TextUtils.isEmpty(alignment)) {
            String style = node.getAttributeByName("style");
            if (!TextUtils.isEmpty(style)) {
                CssStyleParser styleHelper = new CssStyleParser();
                styleHelper.parse(style);
                alignment = styleHelper.getProperty("text-align");
            }
        }
        Object spans = null;
        // Matching ignores case; any other value, such as justify or a missing one, adds no span
        // but still reaches the delegate.
        if ("right".equalsIgnoreCase(alignment)) {
            spans = new net.nightwhistler.htmlspanner.spans.AlignOppositeSpan();
        } else if ("center".equalsIgnoreCase(alignment)) {
            spans = new net.nightwhistler.htmlspanner.spans.CenterSpan();
        } else if ("left".equalsIgnoreCase(alignment)) {
            spans = new net.nightwhistler.htmlspanner.spans.AlignNormalSpan();
        }
        if (spans != null) {
            builder.setSpan(spans, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (delegate != null) {
            delegate.handleTagNode(node, builder, start, end);
        }
    }

}
