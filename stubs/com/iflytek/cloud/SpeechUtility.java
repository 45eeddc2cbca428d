// Stand-in for the iFlytek speech SDK (not served by any registry): the SDK set-up with the app id; there is no engine to set up here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
