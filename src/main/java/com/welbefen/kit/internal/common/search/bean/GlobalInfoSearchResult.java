package com.welbefen.kit.internal.common.search.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The hits of one server-side search type: the type, its display name and its hits.
 */
public class GlobalInfoSearchResult extends BaseSearchResult implements Serializable {
    private String type;
    private String name;
    private List<GlobalSearchChildResult> list;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The hits; callers read them both as search results and as global search hits.
     */
    @SuppressWarnings("rawtypes")
    public List getList() {
        return list;
    }

    public void setList(List<GlobalSearchChildResult> list) {
        this.list = list;
    }
}
