/*
 * Parses one operation URL into parts that callers read through the getters. Separately, it
 * carries ext parameters that callers add, plus a scenario id and a message id. construct cuts off
 * the fragment first, then the query, and what is left is the operation; only a launchApp
 * operation also yields a launch path. Each construct call replaces the parsed parts but leaves
 * extParamMap, scenarioId and messageId as they were.
 */
package com.welbefen.kit.api.internal;

import com.alibaba.fastjson.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An operation URL of the kit ("launchApp://appId/path?k=v#/route?h5=1", "native://showUser?42")
 * taken apart by construct:
 * <ul>
 * <li>operation: everything before "?" and "#" (e.g. "launchApp://appId/path");</li>
 * <li>the query: "k=v" pairs go to the URL parameter map, bare values ("?42") to param, in order;</li>
 * <li>the fragment: its path is the route, its query the H5 parameters;</li>
 * <li>the app launch path: what follows the app id of a launchApp operation.</li>
 * </ul>
 * Callers add their own parameters to the ext parameter map; getExtParamForUrl gives them as a
 * query string.
 */
public class NativeOperation {

    private static final String LAUNCH_APP = "launchApp://";

    private String operation;
    private JSONArray param = new JSONArray();
    private final Map<String, String> urlParamMap = new LinkedHashMap<>();
    private final Map<String, String> extParamMap = new LinkedHashMap<>();
    private String routeUrl;
    private String h5Parameters;
    private String appLaunchPath;
    private int scenarioId;
    private int messageId;

    public void construct(String url) {
        operation = null;
        param = new JSONArray();
        urlParamMap.clear();
        routeUrl = null;
        h5Parameters = null;
        appLaunchPath = null;
        if (url == null) {
            return;
        }
        String rest = url.trim();
        // The fragment is removed before the query is looked for, so a '?' inside the fragment
        // never starts the main query.
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            String fragment = rest.substring(hash + 1);
            rest = rest.substring(0, hash);
            int q = fragment.indexOf('?');
            routeUrl = q >= 0 ? fragment.substring(0, q) : fragment;
            h5Parameters = q >= 0 ? fragment.substring(q + 1) : null;
        }
        int q = rest.indexOf('?');
        if (q >= 0) {
            parseQuery(rest.substring(q + 1));
            rest = rest.substring(0, q);
        }
        operation = rest;
        if (operation.startsWith(LAUNCH_APP) && !operation.endsWith("://")) {
            int slash = operation.indexOf('/', LAUNCH_APP.length());
            if (slash >= 0 && slash < operation.length() - 1) {
                appLaunchPath = operation.substring(slash);
            }
        }
    }

    private void parseQuery(String query) {
        // Empty pieces from "&&" or a trailing '&' are skipped. Only the first '=' splits, so
        // "a=b=c" maps a to "b=c", and a repeated key keeps its last value.
        for (String part : query.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            if (eq < 0) {
                param.add(decode(part));
            } else {
                urlParamMap.put(decode(part.substring(0, eq)), decode(part.substring(eq + 1)));
            }
        }
    }

    /**
     * URLDecoder also turns '+' into a space. A malformed percent escape makes it throw, and then
     * the raw text is kept instead.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    public String getOperation() {
        return operation;
    }

    public JSONArray getParam() {
        return param;
    }

    public Map<String, String> getUrlParamMap() {
        return urlParamMap;
    }

    public Map<String, String> getExtParamMap() {
        return extParamMap;
    }

    /** The ext parameters as "k=v&k2=v2", values URL-encoded; "" when there are none. */
    public String getExtParamForUrl() {
        // Keys are appended as they are and only values are encoded, so a space becomes '+'. A
        // null value yields "k=" with nothing after it.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : extParamMap.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=');
            if (entry.getValue() != null) {
                try {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(entry.getValue());
                }
            }
        }
        return sb.toString();
    }

    public String getRouteUrl() {
        return routeUrl;
    }

    public String getH5Parameters() {
        return h5Parameters;
    }

    public String getAppLaunchPath() {
        return appLaunchPath;
    }

    public int getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(int scenarioId) {
        this.scenarioId = scenarioId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
