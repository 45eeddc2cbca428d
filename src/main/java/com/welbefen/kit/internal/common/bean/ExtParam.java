/*
 * Holds plain request headers, a second header map of ExtHeaderBean objects, and a URL whitelist.
 * getThirdHeadersMap flattens the bean map into strings. Two checks match a URL's host, and
 * sometimes its port, against the whitelist. An empty or null list allows every URL in the strict
 * check and none in the fuzzy one, which also accepts '*' wildcard entries.
 */
package com.welbefen.kit.internal.common.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtParam implements Serializable {
    HashMap<String, String> headers = new HashMap<>();
    HashMap<String, ExtHeaderBean> thirdHeaders = new HashMap<>();

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HashMap<String, ExtHeaderBean> getThirdHeaders() {
        return thirdHeaders;
    }

    /**
     * Each call builds a new map. Entries with an empty key or a null bean are dropped, and a null
     * or empty source gives an empty map.
     */
    public HashMap<String, String> getThirdHeadersMap() {
        HashMap<String, String> map = new HashMap<>();
        if (thirdHeaders == null || thirdHeaders.isEmpty()) {
            MXLog.log("mxdebug", "[ExtParam][getThirdHeadersMap] thirdHeaders is empty and return!");
            return map;
        }
        for (Map.Entry<String, ExtHeaderBean> entry : thirdHeaders.entrySet()) {
            String key = entry.getKey();
            ExtHeaderBean value = entry.getValue();
            if (!TextUtils.isEmpty(key) && value != null) {
                map.put(key, value.getValue());
            }
        }
        return map;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    List<String> whiteList = new ArrayList<>();

    /**
     * 是否已经在白名单，白名单为空时视为在白名单
     */
    public boolean isUrlInWhiteList(String url) {
        if (whiteList == null || whiteList.isEmpty()) {
            return true;
        }
        Uri uri = Uri.parse(url);
        for (String startString : whiteList) {
            if (TextUtils.isEmpty(startString)) {
                continue;
            } else if (!startString.startsWith("http")) {
                startString = "http://" + startString;
            }
            Uri whiteListUri = Uri.parse(startString);
            // A URL with no host is rejected as soon as the first non-empty entry is reached.
            if (uri.getHost() == null) {
                return false;
            } else if (uri.getHost().equals(whiteListUri.getHost())) {
                if (whiteListUri.getPort() == -1) {
                    return true;
                } else if (uri.getPort() == whiteListUri.getPort()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isUrlInWhiteListFuzzy(String url) {
        if (whiteList == null || whiteList.isEmpty()) {
            return false;
        }
        for (String startString : whiteList) {
            if (TextUtils.isEmpty(startString)) {
                continue;
            }

            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                continue;
            }
            if (startString.contains("*")) {
                // "*.a.com" becomes ".*\.a\.com". Because matches() needs the whole host, m.a.com
                // passes but a.com does not. Wildcard entries ignore the port.
                Pattern pattern = Pattern.compile(startString.replace(".", "\\.").replace("*", ".*"));
                Matcher matcher = pattern.matcher(host);
                if (matcher.matches()) {
                    return true;
                }
            } else {
                if (!startString.startsWith("http")) {
                    startString = "http://" + startString;
                }
                Uri whiteListUri = Uri.parse(startString);
                if (host.equals(whiteListUri.getHost())) {
                    if (whiteListUri.getPort() == -1) {
                        return true;
                    } else if (uri.getPort() == whiteListUri.getPort()) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setThirdHeaders(HashMap<String, ExtHeaderBean> thirdHeaders) {
        this.thirdHeaders = thirdHeaders;
    }

    /**
     * A null list is accepted, and both checks read it as empty.
     */
    public void setWhiteList(List<String> whiteList) {
        this.whiteList = whiteList;
    }
}
