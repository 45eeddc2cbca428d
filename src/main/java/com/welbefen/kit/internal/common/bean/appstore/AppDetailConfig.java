/*
 * Parses a comma-separated list of locations once, at construction, and answers whether an app is
 * offered at a given location by exact match. The three constants name the chat "more" panels, but
 * any other text is stored and matched the same way.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Where in the client an app is offered besides the workbench, such as the "more" panel of a
 * single, group or public-account chat.
 */
public class AppDetailConfig implements Serializable {

    private List<String> locations;

    public static final String APP_LOCATION_IMMORE_SINGLE = "immore_single";
    public static final String APP_LOCATION_IMMORE_MUTI = "immore_muti";
    public static final String APP_LOCATION_IMMORE_OCU = "immore_ocu";

    /** locations is the comma separated "locations" entry of plugin.properties. */
    public AppDetailConfig(String locations) {
        // Always built, so isAppInfo never meets a null list; a null argument leaves it empty.
        this.locations = new ArrayList<String>();
        if (locations != null) {
            // Semicolons are removed anywhere in the text before splitting. For example, "
            // immore_single , immore_ocu;" yields immore_single and immore_ocu.
            for (String location : locations.replace(";", "").split(",")) {
                // Blank pieces, from doubled or trailing commas, are dropped, and kept pieces are
                // trimmed. Duplicates are kept.
                if (!location.trim().isEmpty()) {
                    this.locations.add(location.trim());
                }
            }
        }
    }

    public boolean isAppInLocation(String location) {
        // Exact, case-sensitive match; a null input or an empty list gives false.
        return locations.contains(location);
    }
}
