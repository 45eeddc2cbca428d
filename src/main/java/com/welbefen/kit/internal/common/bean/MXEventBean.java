/*
 * Holds one event's fields as plain mutable state. Each getter returns one field and each setter
 * overwrites one field, with no checks, defaults or derived values. Nothing ties the fields
 * together, so whoever fills the bean must keep them consistent.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * One usage event (app opened, page used...) kept in the event table until it is reported; times are in milliseconds.
 */
public class MXEventBean implements Serializable {

    /**
     * Fixed at 1, so serialized copies stay readable after compatible changes such as adding a
     * field. Removing a field or changing a field's type can still make old copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 0 until setId is called; nothing here assigns any other value.
     */
    private int id;
    private String version;
    private String event_id;
    /**
     * An int, so an unset group reads as 0, while the String fields read as null until set.
     */
    private int event_group;
    private String scenario_id;
    private long event_start_time;
    private long event_end_time;
    /**
     * Stored, not computed from start and end. With start 1000 and end 4000, a caller must set
     * 3000 itself. getUsed_time returns whatever was last set, or 0 by default.
     */
    private long used_time;
    private String user;
    private String product;
    private String network;
    private String event_source;
    private String event_data;
    /**
     * Kept as one string; no format is parsed or checked here.
     */
    private String coordinate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public int getEvent_group() {
        return event_group;
    }

    public void setEvent_group(int event_group) {
        this.event_group = event_group;
    }

    public String getScenario_id() {
        return scenario_id;
    }

    public void setScenario_id(String scenario_id) {
        this.scenario_id = scenario_id;
    }

    public long getEvent_start_time() {
        return event_start_time;
    }

    public void setEvent_start_time(long event_start_time) {
        this.event_start_time = event_start_time;
    }

    public long getEvent_end_time() {
        return event_end_time;
    }

    public void setEvent_end_time(long event_end_time) {
        this.event_end_time = event_end_time;
    }

    public long getUsed_time() {
        return used_time;
    }

    public void setUsed_time(long used_time) {
        this.used_time = used_time;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getEvent_source() {
        return event_source;
    }

    public void setEvent_source(String event_source) {
        this.event_source = event_source;
    }

    public String getEvent_data() {
        return event_data;
    }

    public void setEvent_data(String event_data) {
        this.event_data = event_data;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }
}
