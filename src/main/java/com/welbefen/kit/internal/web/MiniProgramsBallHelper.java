/*
 * Keeps the process-wide state behind the floating mini-program balls: which app ids have a ball,
 * the slot index each id was given, the view drawn for each id, a list of task ids, and per-slot
 * click and release listeners. MiniProgramsBallView stores itself here when built, and
 * MiniProgramsBallWindowManager reads slots here to position balls and routes taps through
 * onFloatClick. The release methods detach ball views and fire the release listener of each slot,
 * then drop the cached views, ids and task ids. Only getInstance takes a lock; the collections
 * themselves are plain and unsynchronized.
 */
package com.welbefen.kit.internal.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.plugin.web.MXFloatWebActivity;
import com.welbefen.kit.plugin.web.MXFloatWebSub0Activity;
import com.welbefen.kit.plugin.web.MXFloatWebSub1Activity;
import com.welbefen.kit.plugin.web.MXFloatWebSub2Activity;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;

public class MiniProgramsBallHelper {

	/**
	 * Slot indices 0 to 2; releaseHolderMap maps the MXFloatWebSub0, Sub1 and Sub2 activities onto
	 * them in that order, and the window manager stacks balls vertically by them.
	 */
	public static final int INDEX_FLOAT_FIRST = 0;
	public static final int INDEX_FLOAT_SECOND = 1;
	public static final int INDEX_FLOAT_THIRD = 2;

	/**
	 * Ball count at or above which releaseHolderMap returns without releasing anything.
	 */
	public static final int COUNT_FLOAT_ADD_MAX = 3;

	/**
	 * Created lazily by getInstance, with a second null check under the class lock.
	 */
	private static MiniProgramsBallHelper uniqueInstance;
	/**
	 * App id to slot index, written only by putFloatOrder; clearFloatCache leaves it intact, so an
	 * id seen before keeps its old slot.
	 */
	private HashMap<String, Integer> appAddOrderMap = new HashMap<>();
	private HashMap<String, View> appLayoutMap = new HashMap<>();
	/**
	 * App ids that currently have a ball, in insertion order; addFloatList does not reject
	 * duplicates.
	 */
	private List<String> appIds = new ArrayList<>();
	private List<Integer> taskIds = new ArrayList<>();

	/**
	 * Slot index to listener; registering the same index again replaces the previous listener, in
	 * this map and in the release map below.
	 */
	private HashMap<Integer, FloatClickListener> mListeners = new HashMap<>();

	private HashMap<Integer, ReleaseListener> onReleaseActivityHashMap = new HashMap<>();

	private MiniProgramsBallHelper() {
	}

