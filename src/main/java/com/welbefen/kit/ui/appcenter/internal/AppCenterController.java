/*
 * Controls the app center: it picks a launcher for each app and runs the launch, with a password
 * check first for apps that need one. It also keeps app configurations cached for the user's
 * current identity. App lists come from the local database or the server through AppCenterService.
 * Each app is parsed into an AppConfig and saved in CacheManager under the current identity's id.
 * Cache lookups that miss rebuild the cache from the stored app list and try once more. Launch is
 * a two-pass call: the first pass lets the launcher ask for verification, and the second pass,
 * flagged as verified, starts the app.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppDetailConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.NativePluginExcutor;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class AppCenterController {

	/**
	 * Holder class: the shared instance is built only when getInstance first touches this class.
	 * The constructor is public, but methods that call getInstance() always work on this shared
	 * instance.
	 */
	private static class AppCenterControllerProvider {

		private static AppCenterController instance = new AppCenterController();
	}

	public static AppCenterController getInstance() {

		return AppCenterControllerProvider.instance;
	}

	private AppConfigParser appConfigParser = new AppConfigParser();

	/**
	 * Created in the constructor. The load and update methods delegate to it.
	 */
	private AppCenterService appCenterService;

	private List<OnAppInstallListener> installListenerList = new ArrayList<OnAppInstallListener>();

	/**
	 * The three launchers below are created lazily by getAppLauncher and then reused, one per app
	 * type.
	 */
	private NativeAppLauncher mNativeAppLauncher;

	private PluginAppLauncher mPluginAppLauncher;

	private RemoteAppLauncher mRemoteAppLauncher;
	public AppCenterController() {

		if (null == appCenterService)
			appCenterService = new AppCenterService();
	}

	/**
	 * 当应用加入常用后，更新数据库，更新应用配置；
	 * 
	 * @param context
	 * @param orgAppInfos
	 * @param currAppInfos
	 */
	public void addAppsCommonUse(Context context, List<AppInfo> orgAppInfos, List<AppInfo> currAppInfos) {

		// Stale apps are removed from the database first, so the configurations rebuilt next match
		// the stored list.
		ChatDatabase.getInstance(context).removeStaleApps(orgAppInfos, currAppInfos);
		updateAppconfigByApps(context, orgAppInfos);
	}

	public void addInstallListeners(OnAppInstallListener listener) {

		// The list has no duplicate check, so adding the same listener twice registers it twice.
		installListenerList.add(listener);
	}

	public void removeInstallListener(OnAppInstallListener listener) {

		installListenerList.remove(listener);
	}

	public void clearInstallListenerList() {

		installListenerList.clear();
	}

	public AppConfig getAppConfigByScheme(Context context, String scheme, int identityId) {

		if (scheme == null)
			return null;

		// On a miss, refreshAppList re-parses every app of the current identity, whatever
		// identityId was passed, and the lookup is tried once more. It can still return null.
		AppConfig appConfig = CacheManager.getInstance().findAppConfigByScheme(scheme, identityId);
		if (appConfig == null) {

			refreshAppList(context);
			appConfig = CacheManager.getInstance().findAppConfigByScheme(scheme, identityId);
		}

		return appConfig;
	}

	public AppLauncher getAppLauncher(AppInfo app) {

		if (app == null)
			return null;

		AppLauncher resultLauncher = null;
		// Type 1 maps to the native launcher, 2 to the remote launcher and 3 to the plugin
		// launcher. Any other type gets a fresh PluginAppLauncher on each call, which is not
		// cached.
		switch (app.getType()) {
			case 1:
				if (mNativeAppLauncher == null) {
					mNativeAppLauncher = new NativeAppLauncher();
				}
				resultLauncher = mNativeAppLauncher;
				break;
			case 3:
				if (mPluginAppLauncher == null) {
					mPluginAppLauncher = new PluginAppLauncher();
				}
				resultLauncher = mPluginAppLauncher;
				break;
			case 2:
				if (mRemoteAppLauncher == null) {
					mRemoteAppLauncher = new RemoteAppLauncher();
				}
				resultLauncher = mRemoteAppLauncher;
				break;
			default:
				resultLauncher = new PluginAppLauncher();
				break;
		}

		return resultLauncher;
	}

	/**
	 * Returns true as soon as any app stored for the current API user has auth_enable set. It
	 * returns false when there is no user or no such app.
	 */
	public boolean getAppVerityStatus(Context context) {

		boolean result = false;

		MXCurrentUser currUser = MXAPI.getInstance(context).currentUser();

		if (null != currUser) {
			List<AppInfo> appInfos = ChatDatabase.getInstance(context).getAppInfoList(currUser.getId());

			for (AppInfo appInfo : appInfos) {
				if (appInfo.isAuth_enable()) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Same miss-then-refresh pattern as getAppConfigByScheme: one cache rebuild for the current
	 * identity, then one more lookup.
	 */
	public AppConfig getAppconfig(Context context, String appId, int networkId) {

		AppConfig appconfig = CacheManager.getInstance().getAppConfig(appId, networkId);
		if (appconfig == null) {
			refreshAppList(context);
			appconfig = CacheManager.getInstance().getAppConfig(appId, networkId);
		}
		return appconfig;
	}

	/**
	 * 按位置获取应用；
	 * 
	 * @param context
	 * @param location
	 * 
	 * 
	 * @return
	 */
	public List<AppInfo> getAppsByLocation(Context context, String location) {

		List<AppInfo> appInfoList = new ArrayList<AppInfo>();

		// With no current identity the result is an empty list, not null.
		UserAccount user = CacheManager.getInstance().getCurrentUser();
		if (user == null || user.getCurrentIdentity() == null)
			return appInfoList;

		int userId = (user != null && user.getCurrentIdentity() != null) ? user.getCurrentIdentity().getId() : 0;

		List<AppInfo> appList = appCenterService.loadAppList(context, userId);

		// Apps with no configuration or no detail configuration are skipped silently. An app is
		// kept only when its detail configuration places it at the given location.
		for (AppInfo appinfo : appList) {

			AppConfig appConfig = getAppconfig(context, appinfo.getApp_id(), userId);

			if (appConfig == null)
				continue;

			AppDetailConfig appDetailConfig = appConfig.getAppDetailConfig();

			if (appDetailConfig == null)
				continue;

			if (appDetailConfig.isAppInLocation(location)) {

				appInfoList.add(appinfo);
			}
		}

		return appInfoList;
	}

	/**
	 * Returns the live list, so changes made by the caller affect the listeners registered here.
	 */
	public List<OnAppInstallListener> getInstallListenerList() {

		return installListenerList;
	}

	public AppConfig getMailAppConfigByScheme(Context context, int identityId) {

		AppConfig mailAppConfig = null;
		List<AppInfo> appInfoList = getInstance().loadAppList(context, identityId);

		if (appInfoList == null)
			return mailAppConfig;

		Iterator<AppInfo> itra = appInfoList.iterator();

		while (itra.hasNext()) {
			AppInfo app = itra.next();

			AppConfig appConfig = appConfigParser.parse(context, app);

			if (appConfig != null && "mail://".equals(appConfig.getScheme_url())) {
				mailAppConfig = appConfig;
				return mailAppConfig;
			}
		}

		return mailAppConfig;
	}

	public void getNoauthAppUpdateInfos(String params, ServiceCallback cb) {

		appCenterService.getNoauthAppUpdateInfos(params, cb);
	}

	/**
	 * Only type 3 apps whose local type reads "native" (any letter case) are initialised through
	 * NativePluginExcutor. Every other app is left alone.
	 */
	public void handleAppInit(Context context, AppInfo appInfo) {

		if (3 == appInfo.getType()) {

			String mLocalPath = AppcenterUtils.getAPPType(context, appInfo.getApp_id());
			if ("native".equalsIgnoreCase(mLocalPath)) {

				NativePluginExcutor.getInstance().handleAppInit(context, appInfo.getApp_id());
			}
		}
	}

	/**
	 * @param context
	 * 
	 * @param appInfo
	 * @param permissonCode
	 * 
	 * @return true:a setting page open, else:false;
	 */
	public boolean handleSettingLauncher(Context context, AppInfo appInfo, int permissonCode) {

		// Same native-plugin test as handleAppInit. Any other app returns false without opening
		// anything.
		if (3 == appInfo.getType()) {

			String mLocalPath = AppcenterUtils.getAPPType(context, appInfo.getApp_id());
			if ("native".equalsIgnoreCase(mLocalPath)) {

				return NativePluginExcutor.getInstance().handleSettingLauncher(context, appInfo, permissonCode);
			}
		}

		return false;
	}

	public boolean isLaunchAppExist(Context mContext, NativeOperation operation) {

		UserAccount currUser = CacheManager.getInstance().getCurrentUser();

		if (null != currUser && null != currUser.getCurrentIdentity() && null != operation &&
				null != operation.getOperation() && !"".equals(operation.getOperation())) {

			if (operation.getOperation().startsWith("launchApp://")) {

				int currNetworkId = currUser.getCurrentIdentity().getId();
				AppInfo app = null;

				if (!operation.getOperation().endsWith("://")) {

					String optStr = operation.getOperation().substring("launchApp://".length());

					String appId = optStr.split("/")[0];

					MXLog.log("mxdebug", "[UrlAppLaunchHelp] inspectOperation requestAppInfoByAppId, appId is " + appId);

					if (TextUtils.isEmpty(appId)) {

						return false;

					}
					app = ChatDatabase.getInstance(mContext).getAppInfoByAppId(currNetworkId, appId);
					return (null != app);
				} else {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @param context
	 * @param appInfo
	 */
	public void isNeedInit(Context context, AppInfo appInfo) {

		// Only plugin apps (type 3) with an installed version above 0 go on to handleAppInit.
		if (appInfo.getType() != 3)
			return;

		if (0 < MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(context, appInfo)) {

			handleAppInit(context, appInfo);
		}
	}

	public void launch(Context context, AppInfo appInfo, int scenarioId, AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
		AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, String from) {

		// The scenario id is stored on the AppInfo itself, so it stays on that object after the
		// launch.
		appInfo.setScenario_id(scenarioId);

		launch(context, appInfo, onAPPLaunchListener, onAPPUpgradeListener, from, false);
	}

	public void loadAllAppsFromServer(ServiceCallback cb) {

		appCenterService.loadAllApps(cb);
	}

	public List<AppInfo> loadAppList(Context context, int identityId) {

		return appCenterService.loadAppList(context, identityId);
	}

	public void loadAppsFromServer(MXInterface apiName, int networkId, int userId, ServiceCallback cb) {

		appCenterService.loadApps(apiName, networkId, userId, cb);
	}

	/**
	 * 加载当前网络的应用。
	 * 
	 * @param context
	 * @param networkId
	 * @param userId
	 * @param cb
	 */
	public void loadCurrentNetworkApps(Context context, int networkId, int userId, ServiceCallback cb) {

		appCenterService.loadCurrentNetworkApps(context, networkId, userId, cb);
	}

	/**
	 * Rebuilds cached configurations from the locally stored app list of the current identity. It
	 * does nothing without a current identity.
	 */
	public void refreshAppList(Context context) {

		UserAccount user = CacheManager.getInstance().getCurrentUser();
		if (user == null || user.getCurrentIdentity() == null)
			return;

		int userId = user.getCurrentIdentity().getId();

		List<AppInfo> appList = getInstance().loadAppList(context, userId);
		updateAppconfigByApps(context, appList);
	}

	public void removeAppconfig(String appId, int networkId) {

		CacheManager.getInstance().removeAppConfig(appId, networkId);
	}

	public void searchApps(final int identityId, final String keyword, final int limit, final ServiceCallback callback) {

		// The search runs on a new thread, so callback.success is called off the main thread. The
		// callback must post any UI work itself.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// with keyword filter
				List<AppInfo> result = ChatDatabase.getInstance(callback.getContext()).searchAppsLimit(identityId, keyword, limit);
				callback.success(result);
			}
		}).start();
	}

	/**
	 * 网络切换时，优先使用本地数据库中的应用更新配置，本地没有应用时从服务器获取。
	 * 
	 * @param networkID
	 * @param context
	 */
	public void switchNetwork(Context context, int networkID) {

		// A NetworkSwitchListener registered on the AppCenterManager takes over the switch
		// completely. The local reload below is skipped.
		AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();

		if (null != appCenterManager) {
			MXUIEngine.NetworkSwitchListener networkSwitchListener = appCenterManager.getNetworkSwitchListener();

			if (null != networkSwitchListener) {

				networkSwitchListener.switchNetwork(networkID);
				return;
			}
		}

		UserAccount user = CacheManager.getInstance().getCurrentUser();
		if (user == null || user.getCurrentIdentity() == null)
			return;

		int userId = user.getCurrentIdentity().getId();

		List<AppInfo> appList = getInstance().loadAppList(context, userId);

		// An empty or missing local list triggers a server request. Configurations are then
		// updated asynchronously in requestUserApps.
		if (null == appList || appList.isEmpty()) {
			requestUserApps(context, userId);
		} else {
			getInstance().updateAppconfigByApps(context, appList);
		}
	}

	public void updateAppList(Context context, List<AppInfo> appInfoList) {

		// The apps are saved to the database before the cache is updated, so a later
		// refreshAppList sees the same apps.
		ChatDatabase.getInstance(context).saveAppInfos(appInfoList);
		updateAppconfigByApps(context, appInfoList);
	}

	public void updateAppconfigByApps(Context context, List<AppInfo> appList) {

		UserAccount user = CacheManager.getInstance().getCurrentUser();
		// Without a current identity nothing is cached. Each configuration is stored under the
		// current identity's id, and apps whose id does not parse are skipped.
		if (user == null || user.getCurrentIdentity() == null)
			return;
		Iterator<AppInfo> itra = appList.iterator();
		while (itra.hasNext()) {
			AppInfo app = itra.next();
			AppConfig appConfig = appConfigParser.parse(context, app.getApp_id());
			if (appConfig == null)
				continue;
			CacheManager.getInstance().saveAppConfig(appConfig, user.getCurrentIdentity().getId());
		}
	}

	public void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
		AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, String from) {

		launch(context, appInfo, onAPPLaunchListener, onAPPUpgradeListener, from, false);
	}

	/**
	 * 应用中心应用的统一调度器
	 * 
	 * @param context
	 * @param appInfo
	 * @param onAPPLaunchListener
	 * @param onAPPUpgradeListener
	 * @param from 当前调用的上下文页面
	 * @param isVerityPassed 是否已经过验证，入口为false，通过验证后的回调为true
	 */
	public void launch(final Context context, final AppInfo appInfo, final AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
		final AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, final String from, boolean isVerityPassed) {

		// Entry point for every launch. With isVerityPassed false, the launcher gets a
		// verification listener and decides whether to call it. The listener then re-enters this
		// method with true.
		AppLauncher appLauncher = getInstance().getAppLauncher(appInfo);

		/** 尚未经过验证时，由launcher回调进行验证处理 */
		if (!isVerityPassed) {

			/** 调用统一的launch入口 */
			appLauncher.launch(context, appInfo, onAPPLaunchListener, onAPPUpgradeListener, from,
					new AppCenterManager.OnPasswordVerityListener() {

						/** launcher请求验证时的处理 */
						@Override
						public void onHandleVerity() {

							// The loading view is hidden before any password UI appears. It stays
							// hidden even if the method returns early for lack of a user.
							AppcenterLaunchHelper.getInstance().setLoadingViewVisibility(View.GONE);

							UserAccount user = CacheManager.getInstance().getCurrentUser();
							if (user == null || user.getCurrentIdentity() == null)
								return;

							/** 需要验证的应用 */
							if (appInfo.isAuth_enable()) {

								/**
								 * 已设置密码时弹出密码验证，否则提示用户设置密码
								 */
								if (PasswordEntryHelper.getInstance().getPwdEntryType(context, user.getLogin_name()) != 0) {
									PasswordEntryHelper.getInstance().showAppAuthPasswordEntry(context, user.getLogin_name(),
											MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1,
											new AppCenterManager.AppAuthRequestListener() {

												@Override
												public void onFailure() {

												}

												@Override
												public void onSuccess() {

													AppCenterController.this.launch(context, appInfo, onAPPLaunchListener,
															onAPPUpgradeListener, from, true);
												}
											});
								} else {
									showEnterPasswordSettingDialog(context, appInfo);
								}
							}
							/** 不需要验证的应用 */
							else {

								AppCenterController.this.launch(context, appInfo, onAPPLaunchListener, onAPPUpgradeListener, from, true);
							}
						}
					});
		}
		/**
		 * 已通过验证，直接启动
		 */
		else {
			// The verified pass gives the launcher a null listener, so it cannot ask for
			// verification again.
			appLauncher.launch(context, appInfo, onAPPLaunchListener, onAPPUpgradeListener, from, null);
		}

		// The click event is recorded on every call. An app that goes through verification is
		// therefore counted on both the first pass and the verified pass.
		HashMap<String, String> resultMap = new HashMap<String, String>();

		if (null != appInfo) {
			resultMap.put("appID", appInfo.getApp_id());
		}
		MXKit.getInstance().callBackClickNumberEvent(context, "mx_apps_launch", resultMap);
	}


	/**
	 * Installation hook; what the returned boolean means is left to the code that calls onInstall.
	 */
	public interface OnAppInstallListener {

		boolean onInstall(AppInfo appInfo);
	}

	private void requestUserApps(Context context, final int userId) {

		// Failures are ignored, so the cache keeps whatever it held before.
		ServiceCallback cb = new ServiceCallback(context) {

			@Override
			public void failure(MXError error) {

			}

			@Override
			public void success(Object data) {

				// When the kit configuration forces app refresh, the loading state is cleared on
				// every successful reply, including a null one.
				if (MXKit.getInstance().getKitConfiguration() != null &&
						MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
					AppSessionState.getInstance().clearLoading();
				}

				if (data == null)
					return;

				// The data is assumed to be an ArrayList of AppInfo. It is then saved and parsed
				// through updateAppList.
				List<AppInfo> appList = (ArrayList<AppInfo>) data;
				getInstance().updateAppList(mContext, appList);
			}
		};
		// The user id is passed as the network id and -1 as the user id, matching the parameter
		// order of loadAppsFromServer.
		getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, userId, -1, cb);
	}

	/**
	 * 提示用户先设置密码
	 *
	 * @param context
	 * @param appInfo
	 */
	final void showEnterPasswordSettingDialog(final Context context, final AppInfo appInfo) {
		MXDialog.Builder builder = new MXDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
		// Not cancelable: the user must choose either to open password settings or to cancel.
		builder.setCancelable(false);
		builder.setMessage(R.string.mx_appcenter_password_setting_dialog_description);
		builder.setPositiveButton(R.string.mx_appcenter_password_setting_dialog_positive,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, SystemSettingGesturePasswordActivity.class);
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling clears the app's loading mark, so it can be launched again later.
				if(appInfo != null) {
					AppcenterLaunchHelper.getInstance().removeLoadingAppID(appInfo.getApp_id());
				}
				dialog.dismiss();
			}
		});
		// An exception while creating or showing the dialog is logged instead of being thrown to
		// the caller.
		try {
			AlertDialog ald = builder.create();
			if (!ald.isShowing())
				ald.show();
		} catch (Exception e) {
			MXLog.e("mx_app_warning",e);
		}
	}

}
