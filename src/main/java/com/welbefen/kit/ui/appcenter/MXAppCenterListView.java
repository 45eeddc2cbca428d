/*
 * Shows the current user's app center as a RecyclerView list inside a FrameLayout, and launches,
 * installs, reorders and deletes apps from it. Data flows from the local store (loadAppList)
 * through filters into the top list of a stack, optionally after a server request
 * (requestUserApps) that updates the store and then reloads locally. prepareViewData then filters
 * again, re-adds the add-button entry and placeholders, and hands the result to the adapter. The
 * bottom of the stack holds the main page, loadCategoryData pushes category levels and onBack pops
 * them. A long press starts drag reordering through the touch helper and endEdit saves the dragged
 * order; the broadcast receivers, once enabled, reload on network or store changes until the
 * matching disable method unregisters them.
 */
package com.welbefen.kit.ui.appcenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterAutoDownHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppCenterTouchHelper;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.OnItemTouchCallbackListener;
import com.welbefen.kit.ui.appcenter.internal.TouchCallback;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.RecyclerViewUtils;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class MXAppCenterListView extends FrameLayout {

	private static final String TAG = MXAppCenterListView.class.getName();
	/**
	 * Levels of displayed lists: the bottom entry is the main page and each pushed entry is a
	 * category level; the adapter, the touch callback and the click handler all read the top entry
	 * through peek().
	 */
	private Stack<List<AppInfo>> appCenterDataStack;
	/**
	 * Size limit for automatic downloads, re-read from the kit configuration on every
	 * autoInstallOrUpgrade call before any comparison uses it.
	 */
	private long MAX_AUTO_DOWN_SIZE = 0;
	private View content = null;
	private RecyclerView gridView = null;
	private ImageView nodata = null;
	private ProgressBar loading = null;
	private AppCenterRecyclerviewAdapter adapter = null;
	AppCenterService appCenterService = null;
	Context mContext;
	UserAccount currentUserInfo = null;
	AppCenterManager appCenterManager = null;
	private AppCenterController appCenterController = null;
	private BroadcastReceiver refreshBroadcastReceiver = null;
	private BroadcastReceiver networkMonitor = null;
	public static final double SCREEN_SIZE_DIVIDER = 4.92;
	private AppCenterTouchHelper appCenterTouchHelper;
	/**
	 * Time of the last accepted item click in milliseconds, used to drop a second click that
	 * arrives within 1000 ms.
	 */
	private long lastTimeClick = 0;
	/**
	 * True while the list is in edit (drag/delete) mode; while set, item clicks are ignored and
	 * endEdit has work to do.
	 */
	private boolean isDeleteStatus = false;
	private boolean appCenterAddButton = false;
	private boolean assignCategory = false;
	private String currentCategoryId;
	boolean isCategoryPage = false;
	AppCenterCategoryActivity.CategoryChangeListener categoryChangeListener;
	/**
	 * Passed to addPlaceHolder as the column count; set from getColumn, which returns 1 unless a
	 * subclass overrides it.
	 */
	private int columnNum = 1;
	/**
	 * Snapshot of the top list after the latest successful drag move; endEdit takes the new order
	 * from here, and an empty list means no reorder happened.
	 */
	private List<AppInfo> dragAfterAppInfoList = new ArrayList<>();
	private OnAppCenterViewLoadCallBack callBack;
	/**
	 * Kept in a field so onAttachedToWindow and onDetachedFromWindow can add and remove the same
	 * instance from the controller.
	 */
	private AppCenterController.OnAppInstallListener installListener = null;

	public MXAppCenterListView(Context context) {
		super(context);
		mContext = context;
		this.setClickable(false);
		this.setLongClickable(false);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		// Both constructors run init last, after mContext is set, because init reads resources and
		// inflates the layout through mContext.
		init();
	}

	public MXAppCenterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.setClickable(false);
		this.setLongClickable(false);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		init();
	}

	/**
	 * Hands one app to the shared launch helper, which installs, updates or opens it; isSame and
	 * isAutoLaunch are true from a user click and false from the adapter's install callback.
	 */
	private void appInstallOrUpdate(final AppInfo appInfo, View view, boolean isSame, boolean isAutoLaunch) {

		if (view == null) {
			return;
		}
		// An app the helper is already loading is not launched a second time.
		if (AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id())) {
			return;
		}
		TextView progressTextView = (TextView) view.findViewById(R.id.app_upgrade_progress);

		String result = appInfo.getProgressText();
		// A progress text containing a percent sign means a download is running for this item, so
		// a new launch is not started.
		if (!TextUtils.isEmpty(result) && result.contains("%")) {
			return;
		}
		loading.setVisibility(View.VISIBLE);

		ImageView needUpdateFlag = getAppNeedInstallFlagIcon(view);
		ImageView newFlag = getAppNewFlagIcon(view);
		// The helper is a singleton, so these views and the adapter are set again on each call to
		// point it at the item just clicked.
		AppcenterLaunchHelper.getInstance().setAppNeedInstallMarkView(needUpdateFlag);
		AppcenterLaunchHelper.getInstance().setAppNewMarkView(newFlag);
		AppcenterLaunchHelper.getInstance().setLoadingView(loading);
		AppcenterLaunchHelper.getInstance().setAdapter(adapter);

		AppcenterLaunchHelper.getInstance().launch(mContext, appInfo, isSame, isAutoLaunch);
	}

	/**
	 * Seeds the stack with its first list, which on the main page holds only the add-button entry;
	 * init calls this before building the adapter, which receives this same list.
	 */
	private void initAppList() {

		List<AppInfo> list = new ArrayList<AppInfo>();

		if (appCenterAddButton && !isCategoryPage) {
			AppInfo appInfo = new AppInfo();
			appInfo.setAppCenterAddButton(appCenterAddButton);
			appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
			list.add(appInfo);

		}
		appCenterDataStack.push(list);
	}

	/**
	 * Removes each category (type 0) whose apps list holds the oid of no non-category app marked
	 * common use "Y"; for example a category listing "5" and "9" stays when an app with oid 9 is
	 * common use, and is removed when neither is.
	 */
	private void filterEmptyCategory(List<AppInfo> appList) {
		// 移除不包含常用应用的分类
		List<AppInfo> cates = new ArrayList<AppInfo>();
		List<String> commonAppInfos = new ArrayList<String>();
		for (AppInfo appInfo : appList) {
			if (appInfo.getType() != 0) {
				if (TextUtils.equals(appInfo.getCommonUse(), "Y")) {
					commonAppInfos.add(String.valueOf(appInfo.getOid()));
				}
			}
		}
		for (AppInfo appInfo : appList) {
			if (appInfo.getType() == 0) {
				int appListSize = 0;
				List<String> appCommonIds = appInfo.getApps();
				if (appCommonIds != null) {
					for (String commonId : commonAppInfos) {
						if (appCommonIds.contains(commonId)) {
							appListSize++;
							// One match is enough to keep the category, so the loop stops at the
							// first hit.
							break;
						}
					}
				}

				if (appListSize == 0) {
					cates.add(appInfo);
				}
			}

		}
		// Matches are collected first and removed after both loops, since removing inside a
		// for-each loop over the same list would throw ConcurrentModificationException.
		appList.removeAll(cates);
	}

	/**
	 * Removes apps that are hidden either in the preferences of the current identity or by their
	 * own hidden flag; currentUserInfo must be set with a current identity.
	 */
	private void filterHideApps(List<AppInfo> appList) {
		List<AppInfo> hideApps = new ArrayList<AppInfo>();

		for (AppInfo appInfo : appList) {
			if (MXPreferenceEngine.getInstance(mContext)
					.isAppHide(currentUserInfo.getCurrentIdentity().getId(), appInfo.getApp_id())
					|| appInfo.isHidden()) {
				hideApps.add(appInfo);
			}
		}
		appList.removeAll(hideApps);
	}

	/**
	 * Removes every intranet-enabled app, but only when the app center manager reports that
	 * filtering by network is needed.
	 */
	private void filterAppByNet(List<AppInfo> appList) {
		if (!MXUIEngine.getInstance().getAppCenterManager().isNeedFilterByNet()) {
			return;
		}
		List<AppInfo> intranets = new ArrayList<AppInfo>();
		for (AppInfo appInfo : appList) {
			if (appInfo.isIntranet_enable()){
				intranets.add(appInfo);
			}
		}
		appList.removeAll(intranets);

	}

	/**
	 * True when the grid item stroke dimension is non-zero.
	 */
	private boolean isBoderShown() {
		return mContext.getResources().getDimension(R.dimen.mx_appcenter_grid_item_stroke) != 0;
	}

	@SuppressLint("InflateParams")
	private void init() {

		// Configuration and the current user are read once here; reLoad is the only shown place
		// that reads the user again.
		appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
		appCenterAddButton = MXKit.getInstance().getKitConfiguration().isAppCenterAddButton();
		assignCategory = ResourceUtils.getBoolean(mContext, "mx_app_center_assign_category", false);
		currentUserInfo = CacheManager.getInstance().getCurrentUser();
		content = LayoutInflater.from(mContext).inflate(R.layout.mx_app_center_list_view, null);
		gridView = content.findViewById(R.id.mx_listview);

		// A vertical linear layout gives one item per row, matching the single column that
		// getColumn returns.
		RecyclerViewUtils.setVerticalLinearLayoutManager(getContext(), gridView);
		gridView.setHasFixedSize(true);
		gridView.setNestedScrollingEnabled(false);
		appCenterTouchHelper = new AppCenterTouchHelper(new TouchCallback(new OnItemTouchCallbackListener() {
			@Override
			public boolean onMove(int from, int to) {
				// Moves are rejected for negative positions, positions past the end of the top
				// list, or when either end is the add-button entry, matched by its display name;
				// the add button therefore stays in place.
				if (from < 0 || to < 0) {
					return false;
				}
				List<AppInfo> currentAppInfoList = appCenterDataStack.peek();
				if (null == currentAppInfoList || currentAppInfoList.size() == 0) {
					return false;
				}
				if (from >= currentAppInfoList.size()) {
					return false;
				}
				if (to >= currentAppInfoList.size()) {
					return false;
				}
				if (mContext.getResources().getString(R.string.mx_work_circle_message_item_more)
						.equals(currentAppInfoList.get(from).getName())
						|| mContext.getResources().getString(R.string.mx_work_circle_message_item_more)
								.equals(currentAppInfoList.get(to).getName())) {
					return false;
				}
				if (from >= 0 && from < currentAppInfoList.size() && to >= 0 && to < currentAppInfoList.size()) {
					// The swap changes the top list in place, so the adapter, which was built with
					// that list, only needs notifyItemMoved; the copy then records the new order
					// for endEdit.
					Collections.swap(currentAppInfoList, from, to);
					adapter.notifyItemMoved(from, to);
					dragAfterAppInfoList.clear();
					dragAfterAppInfoList.addAll(currentAppInfoList);
					return true;
				}
				return false;
			}

			@Override
			public void onSwiped(int index) {
			}
		}));
		// Drag is on unless the resource flag turns it off; swipe is always off, which is why
		// onSwiped does nothing.
		appCenterTouchHelper.setEnableDrag(ResourceUtils.getBoolean(mContext, "mx_appcenter_drag_enable", true));
		appCenterTouchHelper.setEnableSwipe(false);
		appCenterTouchHelper.attachToRecyclerView(gridView);
		nodata = (ImageView) content.findViewById(R.id.nodata);
		loading = (ProgressBar) content.findViewById(R.id.firstloading);
		// The stack must exist before initAppList pushes into it and before the adapter is given
		// its top list.
		appCenterDataStack = new Stack<List<AppInfo>>();
		initAppList();
		appCenterService = new AppCenterService();
		columnNum = getColumn(mContext);
		List<String> imageViewUrls = new ArrayList<>();
		adapter = new AppCenterRecyclerviewAdapter(appCenterDataStack.peek(), mContext,
				new AppCenterRecyclerviewAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position, View v) {
						// The item is read from the current top level of the stack, so positions
						// refer to whatever level is being shown.
						AppInfo appInfo = appCenterDataStack.peek().get(position);
						if (isDeleteStatus) {
							return;
						}

						boolean isClicked = false;
						List<String> installedAppList = AppcenterLaunchHelper.getInstance().getInstallingApps();
						if (installedAppList.contains(appInfo.getApp_id())) {
							return;
						}
						long currentTime = System.currentTimeMillis();
						// Clicks within one second of the last accepted one are dropped;
						// lastTimeClick is updated before the placeholder check, so a placeholder
						// click also starts that one-second window.
						if (currentTime - lastTimeClick < 1000) {
							return;
						}

						lastTimeClick = currentTime;

						if (appInfo.isPlaceHolder()) {
							return;
						}
						// An outside click listener can take over: when it returns false nothing
						// more happens here; without a listener the click always goes on.
						AppCenterManager.OnAppClickListener onAppClickListener = appCenterManager.getAppListener();
						if (onAppClickListener != null){
							isClicked = onAppClickListener.onClick(mContext, appInfo.getApp_id());
						} else {
							isClicked = true;
						}

						if (!isClicked) {
							return;
						}

						if (appInfo.isAppCenterAddButton()) {
							// With category assignment enabled the add button passes the current
							// category id so the added app is placed in that category.
							if (assignCategory) {
								appCenterManager.addApp(mContext, currentCategoryId);
							} else {
								appCenterManager.addApp(mContext);
							}

						} else {
							// Type 0 items are categories and open AppCenterCategoryActivity with
							// the AppInfo as the INTER_CATEGORY_PAGE extra; other types go to the
							// launch helper.
							if (appInfo.getType() == 0) {
								Intent intent = new Intent(mContext, AppCenterCategoryActivity.class);
								intent.putExtra("INTER_CATEGORY_PAGE", appInfo);
								mContext.startActivity(intent);

							} else {
								try {
									appInstallOrUpdate(appInfo, v, true, true);
								} catch (Exception e) {
									// A launch failure is logged and reported with a toast instead
									// of being rethrown to the click dispatch.
									MXLog.e("mx_app_warning", e);
									KitCommonUtils.showToast(mContext, mContext.getResources()
											.getString(R.string.mx_app_store_app_launch_fail), 0);
								}
							}
						}
					}

					@Override
					public void onItemLongClick(int position, View v, RecyclerView.ViewHolder holder) {
						// A long press vibrates for 70 ms, starts dragging the pressed holder and
						// tells the edit listener that edit mode began; it does not set
						// isDeleteStatus itself.
						Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(70);
						appCenterTouchHelper.startDrag(holder);
						switchViewStateToEdit(position);
					}
				});
		gridView.setAdapter(adapter);

		adapter.setOnAppInstallListener(new AppCenterRecyclerviewAdapter.OnAppInstallListener() {
			@Override
			public boolean onInstall(AppInfo appInfo, View v) {
				// The adapter's own install button takes the launch path with isSame and
				// isAutoLaunch both false and always returns false.
				appInstallOrUpdate(appInfo, v, false, false);
				return false;
			}
		});

		AppCenterController controller = AppCenterController.getInstance();
		// init runs from the constructor, before setIsCategoryPage can be called, so
		// isCategoryPage is still false here and the listener is always created.
		if (!isCategoryPage || ResourceUtils.getBoolean(mContext, "mx_appcenter_category_show", false)) {

			installListener = new AppCenterController.OnAppInstallListener() {
				@Override
				public boolean onInstall(AppInfo appInfo) {
					// When an installed app is not yet available locally, the adapter marks it
					// installed and the list reloads from the local store.
					if (!AppCenterManager.isAppAvaliableAppExist(mContext, appInfo)) {
						adapter.installApp(appInfo);
						loadData(false);
					}
					return false;
				}
			};
			controller.addInstallListeners(installListener);
		}

		this.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Listens to installs again when attached anew after a detach; the listener added in init is
	 * not added twice.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AppCenterController controller = AppCenterController.getInstance();
		if (installListener != null && !controller.getInstallListenerList().contains(installListener)) {
			controller.addInstallListeners(installListener);
		}
	}

	/**
	 * Off the window the view stops listening to installs, so the controller no longer holds it
	 * and its context.
	 */
	@Override
	protected void onDetachedFromWindow() {
		AppCenterController.getInstance().removeInstallListener(installListener);
		super.onDetachedFromWindow();
	}

	private ImageView getAppNeedInstallFlagIcon(View parent) {
		return (ImageView) parent.findViewById(R.id.app_need_install_flag);
	}

	private ImageView getAppNewFlagIcon(View parent) {
		return (ImageView) parent.findViewById(R.id.app_new_flag);
	}

	/**
	 * Appends loaded apps to the top list; on the main page it drops the last entry, which
	 * clearAppList leaves as the only add-button entry, and re-appends a new add button so it
	 * stays last, for example [More] plus [A, B] gives [A, B, More].
	 */
	private void addToAppList(List<AppInfo> datas) {

		synchronized (appCenterDataStack.peek()) {

			if (appCenterAddButton && !isCategoryPage) {
				List<AppInfo> list = appCenterDataStack.peek();
				// Needs a non-empty list: remove(size - 1) on an empty list throws, so
				// clearAppList must run first.
				list.remove(list.size() - 1);
				list.addAll(datas);
				AppInfo appInfo = new AppInfo();
				appInfo.setAppCenterAddButton(appCenterAddButton);
				appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
				list.add(appInfo);

			} else {

				List<AppInfo> list = appCenterDataStack.peek();
				list.addAll(datas);
			}
		}
	}

	/**
	 * Checks the add-button flag, not the display name that onMove compares.
	 */
	private boolean containMoreBtn(List<AppInfo> list) {
		for (AppInfo appInfo : list) {
			if (appInfo.isAppCenterAddButton()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empties the top list in place and, on the main page, leaves just the add-button entry that
	 * addToAppList expects to remove.
	 */
	private void clearAppList() {
		synchronized (appCenterDataStack.peek()) {
			List<AppInfo> list = appCenterDataStack.peek();
			list.clear();
			if (appCenterAddButton && !isCategoryPage) {
				AppInfo appInfo = new AppInfo();
				appInfo.setAppCenterAddButton(appCenterAddButton);
				appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
				list.add(appInfo);

			}
		}
	}

	/**
	 * Public and overridable; this class always returns 1.
	 */
	public int getColumn(Context context) {
		return 1;
	}

	/**
	 * Both delete-status toggles only notify the adapter when the state actually changes, so
	 * repeated calls are harmless.
	 */
	public void enableDeleteStatus() {
		if (isDeleteStatus == true) {
			return;
		} else {
			isDeleteStatus = true;
			adapter.enableDeleteStatus();
		}
	}

	public void enableAppNetworkMonitor() {

		// Any earlier receiver is unregistered first, so repeated calls keep at most one network
		// receiver registered.
		if (null != networkMonitor) {
			mContext.unregisterReceiver(networkMonitor);
			networkMonitor = null;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welbefen.action.network.status");
		networkMonitor = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.welbefen.action.network.status".equals(intent.getAction())) {
					// On reconnect only the main page reloads, and from the server; category pages
					// are left unchanged.
					if (KitCommonUtils.isNetworkConnected(mContext)) {
						if (!isCategoryPage)
							loadData(true);
					}
				}
			}

		};
		// The receiver is registered with the app signature permission, so only broadcasters
		// holding that permission can deliver to it.
		mContext.registerReceiver(networkMonitor, filter, MXKit.getInstance().getAppSignaturePermission(), null);
	}

	public void disableAppNetworkMonitor() {

		if (null != networkMonitor) {
			mContext.unregisterReceiver(networkMonitor);
			networkMonitor = null;
		}
	}

	public void disableDeleteStatus() {
		if (isDeleteStatus == false) {
			return;
		} else {
			isDeleteStatus = false;
			adapter.disabeDeleteStatus();
		}
	}

	/**
	 * Returns the first app with a matching id, or null for a null or empty list, a null id or no
	 * match.
	 */
	private AppInfo getDownAppByAppID(List<AppInfo> appInfos, String appID) {
		if (null == appInfos || appInfos.size() == 0) {
			return null;
		}

		if (null == appID) {
			return null;
		}

		for (AppInfo appInfo : appInfos) {
			if (TextUtils.equals(appID, appInfo.getApp_id())) {

				return appInfo;
			}
		}

		return null;
	}

	/**
	 * Asks the server which apps have updates and starts automatic plugin downloads within the
	 * size limit; the request is skipped when no app qualifies.
	 */
	public void autoInstallOrUpgrade() {

		final List<AppInfo> list = HandleAppCenterData.getInstance().getAutoUpgradeOrInstallApp(mContext);

		final AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();

		JSONArray jsonArray = new JSONArray();
		MAX_AUTO_DOWN_SIZE = MXKit.getInstance().getKitConfiguration().getAppCenterAutoDownMaxSize();

		for (AppInfo appInfo : list) {

			JSONObject paramsObject = new JSONObject();
			paramsObject.put("app_id", appInfo.getApp_id());
			int code = appCenterManager.getCurrentVersion(mContext, appInfo);
			paramsObject.put("version_code", code);

			// A version code of 0 is sent only when max_version_size is non-zero and below the
			// limit; with a limit of 100, a size of 80 is sent and 120 is skipped.
			if (0 == code) {
				if (appInfo.getMax_version_size() == 0) {
					continue;
				}

				if (appInfo.getMax_version_size() < MAX_AUTO_DOWN_SIZE) {
					jsonArray.add(paramsObject);
				}

				continue;
			}

			jsonArray.add(paramsObject);
		}

		if (jsonArray.size() == 0) {

			return;
		}

		ServiceCallback callback = new ServiceCallback(mContext) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
			}

			@Override
			public void success(Object obj) {
				super.success(obj);

				if (obj == null) {
					return;
				}

				// The success object is treated as a list of AppUpgradeInfo; a null result ends
				// the callback.
				List<AppUpgradeInfo> upgradeInfos = (List<AppUpgradeInfo>) obj;

				for (AppUpgradeInfo upgradeInfo : upgradeInfos) {

					AppInfo appInfo = getDownAppByAppID(list, upgradeInfo.getApp_id());
					if (null == appInfo) {
						continue;
					}

					int smartAppCode = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());

					// Path of the smart package for the currently recorded version: the app's
					// directory plus the version code followed by ".zip".
					File smartAppFile = new File(
							AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator + smartAppCode + ".zip");

					// The size checked against the limit is the full size when there is no smart
					// URL or the smart size is 0, the smart size when the smart zip file exists,
					// and otherwise the full size; here a size equal to the limit still passes.
					if (upgradeInfo.getSmart_url() == null || upgradeInfo.getSmart_size() == 0) {
						if (upgradeInfo.getSize() > MAX_AUTO_DOWN_SIZE) {
							// 文件大小大于阀值不进行自动下载
							continue;
						}

					} else {

						if (smartAppFile.exists()) {
							if (upgradeInfo.getSmart_size() > MAX_AUTO_DOWN_SIZE) {
								// 文件大小大于阀值不进行自动下载
								continue;
							}

						} else {

							if (upgradeInfo.getSize() > MAX_AUTO_DOWN_SIZE) {
								// 文件大小大于阀值不进行自动下载
								continue;
							}
						}

					}
					// Type 1 apps are never auto-downloaded; only type 3 apps start a download,
					// and other types fall through without action.
					if (appInfo.getType() == 1) {
						continue;
					}

					if (appInfo.getType() == 3) {
						// 插件类型需要自动下载
						adapter.updateDownUIByAppId(upgradeInfo.getApp_id());
						AppCenterAutoDownHelper.getInstance().startPluginAutoDown(mContext, upgradeInfo, appInfo);
					}

				}

			}
		};

		appCenterService.getAppAutoUpdateInfo(jsonArray.toJSONString(), callback);
	}

	public void enableAppChangeMonitor() {

		// Re-registering replaces any earlier receiver, so at most one refresh receiver is active.
		if (null != refreshBroadcastReceiver) {
			mContext.unregisterReceiver(refreshBroadcastReceiver);
			refreshBroadcastReceiver = null;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welbefen.appstore.refresh");
		refreshBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.welbefen.appstore.refresh")) {
					// With the reload extra set, category pages reload through the listener and
					// the main page reloads from the local store; without it, refresh only
					// re-processes the list already shown.
					if (intent.getBooleanExtra("com.welbefen.appstore.refresh.isNeedReoload", false)) {
						if (isCategoryPage) {
							categoryChangeListener.gridCategoryReLoadData();
						} else
							loadData(false);
					} else
						refresh();
				}
			}
		};
		mContext.registerReceiver(refreshBroadcastReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
	}

	public void disableAppChangeMonitor() {
		if (null != refreshBroadcastReceiver) {
			mContext.unregisterReceiver(refreshBroadcastReceiver);
			refreshBroadcastReceiver = null;
		}
	}

	public boolean isGridEdit() {
		return true;
	}

	public void startEditMode() {

	}

	/**
	 * Leaves edit mode; when a drag happened it rebuilds the top list in the dragged order without
	 * placeholders or the add button, saves that order for the current identity, and then rebuilds
	 * the view data.
	 */
	public void endEdit() {
		if (!isDeleteStatus) {
			return;
		}
		List<String> appOids = new ArrayList<>();
		boolean isOrderChange = false;
		// A non-empty drag snapshot is the only sign that the order changed; without it no order
		// is saved and appOids stays empty.
		if (isDeleteStatus && dragAfterAppInfoList != null && !dragAfterAppInfoList.isEmpty()) {
			adapter.disabeDeleteStatus();
			isDeleteStatus = !isDeleteStatus;
			isOrderChange = true;
			List<AppInfo> currentAppInfoList = appCenterDataStack.peek();
			currentAppInfoList.clear();
			List<AppInfo> afterAppInfoList = new ArrayList<>();
			if (dragAfterAppInfoList != null && !dragAfterAppInfoList.isEmpty()) {
				afterAppInfoList.addAll(dragAfterAppInfoList);
			}
			List<String> appIds = new ArrayList<>();
			for (AppInfo appInfo : afterAppInfoList) {
				// Placeholders and the add button are skipped here because prepareViewData adds
				// them back.
				if (appInfo.isPlaceHolder() || appInfo.isAppCenterAddButton()) {
					continue;
				}
				appIds.add(String.valueOf(appInfo.getApp_id()));
				appOids.add(String.valueOf(appInfo.getOid()));
				currentAppInfoList.add(appInfo);
			}
			ChatDatabase.getInstance(mContext).updateAppOrder(appIds, currentUserInfo.getCurrentIdentity().getId());
		}

		if (null != currentUserInfo) {
			prepareViewData();
		}
		// Category pages always report the end of editing with the reordered oids; the main page
		// tells its edit listener only when the order changed.
		if (isCategoryPage) {
			categoryChangeListener.gridEditEnd(appOids);
		} else if (appCenterManager.getEditModeListener() != null) {
			if (isOrderChange)
				appCenterManager.getEditModeListener().onEndEditMode();
		}
		// stopDrag clears the snapshot so the next edit session starts without a stale order.
		stopDrag();
	}

	/**
	 * Re-reads the current user and, when an identity exists, hides the empty image and reloads
	 * from the server.
	 */
	public void reLoad() {

		currentUserInfo = CacheManager.getInstance().getCurrentUser();
		if (null == currentUserInfo || null == currentUserInfo.getCurrentIdentity()) {
			return;
		}
		nodata.setVisibility(View.GONE);
		loadData(true);

	}

	/**
	 * Shows the empty-data image only when the top list is null or empty; on the main page the add
	 * button keeps the list non-empty.
	 */
	private void onLoad() {
		if (appCenterDataStack.peek() != null && appCenterDataStack.peek().size() > 0) {
			nodata.setVisibility(View.GONE);
		} else {
			nodata.setVisibility(View.VISIBLE);
		}

	}

	public Stack<List<AppInfo>> getStack() {
		return appCenterDataStack;
	}

	/**
	 * Re-runs filtering and placeholders on the list already loaded without reading the store; it
	 * does nothing when the top list is empty.
	 */
	public void refresh() {
		if (appCenterDataStack.peek() == null || appCenterDataStack.peek().isEmpty()) {
			return;
		}
		prepareViewData();
		onLoad();
	}

	public void stopDrag() {
		dragAfterAppInfoList.clear();
		if (isDeleteStatus) {
			isDeleteStatus = !isDeleteStatus;
			adapter.disabeDeleteStatus();
		}
	}

	public void startDrag() {
		if (!isDeleteStatus) {
			isDeleteStatus = true;
			adapter.enableDeleteStatus();
		}
	}

	public void setIsCategoryPage(boolean isCategoryPage) {
		this.isCategoryPage = isCategoryPage;
	}

	public void setCategoryChangeListener(AppCenterCategoryActivity.CategoryChangeListener categoryChangeListener) {
		this.categoryChangeListener = categoryChangeListener;
	}

	public void setCurrentCategoryId(String currentCategoryId) {
		this.currentCategoryId = currentCategoryId;
	}

	/**
	 * Rebuilds the main list from the local store: clear, load, drop apps marked "N", append, then
	 * either ask the server, whose callback calls back here with false, or finish with
	 * prepareViewData, onLoad and the auto-update check.
	 */
	public synchronized void loadData(boolean isFromServer) {

		if (null == currentUserInfo) {
			return;
		}

		// Assumes the user has a current identity; only currentUserInfo itself is null-checked.
		int currentUserId = currentUserInfo.getCurrentIdentity().getId();
		clearAppList();
		List<AppInfo> localApps = AppCenterController.getInstance().loadAppList(this.mContext, currentUserId);
		// 过滤不在主页显示状态的应用
		filterNoCommonUseApps(localApps);
		// 将工作台应用加到应用中心
		addToAppList(localApps);
		// The server path returns early, so prepareViewData and the auto-update check run only
		// once, in the reload the callback triggers.
		if (isFromServer) {
			requestUserApps(localApps, null);
			return;
		}
		prepareViewData();
		onLoad();
		// 自动更新和自动安装
		autoInstallOrUpgrade();

	}

	/**
	 * Removes apps whose common-use value is exactly "N"; a null or any other value keeps the app.
	 */
	private void filterNoCommonUseApps(List<AppInfo> localApps) {
		List<AppInfo> removeApp = new ArrayList<>();
		for (AppInfo appInfo : localApps) {
			if (TextUtils.equals("N", appInfo.getCommonUse())) {
				removeApp.add(appInfo);
			}
		}
		localApps.removeAll(removeApp);
	}

	/**
	 * Stores the completion callback used by requestUserApps; with category ids it loads that
	 * category after the server call, otherwise it does a full main-page load from the server.
	 */
	public synchronized void loadData(final List<String> categoryIds, OnAppCenterViewLoadCallBack callBack) {
		this.callBack = callBack;
		if (categoryIds != null) {
			int currentUserId = currentUserInfo.getCurrentIdentity().getId();
			List<AppInfo> localApps = AppCenterController.getInstance().loadAppList(mContext, currentUserId);
			requestUserApps(localApps, categoryIds);
		} else {
			loadData(true);
		}
	}

	/**
	 * Filters a category's apps, adds the add-button entry when assignCategory is on and none is
	 * present, adds placeholders and pushes the result as a new stack level that onBack can pop.
	 */
	public void loadCategoryData(List<AppInfo> appInfos) {

		filterAppByNet(appInfos);
		filterHideApps(appInfos);
		filterNoCommonUseApps(appInfos);
		if (assignCategory && !containMoreBtn(appInfos)) {
			AppInfo appInfo = new AppInfo();
			// The entry's flag is copied from appCenterAddButton, so with that configuration off
			// it is added without the add-button flag.
			appInfo.setAppCenterAddButton(appCenterAddButton);
			appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
			appInfos.add(appInfo);
		}
		List<AppInfo> placeHolderAppInfos = HandleAppCenterData.getInstance().addPlaceHolder(appInfos, mContext,
				columnNum);
		appCenterDataStack.push(placeHolderAppInfos);
		onLoad();
		adapter.addAllAfterClear(appCenterDataStack.peek());

		autoInstallOrUpgrade();
	}

	public void onBack() {

		// The main list at the bottom is never popped, so onBack on the main page does nothing.
		if (appCenterDataStack.size() > 1) {
			appCenterDataStack.pop();
			onLoad();
			List<AppInfo> liList = appCenterDataStack.peek();
			adapter.addAllAfterClear(liList);
		}

	}

	/**
	 * Fetches the user's apps from the server, stores them, clears the common-use mark of local
	 * apps the server no longer returns, then reloads either the main page or the given
	 * categories.
	 */
	private void requestUserApps(final List<AppInfo> appList, final List<String> categoryIds) {
		ServiceCallback callback = new ServiceCallback(this.mContext) {
			@Override
			public void success(Object obj) {
				if (callBack != null) {
					callBack.loadComplete();
				}
				if (MXKit.getInstance().getKitConfiguration() != null
						&& MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
					// With forced refresh configured, the shared loading state is cleared as soon
					// as the server answers.
					AppSessionState.getInstance().clearLoading();
				}
				if (obj == null) {
					return;
				}
				List<AppInfo> appInfoList = (ArrayList<AppInfo>) obj;
				List<AppInfo> finalApp = new ArrayList<>();
				for (int i = 0; i < appInfoList.size(); i++) {
					AppInfo temp = appInfoList.get(i);
					String appId = temp.getApp_id();
					// Each server app removes its local match from appList, so afterwards appList
					// holds only local apps missing on the server; local [A, B, C] and server [B,
					// C, D] leave [A] and store [B, C, D].
					if (null != appList && !appList.isEmpty()) {

						for (int j = 0; j < appList.size(); j++) {
							AppInfo list = appList.get(j);
							if (list.getApp_id() != null && !"".equals(list.getApp_id())) {
								if (list.getApp_id().equals(appId)) {

									appList.remove(list);
									break;
								}
							}
						}
					}
					finalApp.add(temp);
				}

				if (!finalApp.isEmpty()) {
					AppCenterController.getInstance().updateAppList(mContext, finalApp);
				}

				// Stale local apps are cleared only when the server returned at least one app, so
				// an empty server answer keeps the local list intact.
				if (null != appList && !finalApp.isEmpty()) {
					ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);

					chatDatabase.clearCommonUseApps(appList);
				}

				if (categoryIds == null) {
					loadData(false);
				} else {
					List<AppInfo> categoryListAppInfos = HandleAppCenterData.getInstance()
							.getAppInfoByCategoryId(mContext, categoryIds);
					loadCategoryData(categoryListAppInfos);
				}

			}

			@Override
			public void failure(MXError error) {
				if (callBack != null) {
					callBack.loadComplete();
				}
				// On failure the spinner is hidden and the main page falls back to local data; a
				// category request shows nothing new.
				loading.setVisibility(View.GONE);
				if (categoryIds == null) {
					loadData(false);
				}
			}

		};

		AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE,
				currentUserInfo.getCurrentIdentity().getId(), -1, callback);

	}

	/**
	 * On the main page the top list is filtered, popped, processed by handleMainData, given an add
	 * button if it lacks one and placeholders, then pushed back, so the stack depth stays the
	 * same.
	 */
	private void prepareViewData() {

		if (!isCategoryPage) {

			filterAppByNet(appCenterDataStack.peek());
			filterHideApps(appCenterDataStack.peek());
			List<AppInfo> appInfos = HandleAppCenterData.getInstance().handleMainData(mContext,
					appCenterDataStack.pop());
			if (appCenterAddButton && !containMoreBtn(appInfos)) {
				AppInfo appInfo = new AppInfo();
				appInfo.setAppCenterAddButton(appCenterAddButton);
				appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
				appInfos.add(appInfo);
			}
			List<AppInfo> placeHolderAppInfos = HandleAppCenterData.getInstance().addPlaceHolder(appInfos, mContext,
					columnNum);
			appCenterDataStack.push(placeHolderAppInfos);
			onLoad();
			adapter.addAllAfterClear(appCenterDataStack.peek());

		} else {

			filterAppByNet(appCenterDataStack.peek());
			filterHideApps(appCenterDataStack.peek());
			onLoad();
			List<AppInfo> placeHolderAppInfos = HandleAppCenterData.getInstance()
					.addPlaceHolder(appCenterDataStack.peek(), mContext, columnNum);
			adapter.addAllAfterClear(placeHolderAppInfos);
		}
	}

	public interface OnAppCenterViewLoadCallBack {
		public void loadComplete();
	}

	public void setGridViewEditEnable(boolean canEdit) {

	}

	/**
	 * Handles message 0, whose obj is an app id, by asking the user to confirm removal of that
	 * app.
	 */
	class PublicGridHandler extends Handler {
		private PublicGridHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				final String obj = (String) msg.obj;
				MXDialog.Builder builder = new MXDialog.Builder(mContext);
				builder.setMessage(R.string.mx_ask_uninstall_app);

				builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

						if (null == userAccount) {
							return;
						}

						ChatDatabase caChatDatabase = ChatDatabase.getInstance(mContext);
						// The app is looked up for the current identity before deletion so its
						// category members can be handled after the server call.
						final AppInfo appInfo = caChatDatabase.getAppInfoByAppId(
								userAccount.getCurrentIdentity().getId(), obj);

						String appIDs = HandleAppCenterData.getInstance().getAppIds(mContext, appInfo);

						appCenterService.deleteApp(appIDs, new ServiceCallback(mContext, true,
								mContext.getResources().getString(R.string.mx_warning_dialog_title),
								mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
							@Override
							public void success(Object response) {
								MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(context, obj,
										0);

								ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);

								chatDatabase.clearAppCommonUse(obj, currentUserInfo.getCurrentIdentity().getId());

								if (appInfo != null) {
									appCenterManager.unInstallApp(mContext, appInfo);

									// Deleting a category (type 0) also resets the unread count
									// and common-use mark of each app it lists.
									if (appInfo.getType() == 0) {

										List<AppInfo> appInfos = HandleAppCenterData.getInstance()
												.getAppInfoByCategoryId(mContext, appInfo.getApps());
										for (AppInfo info : appInfos) {

											MXUIEngine.getInstance().getAppCenterManager()
													.setAppUnreadCount(context, info.getApp_id(), 0);

											ChatDatabase chatDB = ChatDatabase.getInstance(mContext);

											chatDB.clearAppCommonUse(info.getApp_id(),
													currentUserInfo.getCurrentIdentity().getId());
										}
									}
								}

								// After a successful delete the category page reloads through its
								// listener and the main page reloads from the local store.
								if (isCategoryPage) {
									categoryChangeListener.gridCategoryReLoadData();

								} else {
									loadData(false);

								}

							}

							@Override
							public void failure(MXError error) {
								super.failure(error);
							}
						});
					}
				});
				builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	/**
	 * Sends the start of edit mode to the category listener on category pages, or to the manager's
	 * edit listener on the main page when one is set.
	 */
	private void switchViewStateToEdit(int position) {
		if (isCategoryPage) {
			categoryChangeListener.gridEditStart();

		} else {

			if (appCenterManager.getEditModeListener() != null) {
				appCenterManager.getEditModeListener().onStartEditMode();
			}
		}
	}

}
