/*
 * Keeps one shared instance whose fields are plain, unsynchronized references that the other parts
 * set and read. A null field means that part is absent, and readers such as WFDebugDataHelper
 * check for it.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

import android.app.Activity;

/**
 * Joins the parts of the Wi-Fi debugger: the service's sync listener, the screen that shows the
 * state, and the web page of the app being debugged (closed before a new sync is started).
 */
public class WFSyncManager {

    private static final WFSyncManager instance = new WFSyncManager();

    /**
     * Read on every message by WFDebugDataHelper; null makes it drop both incoming and outgoing
     * traffic.
     */
    private WFSyncListener wfSyncListener;
    private WFStatusInfoListener wfStatusInfoListener;
    /**
     * A strong reference to an activity, held until it is replaced or set to null.
     */
    private Activity loadingActivity;

    public static WFSyncManager getInstance() {
        return instance;
    }

    public WFSyncListener getWfSyncListener() {
        return wfSyncListener;
    }

    public void setWfSyncListener(WFSyncListener wfSyncListener) {
        this.wfSyncListener = wfSyncListener;
    }

    public WFStatusInfoListener getWfStatusInfoListener() {
        return wfStatusInfoListener;
    }

    public void setWfStatusInfoListener(WFStatusInfoListener wfStatusInfoListener) {
        this.wfStatusInfoListener = wfStatusInfoListener;
    }

    public Activity getLoadingActivity() {
        return loadingActivity;
    }

    public void setLoadingActivity(Activity loadingActivity) {
        this.loadingActivity = loadingActivity;
    }
}
