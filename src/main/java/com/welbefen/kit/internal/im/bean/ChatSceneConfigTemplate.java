/*
 * Holds the template's text fields and counts as plain snake_case properties. The same four text
 * fields and two counts also appear flattened, with a conv_scene_template_ prefix, on
 * ChatScenesConfig, and no code copies values between the two.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * The scene template a group chat was created from.
 */
public class ChatSceneConfigTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String short_name;
    private String type;
    private String type_name;
    /**
     * Both counts are ints and stay 0 when never set, so a count of 0 cannot be told apart from a
     * missing value.
     */
    private int plugins_count;
    private int robots_count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public int getPlugins_count() {
        return plugins_count;
    }

    public void setPlugins_count(int plugins_count) {
        this.plugins_count = plugins_count;
    }

    public int getRobots_count() {
        return robots_count;
    }

    public void setRobots_count(int robots_count) {
        this.robots_count = robots_count;
    }
}
