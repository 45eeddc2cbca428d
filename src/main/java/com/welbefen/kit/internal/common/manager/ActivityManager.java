/*
 * Keeps named stacks of activities keyed by a flag string inside a lazily created singleton, so
 * groups of screens can be finished together. Pushing appends to the stack for a flag and creates
 * that stack on first use. The web stack is the exception: it moves an activity that is already
 * present to the top. Popping finishes the activity and removes it. The pop-all methods keep
 * reading the top and popping it until the read gives null. Only singleton creation is
 * synchronized; the map and the stacks are not.
 */
package com.welbefen.kit.internal.common.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class ActivityManager {

    private static ActivityManager instance = null;
    private static final String DEFAULT_STACK_FLAG = "DEFAULT_STACK_FLAG";
    public static final String DEFAULT_STACK_FLAG_WEB = "default_stack_flag_web";
    public static final String DEFAULT_STACK_FLAG_MAIL_SHARE = "DEFAULT_STACK_FLAG_MAIL_SHARE";

    private static Stack<Activity> activityStack = new Stack<>();

    /**
     * Each flag maps to its own stack, and the last element of a stack is its current activity.
     * Stacks are never taken out of the map, so a stack that has been emptied stays as an empty
     * entry.
     */
    private Map<String, Stack<Activity>> mStackMap;

    private ActivityManager() {
        mStackMap = new HashMap<String, Stack<Activity>>();
    }

    /**
     * The lock is taken only while instance is still null, so later calls return without
     * synchronizing.
     */
    public static ActivityManager getActivityManager() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    @Nullable
    public Activity getCurrentActivityFromAssignFlagStack(String flag) {
        // An unknown flag and an empty stack both give null, and the pop-all loops treat null as
        // their stop signal.
        Stack<Activity> mStack = mStackMap.get(flag);
        if(mStack != null && !mStack.isEmpty()){
            return mStackMap.get(flag).lastElement();
        }
        return null;
    }

    public Activity getCurrentActivityFromDefaultStack() {
        return getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG);
    }

    public boolean isActivityExist(Context context, Intent intent) {
        boolean flag = false;
        // Resolves the intent to a component, then scans up to 50 running tasks for one whose base
        // activity equals it. Only a task's base is compared, so an activity higher up in a task
        // does not count. If nothing resolves, the result is false.
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());// 获取intent对应的要启动的组件
        if (cmpName != null) { // 说明系统中存在这个activity
            android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<android.app.ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(50); // 获取最多50个正在运行的任务
                for (android.app.ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Finishes the activity unless it is already destroyed, then removes it from the flag's stack.
     * Returns true only if the activity was found there. A null activity or an unknown flag gives
     * false. The remaining stack is logged by class name.
     */
    public boolean popActivityFromAssignFlagStack(Activity activity, String flag) {
        boolean remove = false;
        if (activity != null) {
            if (!activity.isDestroyed()) {
                activity.finish();
            }
            Stack<Activity> stack = null;
            stack = mStackMap.get(flag);
            if (stack != null) {
                remove = stack.remove(activity);
            }

            if (stack != null) {
                StringBuilder sb = new StringBuilder();
                for (Activity a : stack) {
                    sb.append(a.getClass().getSimpleName()).append(",");
                }
                MXLog.i("mpd", "[ActivityManager][popActivityFromAssignFlagStack](MPD) 剩余当前栈中内容：" + sb.toString());
            }
        }
        return remove;
    }

    public void popActivityStack(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    public void popAllActivity() {
        Set<String> flagSet = mStackMap.keySet();

        for (String flag : flagSet) {
            popAllActivityFromAssignFlagStack(flag);
        }
    }

    /**
     * Each pass pops the current top, so the loop ends once the stack is empty or missing.
     */
    public void popAllActivityFromAssignFlagStack(String flag) {
        Activity activity = null;
        for (; ; ) {
            activity = getCurrentActivityFromAssignFlagStack(flag);
            if (activity != null) {
                popActivityFromAssignFlagStack(activity,flag);
            } else {
               break;
            }
        }
    }

    public void popAllActivityFromDefaultStack(){
        popAllActivityFromAssignFlagStack(DEFAULT_STACK_FLAG);
    }


    /**
     * 默认栈非空且web栈为空时：权限配置不为"0"则退出默认栈中的Activity，否则将权限配置写为"1"
     */
    public void popAllActivityFromStack() {
        if (getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG) == null) return;

        if (getCurrentActivityFromAssignFlagStack(ActivityManager.DEFAULT_STACK_FLAG_WEB) != null)
            return;

        // The top default-stack activity serves both as the MXAPI context and as the argument for
        // reading MX_GET_PERMISSION. Any value other than "0", including null, finishes the whole
        // default stack.
        if (!TextUtils.equals("0", MXAPI.getInstance(getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG)).getValue(getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG), MXSharePreferenceEngine.MX_GET_PERMISSION))) {
            Activity currentActivity = null;
            while (true) {
                currentActivity = getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG);
                if (currentActivity == null)
                    break;
                popActivityFromAssignFlagStack(currentActivity, DEFAULT_STACK_FLAG);
            }
        } else {
            // In this branch no activity is finished; only the stored value changes.
            MXAPI.getInstance(getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG)).saveKeyValue(getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG), MXSharePreferenceEngine.MX_GET_PERMISSION, "1");
        }
    }

    /**
     * 默认将Activity放入默认栈中
     */
    public void pushActivity2Stack(Activity activity) {
        pushActivity2AssignFlagStack(activity, DEFAULT_STACK_FLAG);
    }

    public void pushActivity2AssignFlagStack(Activity activity, String flag) {
        // The stack for a flag is created on its first push.
        Stack<Activity> stack = mStackMap.get(flag);
        if (stack == null) {
            stack = new Stack<>();
            mStackMap.put(flag, stack);
        }

        //web栈栈顶情况单独处理
        if (DEFAULT_STACK_FLAG_WEB.equals(flag)) {
            if (stack.contains(activity)) {
                stack.remove(activity);
                stack.add(activity);
            } else {
                stack.add(activity);
            }
        } else {
            stack.add(activity);
        }

        if (stack != null) {
            StringBuilder sb = new StringBuilder();
            for (Activity a : stack) {
                sb.append(a.getClass().getSimpleName()).append(",");
            }
            MXLog.i("mpd", "[ActivityManager][pushActivity2AssignFlagStack](MPD) 当前栈中内容：" + sb.toString());
        }
    }
}
