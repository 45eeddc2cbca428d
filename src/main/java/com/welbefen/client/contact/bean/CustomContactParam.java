/*
 * A serializable bean that fastjson fills from the caller's JSON through its setters; parseParams
 * is where it is read. Fields start with defaults: mode 100, allowSelectSelf true, and the rest
 * false or null.
 */
package com.welbefen.client.contact.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * How the org-tree contact picker was asked to work (the caller's JSON "params"): mode 100 only
 * browses, 101 picks several people, 102 one; with or without its own title bar; who is picked
 * already; and the checks a pick must pass.
 */
public class CustomContactParam implements Serializable {
    /**
     * Stays 100 unless the JSON sets another mode.
     */
    private int mode = 100;
    private boolean showSysHeader;
    private String headTitle;
    private String callbackIndex;
    /**
     * Null unless the JSON gives a list.
     */
    private List<String> selectedPersons;
    private boolean allowSelectNoPerson;
    /**
     * The only flag that defaults to true.
     */
    private boolean allowSelectSelf = true;
    private boolean judgeImPermission;
    private boolean judgeMailPermission;

    /**
     * The settings in json; when it holds none, the given ones (or the defaults).
     */
    public static CustomContactParam parseParams(String json, CustomContactParam param) {
        // A JSON object always wins, even an empty one. Example: "{}" gives a new object with mode
        // 100, not param.
        CustomContactParam parsed = JSON.parseObject(json, CustomContactParam.class);
        if (parsed != null) {
            return parsed;
        }
        // When parsing gives null, the fallback is the caller's object first, then a new object
        // with the defaults.
        return param != null ? param : new CustomContactParam();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isShowSysHeader() {
        return showSysHeader;
    }

    public void setShowSysHeader(boolean showSysHeader) {
        this.showSysHeader = showSysHeader;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public String getCallbackIndex() {
        return callbackIndex;
    }

    public void setCallbackIndex(String callbackIndex) {
        this.callbackIndex = callbackIndex;
    }

    public List<String> getSelectedPersons() {
        return selectedPersons;
    }

    public void setSelectedPersons(List<String> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public boolean isAllowSelectNoPerson() {
        return allowSelectNoPerson;
    }

    public void setAllowSelectNoPerson(boolean allowSelectNoPerson) {
        this.allowSelectNoPerson = allowSelectNoPerson;
    }

    public boolean isAllowSelectSelf() {
        return allowSelectSelf;
    }

    public void setAllowSelectSelf(boolean allowSelectSelf) {
        this.allowSelectSelf = allowSelectSelf;
    }

    public boolean isJudgeImPermission() {
        return judgeImPermission;
    }

    public void setJudgeImPermission(boolean judgeImPermission) {
        this.judgeImPermission = judgeImPermission;
    }

    public boolean isJudgeMailPermission() {
        return judgeMailPermission;
    }

    public void setJudgeMailPermission(boolean judgeMailPermission) {
        this.judgeMailPermission = judgeMailPermission;
    }
}
