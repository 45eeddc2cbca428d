/*
 * Wraps one RemoteThemeGroup so that each array element matches its nested "themeGroup" object;
 * the group is null until set.
 */
package com.welbefen.kit.ui.widget.skin.bean;

/**
 * One colour set of the server-managed skin.
 */
public class RemoteThemeInfo {
    private RemoteThemeGroup themeGroup;

    public RemoteThemeGroup getThemeGroup() {
        return themeGroup;
    }

    public void setThemeGroup(RemoteThemeGroup themeGroup) {
        this.themeGroup = themeGroup;
    }
}
