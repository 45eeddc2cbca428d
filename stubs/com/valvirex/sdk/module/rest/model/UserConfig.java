// Stand-in for the video SDK's com.valvirex.sdk.module.rest.model.UserConfig (its binary is not served): the media settings of a meeting account.
package com.valvirex.sdk.module.rest.model;

public class UserConfig {
    private boolean enableBulkRoster;
    private String mediaConfig;
    private boolean enableFaceDetect;
    private String remoteSDKConfig;

    public boolean isEnableBulkRoster() {
        return enableBulkRoster;
    }

    public String getMediaConfig() {
        return mediaConfig;
    }

    public boolean getEnableFaceDetect() {
        return enableFaceDetect;
    }

    public String getRemoteSDKConfig() {
        return remoteSDKConfig;
    }
}
