// Stand-in for the iFlytek speech SDK (not served by any registry): told the recognizer's start-up result (0 is success).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
