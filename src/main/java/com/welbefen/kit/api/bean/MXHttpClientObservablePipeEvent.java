/*
 * Pipe event that defers subscribing to an RxJava Observable until execute runs, then delivers
 * results on the scheduler taken from the RequestConfig. Each constructor sets only one handler, a
 * Consumer or an Observer, and leaves the other null.
 */
package com.welbefen.kit.api.bean;

import android.content.Context;

import com.welbefen.kit.internal.core.RequestConfig;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

public class MXHttpClientObservablePipeEvent extends MXBasePipeEvent {

    private Context context;

    private RequestConfig requestParams;

    private Observable<Object> httpClientObservable;

    private Consumer<Object> consumer;

    private Observer<Object> observer;

    public MXHttpClientObservablePipeEvent(Context context, RequestConfig requestParams, Observable<Object> httpClientObservable, Consumer<Object> consumer) {
        this.context = context;
        this.requestParams = requestParams;
        this.httpClientObservable = httpClientObservable;
        this.consumer = consumer;
    }

    public MXHttpClientObservablePipeEvent(Context context, RequestConfig requestParams, Observable<Object> httpClientObservable, Observer<Object> observer) {
        this.context = context;
        this.requestParams = requestParams;
        this.httpClientObservable = httpClientObservable;
        this.observer = observer;
    }

    // Request errors without a caller-supplied handler are consumed here.
    private static Consumer<Throwable> ignoreError() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
            }
        };
    }

    @Override
    public void execute() {
        if (httpClientObservable != null) {
            // observeOn moves only downstream delivery onto this scheduler; the wrapped observable
            // is stored back in the field before subscribing.
            Scheduler scheduler = requestParams.getScheduler();
            httpClientObservable = httpClientObservable.observeOn(scheduler);
            // A Consumer takes precedence over an Observer. RxJava 2 routes an error with no
            // onError handler to RxJavaPlugins as OnErrorNotImplementedException, so the no-op
            // error handler is attached here, while an Observer receives errors through its own
            // onError.
            if (consumer != null) {
                httpClientObservable.subscribe(consumer, ignoreError());
            } else {
                if(null != observer){
                    httpClientObservable.subscribe(observer);
                }else {
                    // With no handler at all, it still subscribes with empty callbacks, so the
                    // source runs while its results and errors are dropped.
                    httpClientObservable.subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                        }
                    }, ignoreError());
                }
            }

        }
    }
}
