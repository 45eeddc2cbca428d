/*
 * Pairs a list of OcuImgItemInfo entries with a last_timestamps string, both null until set; the
 * timestamp is kept as text and never parsed here.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;
import java.util.List;

/**
 * The banner pictures of the workbench and the time they were last changed.
 */
public class OcuImageInfo implements Serializable {

    private String last_timestamps;
    /**
     * getData returns the stored list itself, so callers edit this bean's list and must also
     * handle null.
     */
    private List<OcuImgItemInfo> data;

    public String getLast_timestamps() {
        return last_timestamps;
    }

    public void setLast_timestamps(String last_timestamps) {
        this.last_timestamps = last_timestamps;
    }

    public List<OcuImgItemInfo> getData() {
        return data;
    }

    public void setData(List<OcuImgItemInfo> data) {
        this.data = data;
    }
}
