/*
 * Mutable holder for one sport session: name, start date as text, record number, and integer
 * duration, distance and calories. Each setter overwrites its field as given. The class neither
 * parses startDate nor relates duration to distance, and it does not set their units.
 */
package com.welbefen.kit.health.bean;

public class SportRecord {
    private String sportName;
    private int duration;
    private String startDate;
    private int distance;
    private int calories;
    /**
     * Kept as a String, so any identifier format passes through unparsed.
     */
    private String recordNo;

    public String getSportName() {
        return sportName;
    }

    public int getDuration() {
        return duration;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalories() {
        return calories;
    }

    public String getRecordNo() {
        return recordNo;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setRecordNo(String recordNo) {
        this.recordNo = recordNo;
    }
}
