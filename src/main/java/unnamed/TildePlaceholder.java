/*
 * A commonmark custom node whose opening and closing delimiters are both the two-character string
 * "~~".
 */
package unnamed;

import org.commonmark.node.CustomNode;
import org.commonmark.node.Delimited;

public class TildePlaceholder extends CustomNode implements Delimited {

    private static final String PLACEHOLDER = "~~";

    @Override
    public String getOpeningDelimiter() {
        return PLACEHOLDER;
    }

    @Override
    public String getClosingDelimiter() {
        return PLACEHOLDER;
    }
}
