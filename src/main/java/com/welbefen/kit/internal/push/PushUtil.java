/*
 * Static helpers that ask ActivityManager about this app's running processes and services. Process
 * checks look up the current process name by pid and test its form. Service checks scan every
 * running service and match both the package name and the class name. A missing context, or a null
 * list from the system, is treated as not running and gives -1, 0, false or null.
 */
package com.welbefen.kit.internal.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class PushUtil {
  /**
   * 根据进程id找进程名
   */
  public static String getProcessNameByPid(Context context, int pid) {
    // Returns the name of the first running process with this pid, or null when the system gives
    // no list or no entry matches.
    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
    if(processes == null) {
      return null;
    }
    for(ActivityManager.RunningAppProcessInfo processInfo : processes) {
      if(processInfo.pid == pid) {
        return processInfo.processName;
      }
    }
    return null;
  }

  /**
   * 服务运行的pid
   */
  public static int getServicePid(Context context, Class serviceClass) {
    // Returns the pid of the first running instance of serviceClass in this package, or -1 when
    // the context is null, the list is empty or nothing matches.
    if(context == null) {
      return -1;
    }
    Context appContext = context.getApplicationContext();
    ActivityManager am = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
    if(am != null) {
      List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);//Integer.MAX_VALUE-->获取任意数目的正在运行的服务
      if(runningServiceInfos != null && !runningServiceInfos.isEmpty()) {
        for(ActivityManager.RunningServiceInfo info : runningServiceInfos) {//循环匹配服务的名字

          ComponentName cname = info.service;
          if(cname != null && cname.getPackageName().equals(context.getPackageName()) && serviceClass.getName().equals(cname.getClassName())) {//绝对匹配，从包名到类名严格匹配
            return info.pid;

          }

        }
      }
    }
    return -1;
  }

  /**
   * Counts running service entries whose class and package both match; isDuplicatePushServiceExist
   * treats a count above 1 as a duplicate. A null context gives 0.
   */
  public static int getServiceRunningCount(Context context, Class<?> serviceClass) {
    if(context == null) {
      return 0;
    }
    Context appContext = context.getApplicationContext();
    int counter = 0;
    ActivityManager am = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
    if(am != null) {
      List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);//Integer.MAX_VALUE-->获取任意数目的正在运行的服务
      if(runningServiceInfos != null && !runningServiceInfos.isEmpty()) {
        for(ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {//循环匹配服务的名字
          //根据service名找
          if(serviceClass.getName().equals(runningServiceInfo.service.getClassName()) && appContext.getPackageName().equals(runningServiceInfo.service.getPackageName())) {//绝对匹配，从包名到类名严格匹配
            counter++;

          }
        }
      }
    }
    return counter;
  }

  public static boolean isDuplicatePushServiceExist(Context context, Class<?> serviceClass) {
    int runningNumber = getServiceRunningCount(context, serviceClass);
    MXLog.log( "mxpush", "[PushUtil] [isDuplicatePushServiceExist] getServiceRunningNumber {} ", runningNumber );
    return runningNumber > 1;
  }

  /**
   * 判断是否为主进程
   */
  public static boolean isMainProcess(Context context) {
    // Android names a component's private process as the package name plus a colon suffix, so a
    // name without a colon is taken as the main process. An unknown name returns false.
    String processName = getProcessNameByPid(context, android.os.Process.myPid());
    MXLog.e( "mxpush", "PushUtil[isPushProcess]" + "processName:" + processName);
    if (!TextUtils.isEmpty(processName)) {
      return !processName.contains(":");
    }
    return false;
  }

  /**
   * 判断是否为推送进程
   */
  public static boolean isPushProcess(Context context) {
    String processName = getProcessNameByPid(context, android.os.Process.myPid());
    MXLog.e( "mxpush", "PushUtil[isPushProcess]" + "processName:" + processName);
    // Matches only a process name ending in :push; an unknown name gives false.
    if (processName != null && processName.endsWith(":push")) {
      return true;
    }
    return false;
  }

  /**
   * 服务是否启动了
   */
  public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
    // Uses the same package and class match as getServicePid, but only reports whether a match
    // exists; a null context gives false.
    if(context == null) {
      return false;
    }
    Context appContext = context.getApplicationContext();

    ActivityManager am = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
    if(am != null) {
      List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);//Integer.MAX_VALUE-->获取任意数目的正在运行的服务
      if(runningServiceInfos != null && !runningServiceInfos.isEmpty()) {
        for(ActivityManager.RunningServiceInfo info : runningServiceInfos) {//循环匹配服务的名字

          ComponentName cname = info.service;
          if(cname != null && cname.getPackageName().equals(context.getPackageName()) && serviceClass.getName().equals(cname.getClassName())) {//绝对匹配，从包名到类名严格匹配
            return true;

          }

        }
      }
    }
    return false;
  }

  /**
   * 判断进程是否存在
   */
  public static boolean isProcessRunning(Context context, String processName) {
    // Compares each running process name for exact equality, so a sub-process must be given by its
    // full name, including the colon suffix.
    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
    for(ActivityManager.RunningAppProcessInfo info : lists) {

      if(info.processName.equals(processName)) {
        return true;
      }
    }

    return false;
  }
}
