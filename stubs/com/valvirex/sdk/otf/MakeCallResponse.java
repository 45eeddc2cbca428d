// Stand-in for the video SDK's com.valvirex.sdk.otf.MakeCallResponse (its binary is not served): how placing a call ended.
package com.valvirex.sdk.otf;

public interface MakeCallResponse {
    void onCallSuccess();

    void onCallFail(String errorCode, String message);
}
