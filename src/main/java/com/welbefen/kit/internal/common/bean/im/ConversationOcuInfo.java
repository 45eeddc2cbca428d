/*
 * Models a service account's info, filled from JSON by construct or field by field through
 * setters. Only construct reads JSON, and it fills every field except ocuUserID.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * Service-account ("ocu") data of a conversation or contact, read from an "ocu_info" object.
 */
public class ConversationOcuInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String ocu_id;
    private int ocu_type;
    private boolean service_ocu;
    private boolean auto_subscribed;
    private boolean removable;
    private String launch_app_id;
    /**
     * construct never touches this field, so it only changes through setOcuUserID.
     */
    private int ocuUserID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOcu_id() {
        return ocu_id;
    }

    public void setOcu_id(String ocu_id) {
        this.ocu_id = ocu_id;
    }

    public int getOcu_type() {
        return ocu_type;
    }

    public void setOcu_type(int ocu_type) {
        this.ocu_type = ocu_type;
    }

    public boolean isService_ocu() {
        return service_ocu;
    }

    public void setService_ocu(boolean service_ocu) {
        this.service_ocu = service_ocu;
    }

    public boolean isAuto_subscribed() {
        return auto_subscribed;
    }

    public void setAuto_subscribed(boolean auto_subscribed) {
        this.auto_subscribed = auto_subscribed;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public String getLaunch_app_id() {
        return launch_app_id;
    }

    public void setLaunch_app_id(String launch_app_id) {
        this.launch_app_id = launch_app_id;
    }

    public int getOcuUserID() {
        return ocuUserID;
    }

    public void setOcuUserID(int ocuUserID) {
        this.ocuUserID = ocuUserID;
    }

    /**
     * Fills this object from an "ocu_info" JSON object; keys that are absent keep their defaults.
     */
    public void construct(JSONObject json) {
        // A null object returns at once, so every field keeps whatever value it already had.
        if (json == null) {
            return;
        }
        // fastjson's getIntValue and getBooleanValue yield 0 and false for a missing key, and
        // getString yields null. An absent key therefore overwrites an earlier value: calling
        // construct on a filled object with an object lacking "id" sets id to 0.
        id = json.getIntValue("id");
        ocu_id = json.getString("ocu_id");
        ocu_type = json.getIntValue("ocu_type");
        service_ocu = json.getBooleanValue("service_ocu");
        auto_subscribed = json.getBooleanValue("auto_subscribed");
        removable = json.getBooleanValue("removable");
        launch_app_id = json.getString("launch_app_id");
    }
}
