/*
 * Collects a network's config entries into one map keyed by project id. putProjects walks the
 * licence array, then the product array, builds one NetWorkProject per usable entry and stores it,
 * and getProject looks entries up. Because both arrays feed the same map, a product entry replaces
 * a licence entry that has the same id.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A network's custom config (network_custom_config of the login reply): its licence and product
 * entries, each {"project_id": .., "cfg_value": ..}, looked up by project id.
 */
public class WBNetWorkCustomConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String network_id;
    /**
     * Starts empty and is never cleared, so calling putProjects again adds to or overwrites
     * entries from earlier calls.
     */
    private HashMap<String, NetWorkProject> projects = new HashMap<>();

    public String getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(String network_id) {
        this.network_id = network_id;
    }

    /** Adds the entries of both arrays (either may be null); a later entry wins. */
    public void putProjects(JSONArray licence, JSONArray product) {
        // The fixed order licence then product decides which entry is kept when ids repeat.
        for (JSONArray array : new JSONArray[]{licence, product}) {
            if (array == null) {
                continue;
            }
            for (int i = 0; i < array.size(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Null elements and entries without project_id are skipped, so the map never holds
                // a null key. A null cfg_value is stored as it is.
                if (o == null || o.getString("project_id") == null) {
                    continue;
                }
                NetWorkProject project = new NetWorkProject();
                project.setProject_id(o.getString("project_id"));
                project.setCfg_value(o.getString("cfg_value"));
                // Example: licence {project_id "a", cfg_value "1"} and then product {project_id
                // "a", cfg_value "2"} leave "a" mapped to "2".
                projects.put(project.getProject_id(), project);
            }
        }
    }

    public NetWorkProject getProject(String projectId) {
        // Gives null for an unknown id and for null, since no null key is ever stored.
        return projects.get(projectId);
    }
}
