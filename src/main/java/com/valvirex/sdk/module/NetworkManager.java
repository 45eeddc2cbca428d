/*
 * Watches Wi-Fi state and connectivity broadcasts and turns them into network-state messages for
 * the event bus. On every relevant broadcast, and once at construction, checkNetworkState reads
 * the active NetworkInfo and hands it to handleNetworkInfo. That method drops a state equal to the
 * last one posted and enqueues the rest as message 1000. lastNetworkState is the only state kept
 * between broadcasts.
 */
package com.valvirex.sdk.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.util.a;
import android.util.b;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;

import unnamed.EventBus;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Consumer;

public class NetworkManager extends BroadcastReceiver {

    private static final String TAG = "NetworkManager";

    private Context context;
    private boolean registered;
    /**
     * The last state posted. It is null until the first check, so the first state is always
     * posted.
     */
    private a lastNetworkState;

    public NetworkManager(Context context) {
        // Registration happens before context is stored, but context must be set before
        // checkNetworkState, which returns early without it.
        register(context);
        this.context = context;
        checkNetworkState();
    }

    private void handleNetworkInfo(NetworkInfo info) {
        // The filter runs after observeOn(Schedulers.single()), so lastNetworkState is read and
        // written on one thread. For example, states A, A, B in a row post A, skip the second A,
        // then post B. If b.a returns null, Observable.just throws, and the catch in
        // checkNetworkState absorbs it.
        Observable.just(b.a(info)).observeOn(Schedulers.single())
                .filter(new Predicate<a>() {
                    @Override
                    public boolean test(@NonNull a networkInfo) throws Exception {
                        boolean equalsLastState =
                                lastNetworkState != null && lastNetworkState.equals(networkInfo);
                        if (!equalsLastState) {
                            lastNetworkState = networkInfo;
                        }
                        return !equalsLastState;
                    }
                })
                .subscribe(
                    new Consumer<a>() {
                        @Override
                        public void accept(a s) throws Exception {
                            sendNetworkState(s);
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            L.i(TAG, "error: " + throwable.getMessage());
                        }
                    });
    }

    public void checkNetworkState() {
        if (context == null) {
            L.e(TAG, "Context is null.");
            return;
        }
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            handleNetworkInfo(info);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "handleNetworkState exception, " + e.getMessage());
        }
    }

    public void register(Context context) {
        // The flag lets unregister act only once per registration, since Android throws
        // IllegalArgumentException when a receiver that is not registered is unregistered.
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // wifi状态变化
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // wifi+数据流量状态变化
        context.registerReceiver(this, filter);
    }

    public void sendNetworkState(a state) {
        L.i(TAG, "sendNetworkState called, state=" + state);

        Message message = Message.obtain();
        message.what = 1000;
        message.obj = state;
        EventBus.getInstance().enqueue(message);
    }

    public void unregister() {
        if(registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override public void onReceive(Context context, Intent intent) {
        L.i(TAG, "onReceive called, context=" + context + ", intent=" + intent);
        // Other actions are ignored. The state is re-read from ConnectivityManager rather than
        // taken from the intent extras.
        if (!(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))) {
            return;
        }
        checkNetworkState();
    }
}
