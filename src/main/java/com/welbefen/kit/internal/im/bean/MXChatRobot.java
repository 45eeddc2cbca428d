/*
 * Serializable robot holder with plain accessors and no logic; ids, names and URLs are stored
 * exactly as given.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * A chat robot of a group: which template it comes with and whether it is added.
 */
public class MXChatRobot implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String describe;
    private String avatar_url;
    /**
     * A URL string passed through as given; null when not set.
     */
    private String custom_setting_url;
    /**
     * add_type, contain_tpl and con_tpl are separate ints that this class neither checks nor
     * relates to each other; each reads 0 when unset.
     */
    private int add_type;
    private int contain_tpl;
    private int con_tpl;
    /**
     * A primitive, so it reads false when unset; the getter isCan_remove yields the bean property
     * name can_remove.
     */
    private boolean can_remove;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getCustom_setting_url() {
        return custom_setting_url;
    }

    public void setCustom_setting_url(String custom_setting_url) {
        this.custom_setting_url = custom_setting_url;
    }

    public int getAdd_type() {
        return add_type;
    }

    public void setAdd_type(int add_type) {
        this.add_type = add_type;
    }

    public int getContain_tpl() {
        return contain_tpl;
    }

    public void setContain_tpl(int contain_tpl) {
        this.contain_tpl = contain_tpl;
    }

    public int getCon_tpl() {
        return con_tpl;
    }

    public void setCon_tpl(int con_tpl) {
        this.con_tpl = con_tpl;
    }

    public boolean isCan_remove() {
        return can_remove;
    }

    public void setCan_remove(boolean can_remove) {
        this.can_remove = can_remove;
    }
}
