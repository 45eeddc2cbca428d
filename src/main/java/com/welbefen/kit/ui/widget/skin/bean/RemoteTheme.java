/*
 * A plain bean for parsed managed-skin data: an enabled flag and an array of colour sets, with
 * getters and setters matching the JSON field names.
 */
package com.welbefen.kit.ui.widget.skin.bean;

/**
 * The server-managed skin (REMOTE_THEME): whether it is on, and its colour sets (the first one
 * is used). JSON: {"isRemoteThemeEnabled": true, "remoteThemeInfoArray": [{"themeGroup": {...}}]}.
 */
public class RemoteTheme {
    /**
     * False by default, so the skin reads as disabled until the flag is set true. The array stays
     * null until set.
     */
    private boolean isRemoteThemeEnabled;
    private RemoteThemeInfo[] remoteThemeInfoArray;

    public boolean getIsRemoteThemeEnabled() {
        return isRemoteThemeEnabled;
    }

    public void setIsRemoteThemeEnabled(boolean isRemoteThemeEnabled) {
        this.isRemoteThemeEnabled = isRemoteThemeEnabled;
    }

    public RemoteThemeInfo[] getRemoteThemeInfoArray() {
        return remoteThemeInfoArray;
    }

    public void setRemoteThemeInfoArray(RemoteThemeInfo[] remoteThemeInfoArray) {
        this.remoteThemeInfoArray = remoteThemeInfoArray;
    }
}
