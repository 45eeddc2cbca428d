package unnamed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;

import org.htmlcleaner.TagNode;

public class LeadingMarginTagHandler extends BaseTagHandler {
    /**
     * Margin in pixels for every line of an indented block, shared by all instances.
     */
    private static int indent = 30;

    @Override
    public void endBlock(TagNode tagNode, SpannableStringBuilder spanned) {
        // Adds a newline only when the text is non-empty and lacks one, so blocks never stack
        // blank lines.
        if (spanned.length() > 0 && spanned.charAt(spanned.length() - 1) != '\n') {
            appendNewline(spanned);
        }
    }

    @Override
    public void applyIndent(TagNode tagNode, SpannableStringBuilder spanned, int start, int end) {
        spanned.setSpan(
                new LeadingMarginSpan.Standard(indent), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        appendNewline(spanned);
        appendNewline(spanned);
    }
}
