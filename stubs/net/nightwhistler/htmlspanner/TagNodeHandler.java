// Stand-in for HtmlSpanner (not served by any registry): base of the handlers that turn one HTML tag into spans.
package net.nightwhistler.htmlspanner;

import android.text.SpannableStringBuilder;

import org.htmlcleaner.TagNode;

public abstract class TagNodeHandler {
    private HtmlSpanner spanner;

    public void setSpanner(HtmlSpanner spanner) {
        this.spanner = spanner;
    }

    public HtmlSpanner getSpanner() {
        return spanner;
    }

    public void beforeChildren(TagNode node, SpannableStringBuilder builder) {
    }

    public abstract void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end);

    protected void appendNewLine(SpannableStringBuilder builder) {
        builder.append('\n');
    }
}
