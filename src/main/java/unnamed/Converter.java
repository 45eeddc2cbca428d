/*
 * Turns a parse-node holder into a parse result through one method.
 */
package unnamed;

public interface Converter {
        ParseResult convert(ParseNodeHolder parseHolder);
}