	public static MiniProgramsBallHelper getInstance() {
		if (uniqueInstance == null) {
			synchronized (MiniProgramsBallHelper.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new MiniProgramsBallHelper();
				}
			}
		}
		return uniqueInstance;
	}

	public void addFloatClickLister(int index, FloatClickListener listener) {
		if (mListeners != null)
			mListeners.put(index, listener);
	}

	/**
	 * Finds the listener whose key equals index (the Integer key is unboxed for the comparison)
	 * and calls it once; a slot with no listener is silently ignored.
	 */
	public void onFloatClick(int index, String appId) {
		for (Integer left : mListeners.keySet()) {
			if (index == left) {
				mListeners.get(left).floatClick(index, appId);
				break;
			}
		}
	}

	public void addReleaseActivityListener(int index, ReleaseListener listener) {
		if (onReleaseActivityHashMap != null) {
			onReleaseActivityHashMap.put(index, listener);
		}
	}

	/**
	 * Same lookup as onFloatClick, but for release listeners.
	 */
	public void OnReleaseActivity(int index) {
		for (Integer left : onReleaseActivityHashMap.keySet()) {
			if (index == left) {
				onReleaseActivityHashMap.get(left).onRelease(index);
				break;
			}
		}
	}

	public interface FloatClickListener {
		void floatClick(int index, String appId);
	}

	public interface ReleaseListener {
		void onRelease(int index);
	}

	public void putFloatOrder(String tId, int index) {
		appAddOrderMap.put(tId, index);
	}

	/**
	 * An empty map gives 0, a known id gives its stored slot, and an unknown id gives the current
	 * map size. Example: with ids stored at 0 and 1, an unknown id returns 2.
	 */
	public int getFloatOrder(String tId) {
		if (appAddOrderMap == null || appAddOrderMap.size() == 0) {
			return 0;
		}
		if (appAddOrderMap.containsKey(tId)) {
			return appAddOrderMap.get(tId);
		}
		return appAddOrderMap.size();
	}

	public void putFloatView(String tId, View layout) {
		appLayoutMap.put(tId, layout);
	}

	public View getFloatView(String tId) {
		return appLayoutMap.get(tId);
	}

	public int getFloatListSize() {
		return appIds.size();
	}

	public boolean isFloatViewShow(String tId) {
		for (String floatingId : appIds) {
			if (floatingId != null && floatingId.equals(tId)) {
				MXLog.i("mpd", "[MiniProgramsBallHelper][isFloatViewShow](MPD) 浮窗已经显示了：" + tId);
				return true;
			}
		}
		return false;
	}

	public boolean isContainTask(int taskId) {
		for (Integer id : taskIds) {
			if (taskId == id) {
				return true;
			}
		}
		return false;
	}

	public void addFloatList(String tId) {
		MXLog.i("mpd", "[MiniProgramsBallHelper][addFloatList](MPD) 添加浮窗：" + tId);
		appIds.add(tId);
	}

	public void addTaskId(int id) {
		taskIds.add(id);
	}

	/**
	 * Removes every matching entry, not just the first, through the iterator so the list is not
	 * modified mid-loop.
	 */
	public void removeFloatList(String tId) {
		Iterator<String> iterator = appIds.iterator();
		while (iterator.hasNext()) {
			String floatingId = iterator.next();
			if (floatingId.equals(tId)) {
				iterator.remove();
				MXLog.i("mpd", "[MiniProgramsBallHelper][removeFloatList](MPD) 移除浮窗: " + floatingId);
			}
		}
		MXLog.i("mpd", "[MiniProgramsBallHelper][removeFloatList](MPD) 剩下的浮窗：" + appIds.toString());
	}

	public void removeTaskId(int id) {
		Iterator<Integer> iterator = taskIds.iterator();
		while (iterator.hasNext()) {
			// next() is an Integer and id an int, so == unboxes and compares values rather than
			// references.
			if (iterator.next() == id) {
				iterator.remove();
			}
		}
	}

	/**
	 * Drops views, ball ids and task ids; the slot order map and both listener maps survive.
	 */
	public void clearFloatCache() {
		MXLog.i("mpd", "[MiniProgramsBallHelper][clearFloatCache](MPD) 移除所有缓存的map");
		appLayoutMap.clear();
		appIds.clear();
		taskIds.clear();
	}

	/**
	 * Removes only the ball belonging to MiniProgramsBallWindowManager.openAppId; context is not
	 * used.
	 */
	public void closeFloatingView(Context context) {
		MXLog.i("mpd", "[MiniProgramsBallHelper][closeFloatingView](MPD) 准备关闭浮窗");
		MiniProgramsBallWindowManager.removeFloatWindow();
	}

	public void showFloatingView(Context context, String appId, String avatar, String taskId) {
		// 校验是否开启浮窗功能
		if (!ResourceUtils.getBooleanByName(context, "mx_web_mini_programs_float_on")) {
			return;
		}
		// The callback handed to FloatWindowManager starts MiniProgramsBallService, whose
		// onStartCommand reads these two extra keys and adds the ball, so the key strings must
		// stay identical in both classes.
		FloatWindowManager.getInstance().applyOrShowFloatWindow(context, () -> {
			Intent floatingIntent = new Intent(context, MiniProgramsBallService.class);
			floatingIntent.putExtra("mxkit_web_floating_app_icon", avatar);// 头像
			floatingIntent.putExtra("mxkit_web_floating_app_id", appId);
			context.startService(floatingIntent);
		});
	}

	/**
	 * Looks up the app config under the current user's current identity id; returns null when
	 * there is no user, no identity, no config or no app info.
	 */
	public String getAppAvatarUrl(Context context, String appId) {
		UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
		if ((userAccount == null) || (userAccount.getCurrentIdentity() == null)) {
			return null;
		} else {
			AppConfig appConfig = AppCenterController.getInstance().getAppconfig(context, appId,
					userAccount.getCurrentIdentity().getId());
			if (appConfig != null && appConfig.getAppInfo() != null) {
				return appConfig.getAppInfo().getAvatar_url();
			} else {
				return null;
			}
		}
	}

	/**
	 * Uses GONE, not INVISIBLE, when the top activity name is exactly ".Launcher"; any other name
	 * leaves visibility as it is.
	 */
	public void hideFloatWindowWithOutApp(Context context, View floatView) {
		String activityName = MXKit.getInstance().getTopActivity(context.getApplicationContext());
		if (".Launcher".equals(activityName)) {
			floatView.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes every cached ball INVISIBLE, skipping those already invisible; the views stay attached
	 * to the window.
	 */
	public void hideFloatWindow() {
		if (appLayoutMap.size() == 0) {
			return;
		}
		for (String tId : appLayoutMap.keySet()) {
			if (appLayoutMap.get(tId).getVisibility() == View.INVISIBLE) {
				continue;
			}
			appLayoutMap.get(tId).setVisibility(View.INVISIBLE);
		}
	}

	public void showFloatWindow(Context context) {
		if (appLayoutMap.size() == 0) {
			return;
		}
		String activity = MXKit.getInstance().getTopActivity(context.getApplicationContext());
		// Balls stay hidden while a page whose top activity name contains MXFloatWeb is in front;
		// balls that are GONE are made VISIBLE too.
		if (activity != null && activity.contains("MXFloatWeb")) {
			return;
		}
		for (String tId : appLayoutMap.keySet()) {
			if (appLayoutMap.get(tId).getVisibility() == View.VISIBLE) {
				continue;
			}
			appLayoutMap.get(tId).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 移除所有浮窗并释放对应的页面
	 */
	public void releaseAll() {
		if (appIds == null || appIds.size() == 0) {
			return;
		}
		// For each ball, detach its view if one is cached, then fire the release listener of its
		// slot even when no view was found; caches are cleared once after the loop, so the list is
		// not changed while it is iterated.
		for (String floatingId : appIds) {
			View floatView = getFloatView(floatingId);
			if (floatView != null) {
				MiniProgramsBallWindowManager.removeView(floatView);
			}
			int showTabIndex = getFloatOrder(floatingId);
			MiniProgramsBallHelper.getInstance().OnReleaseActivity(showTabIndex);
		}

		MiniProgramsBallHelper.getInstance().clearFloatCache();
	}

	public void releaseHolderMap(Context context) {
		// Three or more balls skip the release entirely.
		if (MiniProgramsBallHelper.getInstance().getFloatListSize() >= MiniProgramsBallHelper.COUNT_FLOAT_ADD_MAX) {
			MXLog.i("mpd", "[MiniProgramsBallHelper][releaseHolderMap](MPD) 浮窗已超过上限，认为是默认MXWebActivity，不作处理");
			return;
		}

		// instanceof also matches subclasses of MXFloatWebActivity.
		if (context instanceof MXFloatWebActivity) {
			MXLog.i("mpd", "[MiniProgramsBallHelper][releaseHolderMap](MPD) 认为是自身的关闭事件，不作处理");
			return;
		}
		Activity activity = ActivityManager.getActivityManager()
				.getCurrentActivityFromAssignFlagStack("default_stack_flag_web");
		if (activity == null) {
			return;
		}
		MXLog.i("mpd", "[MXFloatWebSub0Activity][releaseHolderMap](MPD) 关闭页面: " + activity.getClass().getName());
		String className = activity.getClass().getName();
		// Exact class-name comparison: only these three classes map to slots 0, 1 and 2, and any
		// other activity on the stack fires no release.
		if (className.equals(MXFloatWebSub0Activity.class.getName())) {
			MiniProgramsBallHelper.getInstance().OnReleaseActivity(MiniProgramsBallHelper.INDEX_FLOAT_FIRST);
		} else if (className.equals(MXFloatWebSub1Activity.class.getName())) {
			MiniProgramsBallHelper.getInstance().OnReleaseActivity(MiniProgramsBallHelper.INDEX_FLOAT_SECOND);
		} else if (className.equals(MXFloatWebSub2Activity.class.getName())) {
			MiniProgramsBallHelper.getInstance().OnReleaseActivity(MiniProgramsBallHelper.INDEX_FLOAT_THIRD);
		}
		// Caches are dropped only if the ball list is empty at this point.
		if (MiniProgramsBallHelper.getInstance().getFloatListSize() == 0) {
			MiniProgramsBallHelper.getInstance().clearFloatCache();
		}
	}

	/**
	 * openAppId decides which ball removeFloatWindow detaches.
	 */
	public void updateOpenAppId(String appId) {
		MiniProgramsBallWindowManager.openAppId = appId;
		MXLog.i("mpd", "[MiniProgramsBallHelper][updateOpenAppId](MPD) update openAppId: " + appId);
	}
}
