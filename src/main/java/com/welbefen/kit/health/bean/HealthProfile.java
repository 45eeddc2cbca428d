/*
 * Mutable holder for a user's health profile: gender, age, weight, height, step count and step
 * goal, a VIP flag, avatar URL, real name and login name. Getters return the fields directly and
 * setters overwrite them directly, with no range checks, so negative or zero values pass through
 * unchanged.
 */
package com.welbefen.kit.health.bean;

public class HealthProfile {

    private String gender;
    /**
     * The int fields default to 0 and vip defaults to false until they are set. This class does
     * not fix units for weight or height.
     */
    private int age;
    private int weight;
    private int height;
    private int stepCount;
    /**
     * Stored independently of stepCount; nothing here compares the two or computes progress toward
     * the goal.
     */
    private int stepGoal;
    private boolean vip;
    private String avatarUrl;
    private String realName;

    private String loginName;

    public int getStepCount() {
        return stepCount;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public String getGender() {
        return gender;
    }

    public int getWeight() {
        return weight;
    }

    public int getStepGoal() {
        return stepGoal;
    }

    public String getRealName() {
        return realName;
    }

    public boolean isVip() {
        return vip;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setStepGoal(int stepGoal) {
        this.stepGoal = stepGoal;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
