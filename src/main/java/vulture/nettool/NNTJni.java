/*
 * Static bridge to the native library net_tool, which is loaded when the class is first used.
 * invokeSdk passes a function name and a JSON string down to native code and returns its reply.
 * Native code calls sdk2java, which forwards to the one registered listener.
 */
package vulture.nettool;

import android.log.L;

import java.lang.ref.WeakReference;

/**
 * 通过Java调用C++代码，以及接收C++代码掉用Java的回调
 *
 * Java与C++之间的调用都使用JSON传递信息，在Java与C++各自的端进行解析
 */
public class NNTJni {
    private static final String TAG = "NNTJni";
    /**
     * Held weakly, so the listener must be strongly referenced elsewhere; once it is collected,
     * callbacks return an empty string.
     */
    private static WeakReference<JniMessageListener> mObserver;
    static {
        System.loadLibrary("net_tool");
    }

    /**
     * java调用C++
     */
    private static native String java2sdk(String function, String in);

    /**
     * C++调用java静态方法
     */
    @SuppressWarnings("unused")
    public static String sdk2java(String function, String in) {
        L.i(TAG, String.format("a2n f=%s, msg=%s", function, in));
        // With no listener set, or with the listener collected, an empty string is returned to
        // native code.
        JniMessageListener listener = mObserver == null ? null : mObserver.get();
        if (listener == null) {
            return "";
        } else {
            return listener.onJniMessage(function, in);
        }
    }

    public static String invokeSdk(String function, String in) {
        L.i(TAG, String.format("a2n f=%s, msg=%s", function, in));
        return java2sdk(function, in);
    }

    /**
     * java设置一个监听器
     */
    public static void setListener(JniMessageListener observer) {
        // Replaces any earlier listener; only one receives callbacks at a time.
        mObserver = new WeakReference<>(observer);
    }

    /**
     * 回调接口，当C++与Java数据传递时，通过callback来传递数据
     */
    public interface JniMessageListener {
        String onJniMessage(String function, String in);
    }
}
