/*
 * A plain holder of the health settings, with one getter and one setter per field and no logic;
 * the snake_case accessor names follow the field names.
 */
package com.welbefen.kit.health.bean;

import java.io.Serializable;

/**
 * The user's health settings: whether they take part in the rankings and receive the ranking and
 * like messages.
 */
public class HealthSettingPO implements Serializable {

    /**
     * Boxed, so it is null when not set.
     */
    private Integer account_id;
    private String image_url;
    /**
     * The three switch values are boxed Booleans, so each can be null when unset.
     * HealthSettingActivity counts null as off through Boolean.TRUE.equals.
     */
    private Boolean join_ranking;
    private Boolean rev_like;
    private Boolean rev_ranking;

    public Integer getAccount_id() {
        return account_id;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public Boolean getJoin_ranking() {
        return join_ranking;
    }

    public void setJoin_ranking(Boolean join_ranking) {
        this.join_ranking = join_ranking;
    }

    public Boolean getRev_like() {
        return rev_like;
    }

    public void setRev_like(Boolean rev_like) {
        this.rev_like = rev_like;
    }

    public Boolean getRev_ranking() {
        return rev_ranking;
    }

    public void setRev_ranking(Boolean rev_ranking) {
        this.rev_ranking = rev_ranking;
    }
}
