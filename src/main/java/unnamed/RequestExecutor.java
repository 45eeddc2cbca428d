/*
 * Holds a ResponseCallback whose view callback and context execute reads before each request. A
 * request shows progress, runs request on the io scheduler, then deliver dismisses progress and
 * sends the result to failure or success on the chosen scheduler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.logutils.MXLog;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs one request off the main thread through HttpRequestClient.request and hands the outcome
 * to the ResponseCallback on the request's scheduler (the main thread unless set otherwise): an
 * MXError goes to failure, anything else to success. An exception becomes an MXError through
 * ErrorHandler, and a null reply the unknown error -1000.
 */
public class RequestExecutor {

    private final ResponseCallback callback;

    public RequestExecutor(ResponseCallback callback) {
        this.callback = callback;
    }

    /** Hands the outcome straight to the view's callback. */
    public RequestExecutor(final ServiceCallback viewCallBack) {
        this(new ResponseCallback() {
            @Override
            public void success(Object object) {
                if (viewCallBack != null) {
                    viewCallBack.success(object);
                }
            }

            @Override
            public void failure(MXError error) {
                if (viewCallBack != null) {
                    viewCallBack.failure(error);
                }
            }
        });
        callback.setViewCallBack(viewCallBack);
    }

    public void execute(final RequestConfig config) {
        final ServiceCallback viewCallBack = callback != null ? callback.mCallBack : null;
        // Falls back to the application context when there is no callback or it carries no
        // context.
        final Context context = callback != null && callback.mContext != null ? callback.mContext : MXKit.getAppContext();
        if (viewCallBack != null) {
            // Posted through the main looper, so even a call made on the main thread shows
            // progress on a later pass of the loop, not before execute returns.
            new Handler(Looper.getMainLooper()).post(viewCallBack::showProgress);
        }
        Scheduler scheduler = config.getScheduler() != null ? config.getScheduler() : AndroidSchedulers.mainThread();
        // Any error that reaches this subscriber, such as one thrown while delivering, is only
        // logged under mx_app_warning, and neither callback is called for it.
        Observable.fromCallable(() -> request(context, config))
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(result -> deliver(viewCallBack, result),
                        e -> MXLog.e("mx_app_warning", e));
    }

    static Object request(Context context, RequestConfig config) {
        Object result;
        try {
            result = new HttpRequestClient().request(context, config);
        } catch (Exception e) {
            result = ErrorHandler.handleException(context, config, e);
        }
        // Covers both a null reply from the client and a null from ErrorHandler, so deliver always
        // gets a non-null result; the error keeps the request's silent flag.
        if (result == null) {
            MXError error = new MXError();
            error.setErrorCode(MXError.MX_ERROR_CODE_UNKNOWN_EXCEPTION);
            error.setSilent(config.isSilent());
            result = error;
        }
        return result;
    }

    /**
     * Progress is dismissed before the outcome is dispatched, so callbacks run with the progress
     * already hidden.
     */
    private void deliver(ServiceCallback viewCallBack, Object result) {
        if (viewCallBack != null) {
            viewCallBack.dismissProgress();
        }
        if (callback == null) {
            return;
        }
        if (result instanceof MXError) {
            callback.failure((MXError) result);
        } else {
            callback.success(result);
        }
    }
}
