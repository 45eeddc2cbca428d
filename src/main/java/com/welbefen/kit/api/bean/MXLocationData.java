/*
 * Holds a place's name, address, coordinates and map image reference as plain values, with no
 * check on coordinate range.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A place: name, address, coordinates and a map image.
 */
public class MXLocationData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String MXLocationName;
    private String MXLocationAddress;
    /**
     * Defaults to 0.0, as does the longitude, so an unset place reads as 0,0 and looks the same as
     * a real point there.
     */
    private double MXLatitude;
    private double MXLongitide;
    private String MXLocationImage;

    /**
     * Because the first two letters are capitals, JavaBean introspection keeps the property name
     * as "MXLocationName" and does not lower-case it.
     */
    public String getMXLocationName() {
        return MXLocationName;
    }

    public void setMXLocationName(String MXLocationName) {
        this.MXLocationName = MXLocationName;
    }

    public String getMXLocationAddress() {
        return MXLocationAddress;
    }

    public void setMXLocationAddress(String MXLocationAddress) {
        this.MXLocationAddress = MXLocationAddress;
    }

    public double getMXLatitude() {
        return MXLatitude;
    }

    public void setMXLatitude(double MXLatitude) {
        this.MXLatitude = MXLatitude;
    }

    public double getMXLongitide() {
        return MXLongitide;
    }

    public void setMXLongitide(double MXLongitide) {
        this.MXLongitide = MXLongitide;
    }

    public String getMXLocationImage() {
        return MXLocationImage;
    }

    public void setMXLocationImage(String MXLocationImage) {
        this.MXLocationImage = MXLocationImage;
    }
}
