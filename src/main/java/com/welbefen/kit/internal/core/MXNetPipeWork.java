package com.welbefen.kit.internal.core;

import com.welbefen.kit.api.bean.MXBasePipeEvent;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the kit's pipe events one after another, in the order they were added, on one background
 * thread.
 */
public class MXNetPipeWork {

    private static final MXNetPipeWork INSTANCE = new MXNetPipeWork();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MXNetPipeWork() {
    }

    public static MXNetPipeWork getInstance() {
        return INSTANCE;
    }

    public void addEvent(final MXBasePipeEvent event) {
        if (event == null) {
            return;
        }
        executor.execute(() -> {
            MXLog.log("mxpipe", "[MXNetPipeWork] run {}", event.getEventKey());
            try {
                event.execute();
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        });
    }
}
