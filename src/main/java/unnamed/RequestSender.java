/*
 * Runs one RequestExecutor request on an RxJava io thread and delivers its result to the given
 * consumer; each call to send starts its own independent request.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.utils.logutils.MXLog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs one request in the background and hands the outcome (the parsed reply, or an MXError) to
 * the consumer on the request's scheduler.
 */
public class RequestSender {

    public void send(final Context context, final RequestConfig config, Consumer<Object> consumer) {
        // The result arrives on the config's scheduler, or on io when that is null. Any error is
        // only logged, including a null result, which RxJava 2 rejects, so the consumer is never
        // called for it.
        Observable.fromCallable(() -> RequestExecutor.request(context, config))
                .subscribeOn(Schedulers.io())
                .observeOn(config.getScheduler() != null ? config.getScheduler() : Schedulers.io())
                .subscribe(consumer, e -> MXLog.e("mx_app_warning", e));
    }
}
