package com.welbefen.kit.api.bean;

import android.content.Context;

import com.welbefen.kit.internal.core.RequestConfig;

import io.reactivex.g0;
import io.reactivex.h0;
import io.reactivex.z;

import unnamed.ResultConsumer;

public class MXHttpClientObservablePipeEvent extends MXBasePipeEvent {

    private Context context;

    private RequestConfig requestParams;

    private z<Object> httpClientObservable;

    private ResultConsumer<Object> consumer;

    private g0<Object> observer;

    public MXHttpClientObservablePipeEvent(Context context, RequestConfig requestParams, z<Object> httpClientObservable, ResultConsumer<Object> consumer) {
        this.context = context;
        this.requestParams = requestParams;
        this.httpClientObservable = httpClientObservable;
        this.consumer = consumer;
    }

    public MXHttpClientObservablePipeEvent(Context context, RequestConfig requestParams, z<Object> httpClientObservable, g0<Object> observer) {
        this.context = context;
        this.requestParams = requestParams;
        this.httpClientObservable = httpClientObservable;
        this.observer = observer;
    }

    @Override
    public void execute() {
        // A null observable makes execute() do nothing.
        if (httpClientObservable != null) {
            // requestParams must be non-null whenever an observable is given, or this throws
            // NullPointerException.
            h0 scheduler = requestParams.getScheduler();
            // The field itself is replaced, so calling execute() again applies this step on top of
            // the previous result.
            httpClientObservable = httpClientObservable.U3(scheduler);
            // The consumer takes precedence over the observer. Each constructor sets only one of
            // them and leaves the other null.
            if (consumer != null) {
                httpClientObservable.x5(consumer);
            } else {
                if(null != observer){
                    httpClientObservable.subscribe(observer);
                }else {
                    httpClientObservable.w5();
                }
            }

        }
    }
}
