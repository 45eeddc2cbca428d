/*
 * Builds its layout in code: a state line, a stop button and a scrolling log. On create it
 * registers itself as the status listener, checks the ip and port extras, writes them into the
 * shared Constant fields and starts the service. State callbacks are posted to the UI thread, so
 * they may arrive from any thread. On destroy it clears the shown flag and its listener slot.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;

/**
 * Connects to the developer's PC at the ip and port it was opened with (native://mxDevApp),
 * starts the debug service and shows the connection state and the log until it is closed.
 */
public class WifiDebugActivity extends BaseActivity implements WFStatusInfoListener {

    private TextView stateView;
    private TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        stateView = new TextView(this);
        Button stopButton = new Button(this);
        // Stopping the service before finishing ends the connection rather than just hiding this
        // screen.
        stopButton.setText("断开连接");
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebSocketService.stopWebSocketService(WifiDebugActivity.this);
                finish();
            }
        });
        ScrollView scrollView = new ScrollView(this);
        logView = new TextView(this);
        scrollView.addView(logView);
        layout.addView(stateView);
        layout.addView(stopButton);
        layout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        String ip = getIntent().getStringExtra("ip");
        String port = getIntent().getStringExtra("port");
        // It registers before the check, so even with a bad address this screen stays the status
        // listener until it is destroyed.
        WFSyncManager.getInstance().setWfStatusInfoListener(this);
        // The port must be all digits, so an empty, missing or signed value shows a message and
        // starts nothing.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port) || !TextUtils.isDigitsOnly(port)) {
            stateView.setText("缺少调试地址");
            return;
        }
        // These are shared static fields, set before the service is started so they hold this
        // address when it starts.
        Constant.SERVER_HOST = ip;
        Constant.SERVER_PORT = Integer.parseInt(port);
        stateView.setText("正在连接 " + ip + ":" + port);
        WebSocketService.wifiActivityShow = true;
        WebSocketService.startWebSocketService(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebSocketService.wifiActivityShow = false;
        // The slot is cleared only if it still points here, so a newer screen that registered in
        // the meantime keeps its place.
        if (WFSyncManager.getInstance().getWfStatusInfoListener() == this) {
            WFSyncManager.getInstance().setWfStatusInfoListener(null);
        }
    }

    @Override
    public void connected() {
        showState("已连接 " + Constant.SERVER_HOST + ":" + Constant.SERVER_PORT);
    }

    @Override
    public void disconnect() {
        showState("已断开");
    }

    @Override
    public void reconnect() {
        showState("正在重新连接");
    }

    @Override
    public void printLog(final String log) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each line is appended with a newline, and the log only grows while the screen is
                // open.
                logView.append(log + "\n");
            }
        });
    }

    private void showState(final String state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateView.setText(state);
            }
        });
    }
}
