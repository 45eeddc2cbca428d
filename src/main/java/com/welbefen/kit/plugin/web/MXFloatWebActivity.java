/*
 * Lets a web page shrink into a floating ball and move its task to the background, and removes the
 * page from the web activity stack whenever it is left. The floating button set up in
 * initSmallHeader records the page's task id and app id with MiniProgramsBallHelper, shows the
 * floating view with the app avatar and current URL, then sends the task back. Subclasses supply
 * the task id and app id, and the base returns 0 and null. The stack entry is popped on back key,
 * on exit and again on destroy.
 */
package com.welbefen.kit.plugin.web;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.utils.logutils.MXLog;

public class MXFloatWebActivity extends MXWebActivity {

    /**
     * 从Stack栈中移除当前Activity
     */
    public void clearFloatStack() {
        MXLog.i("mpd", "[MXFloatWebActivity][clearFloatStack](MPD) 从stack栈中移除当前Activity");
        // Uses the same "default_stack_flag_web" flag that the subclasses push with in onStart. It
        // can run more than once for one page, for example on back key and then in onDestroy.
        ActivityManager.getActivityManager().popActivityFromAssignFlagStack(this, "default_stack_flag_web");
    }

    /**
     * activity所在的taskId，由子类具体实现
     */
    public int getActivityTaskId() {
        // The base value of 0 is what gets recorded with the floating helper unless a subclass
        // overrides this.
        return 0;
    }

    /**
     * 当前页面的 app id，在子类中实现
     */
    protected String getCurrentAppId() {
        return null;
    }

    /**
     * 初始化浮窗按钮监听器
     */
    @Override
    protected void initSmallHeader() {
        super.initSmallHeader();
        // The task id and app id are registered before the floating view is shown. The helper's
        // lists therefore already hold this page when the ball appears.
        mSmallProgramHeader.setShowFloating(view -> {
            int activityTaskId = getActivityTaskId();
            MiniProgramsBallHelper.getInstance().addTaskId(activityTaskId);
            MXLog.i("mpd", "[MXFloatWebActivity][initSmallHeader](MPD) 添加taskId到taskIds集合里: " + activityTaskId);

            MiniProgramsBallHelper.getInstance().addFloatList(getCurrentAppId());
            MXLog.i("mpd", "[MXFloatWebActivity][initSmallHeader](MPD) 添加appId到appIds集合里: " + getCurrentAppId());

            String appAvatarUrl = MiniProgramsBallHelper.getInstance().getAppAvatarUrl(this, getCurrentAppId());
            MiniProgramsBallHelper.getInstance().showFloatingView(this, getCurrentAppId(), appAvatarUrl, appView.getUrl());
            MXLog.i("mpd", "[MXFloatWebActivity][initSmallHeader](MPD) ==moveTaskToBack==");
            // With false, moveTaskToBack only moves the task when this activity is the task's
            // root. The activity is not finished, so it can be restored from the ball.
            moveTaskToBack(false);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MiniProgramsBallHelper.getInstance().releaseHolderMap(this);
        clearFloatStack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pops the stack entry first and then lets the inherited handling run, so the back key is
        // not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键时先从栈中移除当前Activity
            MXLog.i("mpd", "[MXFloatWebActivity][onKeyDown](MPD) back");
            clearFloatStack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭activity
     */
    @Override
    protected void smallHeaderExit() {
        MXLog.i("mpd", "[MXFloatWebActivity][smallHeaderExit](MPD) ===退出应用===");
        clearFloatStack();

        MXLog.i("mpd", "[MXFloatWebActivity][smallHeaderExit](MPD) finishAndRemoveTask");
        // finishAndRemoveTask needs API 21 (LOLLIPOP), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
    }
}
