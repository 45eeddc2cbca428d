/*
 * Mutable holder describing a device by version, brand, model, id and an integer sensor type. Each
 * getter returns the stored value, and each setter overwrites it without validation.
 */
package com.welbefen.kit.health.bean;

public class DeviceInfo {
    private String version;
    private String brand;
    private String deviceId;
    /**
     * This is a primitive int, so an unset instance reports 0 rather than null. The meaning of
     * each number is not defined in this class.
     */
    private int sensorType;
    private String model;

    public String getVersion() {
        return version;
    }

    public String getBrand() {
        return brand;
    }

    public int getSensorType() {
        return sensorType;
    }

    public String getModel() {
        return model;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
