/*
 * Holds an event attached to a post as strings for its times, place and text, plus an
 * ActivityResponsePO with the yes, no and maybe answers. The start, end and confirm_end_time
 * getters return the stored text unchanged. The location and description getters turn null into an
 * empty string. All setters store their values without checks.
 */
package com.welbefen.kit.internal.common.bean.circle;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * The event of a post: when and where, until when people may answer, and who answered; changes go to api_url.
 */
public class ActivityAttachmentPO extends AbstractPO {
    private int id;
    private String title;
    private String api_url;
    private String start;
    private String end;
    private String confirm_end_time;
    private String location;
    private String description;
    /**
     * responses starts null, so readers must check it before asking for the yes, no or maybe
     * holders.
     */
    private ActivityResponsePO responses;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getStart(Context context) {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd(Context context) {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getConfirm_end_time(Context context) {
        return confirm_end_time;
    }

    public void setConfirm_end_time(String confirm_end_time) {
        this.confirm_end_time = confirm_end_time;
    }

    /**
     * Null becomes "" here, so callers never see null, but an empty string set through setLocation
     * comes back the same way, and the two cases cannot be told apart.
     */
    public String getLocation(Context context) {
        return location == null ? "" : location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription(Context context) {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ActivityResponsePO getResponses() {
        return responses;
    }

    public void setResponses(ActivityResponsePO responses) {
        this.responses = responses;
    }
}
