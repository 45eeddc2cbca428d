/*
 * Serializable settings holder with one accessor pair per field and no logic. The template appears
 * twice: as the flat conv_scene_template_* fields and as the nested conv_scene_template object.
 * Setting one never updates the other, so a reader must know which of the two the sender filled.
 * The four switches are primitive booleans, so an unset switch reads as false.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Scene settings of a group chat: its template, the robots in it and the group switches.
 */
public class ChatScenesConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds boxed Integer ids and is null until set; a contains check with an int argument
     * autoboxes it before comparing.
     */
    private List<Integer> robot_user_ids;
    private String conv_scene_template_name;
    private String conv_scene_template_short_name;
    private String conv_scene_template_type;
    private String conv_scene_template_type_name;
    private String icon_url;
    private int conv_scene_template_plugins_count;
    private int conv_scene_template_robots_count;
    /**
     * A nested copy of the template, null unless set and independent of the flat fields above.
     */
    private ChatSceneConfigTemplate conv_scene_template;
    private boolean is_scene;
    private boolean is_secrecy;
    private boolean is_dis_quickbar;
    private boolean is_enable_folder;

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<Integer> getRobot_user_ids() {
        return robot_user_ids;
    }

    public void setRobot_user_ids(List<Integer> robot_user_ids) {
        this.robot_user_ids = robot_user_ids;
    }

    public String getConv_scene_template_name() {
        return conv_scene_template_name;
    }

    public void setConv_scene_template_name(String conv_scene_template_name) {
        this.conv_scene_template_name = conv_scene_template_name;
    }

    public String getConv_scene_template_short_name() {
        return conv_scene_template_short_name;
    }

    public void setConv_scene_template_short_name(String conv_scene_template_short_name) {
        this.conv_scene_template_short_name = conv_scene_template_short_name;
    }

    public String getConv_scene_template_type() {
        return conv_scene_template_type;
    }

    public void setConv_scene_template_type(String conv_scene_template_type) {
        this.conv_scene_template_type = conv_scene_template_type;
    }

    public String getConv_scene_template_type_name() {
        return conv_scene_template_type_name;
    }

    public void setConv_scene_template_type_name(String conv_scene_template_type_name) {
        this.conv_scene_template_type_name = conv_scene_template_type_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getConv_scene_template_plugins_count() {
        return conv_scene_template_plugins_count;
    }

    public void setConv_scene_template_plugins_count(int conv_scene_template_plugins_count) {
        this.conv_scene_template_plugins_count = conv_scene_template_plugins_count;
    }

    public int getConv_scene_template_robots_count() {
        return conv_scene_template_robots_count;
    }

    public void setConv_scene_template_robots_count(int conv_scene_template_robots_count) {
        this.conv_scene_template_robots_count = conv_scene_template_robots_count;
    }

    public ChatSceneConfigTemplate getConv_scene_template() {
        return conv_scene_template;
    }

    public void setConv_scene_template(ChatSceneConfigTemplate conv_scene_template) {
        this.conv_scene_template = conv_scene_template;
    }

    /**
     * The JavaBean is-prefix stacks on the field's own is_ prefix; bean introspection strips only
     * the first one, so the property name it derives is is_scene, matching the field.
     */
    public boolean isIs_scene() {
        return is_scene;
    }

    public void setIs_scene(boolean is_scene) {
        this.is_scene = is_scene;
    }

    public boolean isIs_secrecy() {
        return is_secrecy;
    }

    public void setIs_secrecy(boolean is_secrecy) {
        this.is_secrecy = is_secrecy;
    }

    public boolean isIs_dis_quickbar() {
        return is_dis_quickbar;
    }

    public void setIs_dis_quickbar(boolean is_dis_quickbar) {
        this.is_dis_quickbar = is_dis_quickbar;
    }

    /**
     * Same naming pattern as isIs_scene; renaming this getter to isEnable_folder would change the
     * derived property name to enable_folder.
     */
    public boolean isIs_enable_folder() {
        return is_enable_folder;
    }

    public void setIs_enable_folder(boolean is_enable_folder) {
        this.is_enable_folder = is_enable_folder;
    }
}
