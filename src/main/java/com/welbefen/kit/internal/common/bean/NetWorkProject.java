/*
 * Holds one pair of a network's custom config: project_id names the item and cfg_value carries its
 * value as a string, whatever type it stands for.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * One configured item of a network's custom config (licence or product entry).
 */
public class NetWorkProject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String project_id;
    /**
     * Kept as text, so a caller that needs a number or flag converts it.
     */
    private String cfg_value;

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getCfg_value() {
        return cfg_value;
    }

    public void setCfg_value(String cfg_value) {
        this.cfg_value = cfg_value;
    }
}
