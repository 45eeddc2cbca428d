/*
 * Serializable person bean whose four fields are all marked for Gson with @Expose.
 */
package com.welbefen.kit.plugin.web.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * A person as the web pages and the meeting screens get them: id, name, login name and avatar.
 */
public class MXPerson implements Serializable {

    @Expose(serialize = true, deserialize = true)
    private int id;
    @Expose(serialize = true, deserialize = true)
    private String name;
    @Expose(serialize = true, deserialize = true)
    private String login_name;
    @Expose(serialize = true, deserialize = true)
    private String avatar_url;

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

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
