/*
 * Holds the settings of a repeating location task: the account, a target url, the interval between
 * fixes, the total run time in minutes, the computed end timestamp and an active flag.
 */
package com.welbefen.client.location.bean;

import java.io.Serializable;

public class LocationTaskParamBean implements Serializable {
    private String account;

    private String url;

    //间隔定位时间
    private int locationFrequency;

    //定位总时间（单位分钟）
    private int locationTotalTime;
    //定位结束时间
    private long endTime;

    /**
     * Whether the task is currently running, read through isActive() and written through
     * setActive(boolean).
     */
    private boolean isActive;

    public String getAccount() {
        return account;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLocationFrequency() {
        return locationFrequency;
    }

    public int getLocationTotalTime() {
        return locationTotalTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Derives endTime as the current time plus the total minutes in milliseconds, e.g. 30 minutes
     * gives now + 30 * 60 * 1000 = now + 1,800,000 ms. It reads locationTotalTime, so call it
     * after setLocationTotalTime. When the total is 0, endTime keeps its previous value.
     */
    public void setEndTime() {
        if (this.locationTotalTime != 0) {
            this.endTime = System.currentTimeMillis() + (this.locationTotalTime * 60 * 1000);
        }
    }

    public void setLocationFrequency(int locationFrequency) {
        this.locationFrequency = locationFrequency;
    }

    public void setLocationTotalTime(int locationTotalTime) {
        this.locationTotalTime = locationTotalTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "LocationJSParamBean{" +
                "account='" + account + '\'' +
                ", url='" + url + '\'' +
                ", locationFrequency=" + locationFrequency +
                ", locationTotalTime=" + locationTotalTime +
                ", endTime=" + endTime +
                ", isActive=" + isActive +
                '}';
    }

    /**
     * Sets an absolute end time in epoch milliseconds directly, with no computation from
     * locationTotalTime.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
