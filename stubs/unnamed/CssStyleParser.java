// Stand-in for the CSS style-attribute helper of the HtmlSpanner tag handlers (unnamed.CssStyleParser; HtmlSpanner is served by no registry): reads "name: value; ..." declarations.
package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CssStyleParser {
    private final Map<String, String> properties = new HashMap<>();

    public void parse(String style) {
        for (String declaration : style.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon > 0) {
                properties.put(declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        declaration.substring(colon + 1).trim());
            }
        }
    }

    public String getProperty(String name) {
        return properties.get(name);
    }
}
