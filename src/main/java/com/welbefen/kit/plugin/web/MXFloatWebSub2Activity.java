/*
 * Floating web page bound to slot 2 of MiniProgramsBallHelper, following the same flow as the
 * other slots. onCreate resolves the app id through the web manager using this instance's
 * hashCode, records the task id and registers slot-2 listeners. A ball click removes the page from
 * the helper's lists, closes the floating view and reopens the app, and a release request runs
 * smallHeaderExit. Lifecycle callbacks maintain the web stack and usage events, and destruction
 * clears the floating cache when nothing remains floated.
 */
package com.welbefen.kit.plugin.web;

import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.utils.logutils.MXLog;

public class MXFloatWebSub2Activity extends MXFloatWebActivity {

    /**
     * Assigned in onCreate. Until then it is null, so any use before creation sees null.
     */
    private String currentAppId;
    /**
     * Holds the task id read in onCreate. getActivityTaskId returns it so add and remove in the
     * helper use the same value.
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
        // The key passed to the web manager is String.valueOf(hashCode()) of this activity.
        currentAppId = webManager.getCurrentAppId(String.valueOf(hashCode()));
        taskId = this.getTaskId();
        webManager.setGlobalTaskId(taskId);
        // Registered under index 2, and the inner class refers to the activity as
        // MXFloatWebSub2Activity.this. The page is restored by removing the app id and task id,
        // closing the floating view and starting the web manager's intent.
        MiniProgramsBallHelper.getInstance().addFloatClickLister(2, new MiniProgramsBallHelper.FloatClickListener() {
            @Override
            public void floatClick(int type, String appId) {
                MXLog.i("mpd", "[MXFloatWebSub2Activity][floatClick](MPD) 恢复页面: " + appId);
                MiniProgramsBallHelper.getInstance().removeFloatList(appId);

                int activityTaskId = getActivityTaskId();
                MXLog.i("mpd", "[MXFloatWebSub2Activity][floatClick](MPD) 从appIds集合中移除");
                // Removes the task id that onCreate stored.
                MiniProgramsBallHelper.getInstance().removeTaskId(activityTaskId);
                MXLog.i("mpd", "[MXFloatWebSub2Activity][floatClick](MPD) 从taskIds集合中移除");
                MiniProgramsBallHelper.getInstance().closeFloatingView(MXFloatWebSub2Activity.this);
                // The restore intent uses the clicked app id and type, with true as the last
                // argument, as built by the engine's web manager.
                Intent intent = MXUIEngine.getInstance().getWebManager().getIntent(MXFloatWebSub2Activity.this, appId, type, true);
                startActivity(intent);
            }
        });
        // A release for slot 2 triggers smallHeaderExit on this instance.
        MiniProgramsBallHelper.getInstance().addReleaseActivityListener(2, (v) -> smallHeaderExit());

        MXLog.i("mpd", "[MXFloatWebSub2Activity][onCreate](MPD) appId绑定序号：" + currentAppId + " ---- 2");
        // Associates this app id with order 2 in the helper.
        MiniProgramsBallHelper.getInstance().putFloatOrder(currentAppId, 2);

        MXLog.i("mpd", "[MXFloatWebSub2Activity][onCreate](MPD) 序号锁定位置：" + 2 + " ---- true");
    }

    @Override
    protected void onResume() {
        // The start event is recorded before the inherited onResume.
        EventRecordHelper.getInstance().addMiniAppStartEventWithAppId(this, currentAppId);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MXLog.i("mpd", "[MXFloatWebActivity][onStart] push to stack!");
        // Pushes this page with the same "default_stack_flag_web" flag that the base class pops on
        // back key, exit and destroy.
        ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this, "default_stack_flag_web");
    }

    @Override
    protected void onStop() {
        // The used event is recorded before the inherited onStop.
        EventRecordHelper.getInstance().addMiniAppUsedEvent(this, currentAppId);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MXLog.i("mpd", "[MXFloatWebSub2Activity][onDestroy] reset holderMap");
        // Checked after super.onDestroy has released the holder map. The cache is cleared only
        // when no floating entries are left.
        if (MiniProgramsBallHelper.getInstance().getFloatListSize() == 0) {
            MiniProgramsBallHelper.getInstance().clearFloatCache();
        }
    }
}
