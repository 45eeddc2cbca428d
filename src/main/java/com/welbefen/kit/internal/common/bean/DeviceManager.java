/*
 * Records one device entry: a client type code, device name, OS version, UUID, an id and the last
 * login time, each kept as received through plain getters and setters.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class DeviceManager implements Serializable {
    
    /**
     * Numeric client type code; nothing here maps codes to names.
     */
    private int app_client_type;
    private String device_name;
    private String device_os_version;
    private int id;
    /**
     * Kept as a String and never parsed here, so any format check falls to the reader.
     */
    private String last_login_at;
    private String device_uuid;
    
    public int getApp_client_type(){
        return this.app_client_type;
    }
    
    public String getDevice_name(){
        return this.device_name;
    }
    
    public String getDevice_os_version(){
        return this.device_os_version;
    }
    
    public int getId(){
        return this.id;
    }
    
    public String getLast_login_at(){
        return this.last_login_at;
    }
    
    public void setApp_client_type(int app_client_type){
        this.app_client_type = app_client_type;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_os_version(String device_os_version) {
        this.device_os_version = device_os_version;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLast_login_at(String last_login_at) {
        this.last_login_at = last_login_at;
    }
    
    /**
     * device_uuid is a String like the name fields and reads null until set.
     */
    public String getDevice_uuid(){
    	return this.device_uuid;
    }
    
    public void setDevice_uuid(String device_uuid){
    	this.device_uuid = device_uuid;
    }

}
