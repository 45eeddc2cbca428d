package unnamed;

/**
 * Interface that defines the contract for classes that can both
 * convert strings into other strings and restore them back to their original
 * form.
 */
public interface StringTransformer {
    /**
     * Converts a string into another one.
     *
     * @param content string to be converted
     * @return converted string
     */
    String convert(String content);

    /**
     * Restores a previously converted string to it's original form.
     *
     * @param content string previous converted
     * @return string in it's original form
     */
    String restore(String content);
}
