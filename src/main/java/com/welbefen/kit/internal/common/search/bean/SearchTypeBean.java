/*
 * Builds a search type from a server JSON entry. There are no setters, so parseJson is the only
 * place the fields are set, and instances are read-only afterwards.
 */
package com.welbefen.kit.internal.common.search.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A search type the server offers in unified search: its template type, the config flag that
 * switches it on (empty for always) and whether it is searched on the device or on the server.
 */
public class SearchTypeBean implements Serializable {
    private String templateType;
    private String validKey;
    private boolean localSearch;

    /**
     * Returns null for an entry without a template type.
     */
    public static SearchTypeBean parseJson(JSONObject json) {
        // A null object or a missing or empty templateType yields null, so callers parsing a list
        // must skip null results.
        if (json == null || TextUtils.isEmpty(json.getString("templateType"))) {
            return null;
        }
        SearchTypeBean bean = new SearchTypeBean();
        bean.templateType = json.getString("templateType");
        bean.validKey = json.getString("validKey");
        // getBooleanValue gives false when localSearch is absent, so such a type searches on the
        // server; validKey may stay null.
        bean.localSearch = json.getBooleanValue("localSearch");
        return bean;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getValidKey() {
        return validKey;
    }

    public boolean isLocalSearch() {
        return localSearch;
    }
}
