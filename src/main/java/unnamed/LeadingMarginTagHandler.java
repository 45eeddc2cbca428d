/*
 * Indents the text of each handled HTML element by a fixed leading margin. It makes the element
 * start on its own line and follows it with a blank line.
 */
package unnamed;

import net.nightwhistler.htmlspanner.TagNodeHandler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;

import org.htmlcleaner.TagNode;

public class LeadingMarginTagHandler extends TagNodeHandler {
    private static int indent = 30;

    @Override
    public void beforeChildren(TagNode tagNode, SpannableStringBuilder spanned) {
        // A break is added only when earlier text exists and does not already end in a newline, so
        // the block never opens with an empty line.
        if (spanned.length() > 0 && spanned.charAt(spanned.length() - 1) != '\n') {
            appendNewLine(spanned);
        }
    }

    @Override
    public void handleTagNode(TagNode tagNode, SpannableStringBuilder spanned, int start, int end) {
        spanned.setSpan(
                new LeadingMarginSpan.Standard(indent), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        appendNewLine(spanned);
        appendNewLine(spanned);
    }
}
