package unnamed;

/**
 * The same "~~" string both opens and closes the span.
 */
public class TildePlaceholder extends DelimiterRule implements Delimited {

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
