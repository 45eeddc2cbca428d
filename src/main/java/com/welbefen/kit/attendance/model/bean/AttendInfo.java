/*
 * A plain bean for one check-in. Each field holds only what its setter was given, so an unset
 * instance reports false, 0.0 for both coordinates and a null MAC address.
 */
package com.welbefen.kit.attendance.model.bean;

import java.io.Serializable;

/**
 * One check-in sent to the server: made by the client on its own (automatic), at a place or in an
 * office Wi-Fi (the access point's MAC address).
 */
public class AttendInfo implements Serializable {

    private boolean automatic;
    private double latitude;
    private double longitude;
    /**
     * No format is checked; the value is stored and returned as given, and it stays null until
     * set.
     */
    private String wifiMacAddress;

    public boolean isAutomatic() {
        return automatic;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    public void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }
}
