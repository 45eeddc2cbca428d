/*
 * Pairs an app's string id and numeric oid with a localOrder position, as a plain Serializable
 * bean whose setters store values without checks.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * The place of one app in the order the user gave the workbench.
 */
public class AppInfoOrder implements Serializable {

    private String appId;
    private int appOid;
    /**
     * localOrder starts at 0 and accepts any int, negatives included.
     */
    private int localOrder;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getAppOid() {
        return appOid;
    }

    public void setAppOid(int appOid) {
        this.appOid = appOid;
    }

    public int getLocalOrder() {
        return localOrder;
    }

    public void setLocalOrder(int localOrder) {
        this.localOrder = localOrder;
    }
}
