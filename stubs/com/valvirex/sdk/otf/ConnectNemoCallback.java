// Stand-in for the video SDK's com.valvirex.sdk.otf.ConnectNemoCallback (its binary is not served): how a login ended.
package com.valvirex.sdk.otf;

public interface ConnectNemoCallback {
    void onFailed(String errorCode);

    void onSuccess(LoginResponseData data, boolean isLoginOtherDevice);

    void onNetworkTopologyDetectionFinished(LoginResponseData data);
}
