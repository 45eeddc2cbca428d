/*
 * Pairs a place's display name with its address as two independent strings; neither is checked,
 * and both stay null until set.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A picked place: name and address.
 */
public class LocationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String locationName;
    private String locationAddress;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }
}
