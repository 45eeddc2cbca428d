/*
 * Floating web page bound to slot 0 of MiniProgramsBallHelper. On create it looks up its app id,
 * keeps its task id and registers slot-0 listeners. A ball click restores the page, and a release
 * request runs smallHeaderExit. It pushes itself onto the web stack in onStart and records
 * mini-app start and used events in onResume and onStop. After destruction it clears the floating
 * cache once no floating entries remain.
 */
package com.welbefen.kit.plugin.web;

import android.os.Bundle;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.utils.logutils.MXLog;

public class MXFloatWebSub0Activity extends MXFloatWebActivity {

    /**
     * Filled in onCreate and null before that. Start and used events and the slot order all use
     * this value.
     */
    private String currentAppId;
    /**
     * Captured once in onCreate, so a later floatClick removes the same id that was added when the
     * page was floated.
     */
    private int taskId;

    /**
     * 返回activity所在的taskId
     */
    @Override
    public int getActivityTaskId() {
        return taskId;
    }

    /**
     * 当前页面的app id
     */
    @Override
    protected String getCurrentAppId() {
        return currentAppId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is looked up by this instance's hashCode as a string. It therefore depends on
        // the web manager holding an entry under that key for this instance.
        currentAppId = webManager.getCurrentAppId(String.valueOf(hashCode()));
        taskId = this.getTaskId();
        webManager.setGlobalTaskId(taskId);

        // The lambda captures this activity, so a click on slot 0 acts on this instance. It
        // removes the app id and task id from the helper, closes the floating view and relaunches
        // the page.
        MiniProgramsBallHelper.getInstance().addFloatClickLister(0, (type, appId) -> {
            MXLog.i("mpd", "[MXFloatWebSub0Activity][floatClick](MPD) 恢复页面: " + appId);
            MiniProgramsBallHelper.getInstance().removeFloatList(appId);
            MXLog.i("mpd", "[MXFloatWebSub0Activity][floatClick](MPD) 从appIds集合中移除");

            int activityTaskId = getActivityTaskId();
            MiniProgramsBallHelper.getInstance().removeTaskId(activityTaskId);
            MXLog.i("mpd", "[MXFloatWebSub0Activity][floatClick](MPD) 从taskIds集合中移除");

            MiniProgramsBallHelper.getInstance().closeFloatingView(this);
            // The intent comes from the engine's web manager for the clicked app id and type, with
            // true as the last argument.
            startActivity(MXUIEngine.getInstance().getWebManager().getIntent(this, appId, type, true));
        });
        // A release request for slot 0 goes through smallHeaderExit, which pops the stack entry
        // and ends the task.
        MiniProgramsBallHelper.getInstance().addReleaseActivityListener(0, (v) -> smallHeaderExit());

        MXLog.i("mpd", "[MXFloatWebSub0Activity][onCreate](MPD) appId绑定序号：" + currentAppId + " ---- 0");
        // Binds this app id to order 0 so the helper can match the app to this slot.
        MiniProgramsBallHelper.getInstance().putFloatOrder(currentAppId, 0);
    }

    @Override
    protected void onResume() {
        // The start event is recorded before super.onResume runs.
        EventRecordHelper.getInstance().addMiniAppStartEventWithAppId(this, currentAppId);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MXLog.i("mpd", "[MXFloatWebSub0Activity][onStart](MPD) 添加到stack栈中");
        ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this, "default_stack_flag_web");
    }

    @Override
    protected void onStop() {
        EventRecordHelper.getInstance().addMiniAppUsedEvent(this, currentAppId);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MXLog.i("mpd", "[MXFloatWebSub0Activity][onDestroy] reset holderMap");
        // Runs after super.onDestroy, which has already released the holder map and popped the
        // stack. The cache is cleared only when the float list is empty.
        if (MiniProgramsBallHelper.getInstance().getFloatListSize() == 0) {
            MiniProgramsBallHelper.getInstance().clearFloatCache();
        }
    }
}
