// Stand-in for the iFlytek speech SDK (not served by any registry): the dictation recognizer; there is no speech engine here, so it reports that at start-up and refuses to listen.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** Code of every start-up and listening attempt: no speech engine is installed. */
    public static final int ERROR_NO_ENGINE = 21001;

    private final Map<String, String> parameters = new HashMap<>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ERROR_NO_ENGINE);
                }
            });
        }
        // Always an instance, even if SpeechUtility was never created; the SDK returns null then.
        return new SpeechRecognizer();
    }

    /** Sets or, with a null value, clears a parameter. */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** Returns the error code instead of 0: nothing can be listened to. */
    public int startListening(RecognizerListener listener) {
        // The listener is never called.
        return ERROR_NO_ENGINE;
    }

    public void stopListening() {
    }
}
