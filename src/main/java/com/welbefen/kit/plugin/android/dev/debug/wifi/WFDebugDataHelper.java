package com.welbefen.kit.plugin.android.dev.debug.wifi;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The Wi-Fi debugger's messages, JSON with a "command":
 * <ul>
 * <li>1, PC to phone: sync an app, {"command":1,"package_id":..,"files":[{"path":..,"content":base64}]};
 * the files (plugin.properties, www/...) are written under the debug folder and the app is then
 * started (WFSyncListener.onSyncComplete);</li>
 * <li>3, phone to PC: a line of the app's log, {"command":3,"message":..};</li>
 * <li>4, phone to PC: heartbeat.</li>
 * </ul>
 */
public class WFDebugDataHelper {

    public static final int COMMAND_SYNC = 1;
    public static final int COMMAND_LOG = 3;

    private static final WFDebugDataHelper instance = new WFDebugDataHelper();

    public static WFDebugDataHelper getInstance() {
        return instance;
    }

    /** A log line of the debugged page, sent back to the PC. */
    public void handleBackMessage(Context context, String message) {
        WFSyncListener listener = WFSyncManager.getInstance().getWfSyncListener();
        if (listener != null && message != null) {
            JSONObject json = new JSONObject();
            json.put("command", COMMAND_LOG);
            json.put("message", message);
            listener.sendLog(json.toJSONString());
        }
    }

    /** A message from the PC. */
    public void handleMessage(String message) {
        WFSyncListener listener = WFSyncManager.getInstance().getWfSyncListener();
        if (listener == null) {
            return;
        }
        JSONObject json;
        try {
            json = JSON.parseObject(message);
        } catch (Exception e) {
            MXLog.e("app3c", e);
            return;
        }
        if (json == null || json.getIntValue("command") != COMMAND_SYNC) {
            return;
        }
        String packageId = json.getString("package_id");
        JSONArray files = json.getJSONArray("files");
        listener.startSync(COMMAND_SYNC);
        try {
            File appDir = new File(AppcenterUtils.getWebAppDebugRoot(), packageId).getCanonicalFile();
            File debugRoot = new File(AppcenterUtils.getWebAppDebugRoot(), ".").getCanonicalFile();
            if (!appDir.getPath().startsWith(debugRoot.getPath() + File.separator)) {
                throw new IOException("outside the debug folder: " + packageId);
            }
            int count = files == null ? 0 : files.size();
            for (int i = 0; i < count; i++) {
                JSONObject file = files.getJSONObject(i);
                File target = new File(appDir, file.getString("path")).getCanonicalFile();
                if (!target.getPath().startsWith(appDir.getPath() + File.separator)) {
                    throw new IOException("outside the app folder: " + file.getString("path"));
                }
                target.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(target);
                try {
                    out.write(Base64.decode(file.getString("content"), Base64.DEFAULT));
                } finally {
                    out.close();
                }
                listener.onProgress((i + 1) * 100 / count, file.getString("path"));
            }
        } catch (Exception e) {
            MXLog.e("app3c", e);
            listener.onSyncError();
            return;
        }
        listener.onSyncComplete(packageId);
    }
}
