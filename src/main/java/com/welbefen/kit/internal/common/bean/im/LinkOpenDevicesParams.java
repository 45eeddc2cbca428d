/*
 * Groups link targets by device kind. Only a mobile entry exists, and its LinkOpenDeviceType says
 * where the link opens.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * Per-device targets of an article link.
 */
public class LinkOpenDevicesParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private LinkOpenDeviceType mobile;

    public LinkOpenDeviceType getMobile() {
        return mobile;
    }

    public void setMobile(LinkOpenDeviceType mobile) {
        this.mobile = mobile;
    }
}
