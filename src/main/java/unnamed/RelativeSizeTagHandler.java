/*
 * Handles a parsed HTML tag by scaling its text with a fixed size factor, applied to the tag's
 * character range in the builder.
 */
package unnamed;

import net.nightwhistler.htmlspanner.TagNodeHandler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import org.htmlcleaner.TagNode;

public class RelativeSizeTagHandler extends TagNodeHandler {
    private float relativeSize;

    public RelativeSizeTagHandler(float relativeSize) {
        this.relativeSize = relativeSize;
    }

    @Override
    public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end) {
        // A factor of 1.5 makes start..end 150% of the surrounding text; exclusive edges keep text
        // inserted at either end unscaled.
        builder.setSpan(new RelativeSizeSpan(relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
