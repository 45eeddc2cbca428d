/*
 * Same floating web page as slot 0, but bound to slot 1 of MiniProgramsBallHelper. onCreate reads
 * the app id keyed by this instance's hashCode, stores the task id and registers slot-1 click and
 * release listeners. A click on the ball removes the page from the helper's lists and reopens it,
 * and a release exits through smallHeaderExit. Lifecycle hooks push the page onto the web stack,
 * record usage events and clear the floating cache when no floating entries are left after
 * destruction.
 */
package com.welbefen.kit.plugin.web;

import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.utils.logutils.MXLog;

public class MXFloatWebSub1Activity extends MXFloatWebActivity {

    /**
     * Null until onCreate assigns it. After that it is returned by getCurrentAppId and used for
     * events and the slot order.
     */
    private String currentAppId;
    /**
     * Read from getTaskId in onCreate and reused unchanged for the page's lifetime.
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
        // webManager is the inherited web manager. The lookup key is this object's hashCode
        // rendered as text.
        currentAppId = webManager.getCurrentAppId(String.valueOf(hashCode()));
        taskId = this.getTaskId();
        // The web manager is told this task id as the global one every time a slot-1 page is
        // created.
        webManager.setGlobalTaskId(taskId);
        // An anonymous listener, so the outer activity is reached through
        // MXFloatWebSub1Activity.this. Registering it under index 1 ties clicks on this slot to
        // this instance.
        MiniProgramsBallHelper.getInstance().addFloatClickLister(1, new MiniProgramsBallHelper.FloatClickListener() {
            @Override
            public void floatClick(int type, String appId) {
                MXLog.i("mpd", "[MXFloatWebSub1Activity][floatClick](MPD) 恢复页面: " + appId);
                MiniProgramsBallHelper.getInstance().removeFloatList(appId);

                // The stored task id is used here, so the id removed matches the one added when
                // the page was floated.
                int activityTaskId = getActivityTaskId();
                MXLog.i("mpd", "[MXFloatWebSub1Activity][floatClick](MPD) 从appIds集合中移除");
                MiniProgramsBallHelper.getInstance().removeTaskId(activityTaskId);
                MXLog.i("mpd", "[MXFloatWebSub1Activity][floatClick](MPD) 从taskIds集合中移除");

                // The floating view is closed before the restore intent is started.
                MiniProgramsBallHelper.getInstance().closeFloatingView(MXFloatWebSub1Activity.this);

                Intent intent = MXUIEngine.getInstance().getWebManager().getIntent(MXFloatWebSub1Activity.this, appId, type, true);
                startActivity(intent);
            }
        });
        // Release requests for slot 1 run smallHeaderExit, which pops the stack entry and calls
        // finishAndRemoveTask on API 21 and above.
        MiniProgramsBallHelper.getInstance().addReleaseActivityListener(1, (v) -> smallHeaderExit());

        MXLog.i("mpd", "[MXFloatWebSub1Activity][onCreate](MPD) appId绑定序号：" + currentAppId + " ---- 1");
        // Records order 1 for this app id.
        MiniProgramsBallHelper.getInstance().putFloatOrder(currentAppId, 1);
    }

    @Override
    protected void onResume() {
        EventRecordHelper.getInstance().addMiniAppStartEventWithAppId(this, currentAppId);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MXLog.i("mpd", "[MXFloatWebSub1Activity][onStart] push to stack!");
        // Pushed on every onStart. The inherited clearFloatStack pops it with the same flag.
        ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this, "default_stack_flag_web");
    }

    @Override
    protected void onStop() {
        // The used event is recorded before super.onStop.
        EventRecordHelper.getInstance().addMiniAppUsedEvent(this, currentAppId);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MXLog.i("mpd", "[MXFloatWebSub1Activity][onDestroy] reset holderMap");
        // The floating cache is cleared only when the helper's float list size is 0.
        if (MiniProgramsBallHelper.getInstance().getFloatListSize() == 0) {
            MiniProgramsBallHelper.getInstance().clearFloatCache();
        }
    }
}
