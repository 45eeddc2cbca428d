/*
 * Mutable holder for step data at a date and time: a step total, calories and a list of integer
 * step values.
 */
package com.welbefen.kit.health.bean;

import java.util.List;

public class StepRecord {
    private int steps;
    private String date;
    private String time;
    private int calories;
    /**
     * setStepList stores the caller's list reference, and getStepList returns that same object, so
     * changes on either side are shared. steps is not recomputed from the list.
     */
    private List<Integer> stepList;

    public int getSteps() {
        return steps;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public List<Integer> getStepList() {
        return stepList;
    }

    public int getCalories() {
        return calories;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStepList(List<Integer> stepList) {
        this.stepList = stepList;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }
}
