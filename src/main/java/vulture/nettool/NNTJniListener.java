/*
 * Turns native callbacks into typed events. The function name is mapped to an action, the JSON
 * payload for exceptions and results is parsed with JsonUtil, and the event is forwarded to the
 * OnNetworkDiagnoseListener that was set. Creating an instance registers it with NNTJni and
 * replaces any earlier receiver.
 */
package vulture.nettool;

import android.log.L;

import com.valvirex.util.JsonUtil;

/**
 * Java与C++之间的调用都使用JSON传递信息，在Java与C++各自的端进行解析
 */
public class NNTJniListener implements NNTJni.JniMessageListener {

    private static final int ACTION_UNKNOWN = -1;
    private static final int ACTION_RESULT = 0;
    private static final int ACTION_EXCEPTION = 1;
    private static final int ACTION_START = 2;
    private static final int ACTION_COMPLETE = 3;

    /**
     * May be null, in which case every event is dropped and no JSON is parsed.
     */
    private OnNetworkDiagnoseListener mListener;

    public NNTJniListener() {
        NNTJni.setListener(this);
    }

    /**
     * Names that are not listed map to ACTION_UNKNOWN and are ignored; the string "onStat" is the
     * one that triggers onStart.
     */
    private int valueof(String function) {
        switch (function) {
            case "onComplete":
                return ACTION_COMPLETE;
            case "onException":
                return ACTION_EXCEPTION;
            case "onResult":
                return ACTION_RESULT;
            case "onStat":
                return ACTION_START;
            default:
                return ACTION_UNKNOWN;
        }
    }

    public OnNetworkDiagnoseListener getListener() {
        return mListener;
    }

    @Override
    public String onJniMessage(String function, String in) {
        L.i("NNTJniListener", "function : " + function + ", in : " + in);
        int action = valueof(function);
        switch (action) {
            case ACTION_COMPLETE:
                if (mListener != null) {
                    mListener.onComplete();
                }
                break;
            case ACTION_EXCEPTION:
                if (mListener != null) {
                    // The payload is parsed only when a listener exists to receive it.
                    DiagnoseException exception = JsonUtil.toObject(in, DiagnoseException.class);
                    mListener.onException(exception);
                }
                break;
            case ACTION_RESULT:
                if (mListener != null) {
                    DiagnoseResult result = JsonUtil.toObject(in, DiagnoseResult.class);
                    mListener.onResult(result);
                }
                break;
            case ACTION_START:
                if (mListener != null) {
                    mListener.onStart();
                }
            default:
                break;
        }
        // Native code receives null for every message, whatever the action.
        return null;
    }

    public void setListener(OnNetworkDiagnoseListener listener) {
        this.mListener = listener;
    }

    public interface OnNetworkDiagnoseListener {

        /**
         * onJniMessage never calls this method; it delivers only the other four events.
         */
        void onError();

        void onException(DiagnoseException exception);

        void onResult(DiagnoseResult result);

        void onStart();

        void onComplete();
    }
}
