/*
 * Searches the user's apps for a keyword and posts up to one more than the engine's display limit
 * as AppSearchResult rows under REFRESH_SEARCH_DATA_APPS. A three-value state decides each search:
 * INITIAL first loads every app through AppCenterService and then searches, LOADED searches at
 * once, and LOADING ignores the call except for storing the keyword. The constructor may skip the
 * full load by marking the task LOADED when the local database already holds non-common apps for
 * the current identity. Each reply is dropped unless the engine still lists its keyword as a
 * wanted condition.
 */
package com.welbefen.kit.internal.common.search.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.search.bean.AppSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.SearchServiceCallback;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class AppSearchTask extends SearchProvider {

	/**
	 * Written both by the constructor's background thread and by the load callbacks; search() only
	 * reads it.
	 */
	private int state = STATE_INITIAL;

	private static final int STATE_INITIAL = 100;
	private static final int STATE_LOADING = 101;
	private static final int STATE_LOADED = 102;

	/**
	 * Holds the latest keyword; searchAppsAndPost reads this field rather than a parameter, so a
	 * search issued during LOADING is the one run once loading ends.
	 */
	private String keyword;

	/**
	 * With forceUseService the task stays INITIAL, so the first search loads all apps from the
	 * service. Otherwise a thread checks the database and may set LOADED. A search() made before
	 * that thread finishes still sees INITIAL and starts a full load.
	 */
	public AppSearchTask(Context context, boolean forceUseService) {
		if (forceUseService) {
			state = STATE_INITIAL;
		} else {
			// query the local apps on a background thread
			new Thread(new Runnable() {

				@Override
				public void run() {

					UserAccount account = CacheManager.getInstance().getCurrentUser();
					// Without a signed-in user or identity the state stays INITIAL, so the first
					// search takes the full-load path.
					if (account == null || account.getCurrentIdentity() == null) {
						return;
					}
					boolean result = ChatDatabase.getInstance(context).hasNonCommonApps(account.getCurrentIdentity().getId());
					if (!result) {
						state = STATE_INITIAL;
					} else {
						state = STATE_LOADED;
					}
				}
			}).start();
		}
	}

	/**
	 * Does nothing and posts nothing when there is no current user or identity.
	 */
	private void searchAppsAndPost(final Context context) {

		UserAccount account = CacheManager.getInstance().getCurrentUser();
		if (account == null || account.getCurrentIdentity() == null) {
			return;
		}

		// Requests one result more than the display limit, e.g. 4 when getShowResultNum() is 3.
		AppCenterController.getInstance().searchApps(account.getCurrentIdentity().getId(), keyword, CommonSearchEngine.getInstance().getShowResultNum() + 1, new SearchServiceCallback(context, keyword) {

			@Override
			public void failure(MXError error) {
				super.failure(error);
				// A failed request still posts, with a null list, so the apps slot gets an answer
				// either way.
				AppSearchTask.this.postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_APPS);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object data) {
				super.success(data);
				// Drops a reply whose keyword the engine no longer lists, e.g. after
				// conditionListClear(); nothing is posted then.
				if (!CommonSearchEngine.getInstance().conditionListContain(getKeyword())) {
					return;
				}
				if (data == null) {
					AppSearchTask.this.postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_APPS);
					return;
				}
				List<AppInfo> results = (List<AppInfo>) data;
				List<BaseSearchResult> temps = new ArrayList<BaseSearchResult>();
				for (AppInfo item : results) {
					AppSearchResult appResult = new AppSearchResult();
					appResult.setAppInfo(item);
					appResult.setAvatarUrl(item.getAvatar_url());
					List<String> categories = item.getCategories();
					// Each category value is looked up as an AppInfo in the local database, and
					// the names are joined with " | ". For example, two categories give "NameA |
					// NameB", and a null or empty list gives the localized "others" string.
					String content = "";
					if (categories == null || categories.size() == 0) {
						content = context.getString(R.string.mx_app_category_others);
					} else {
						for (int i = 0; i < categories.size(); i++) {
							String category = categories.get(i);
							AppInfo categoryInfo = ChatDatabase.getInstance(context).queryAppInfo(account.getCurrentIdentity().getId(), category);
							if (i == categories.size() - 1) {
								content += categoryInfo.getName();
							} else {
								content += categoryInfo.getName();
								content += " | ";
							}
						}
					}
					appResult.setContent(content);
					// Formats the keyword inside the app name; an empty formatted result falls
					// back to the plain name.
					String title = ListLogFormatter.format(context, new StringBuilder(item.getName()), getKeyword(), 0);
					if (TextUtils.isEmpty(title)) {
						appResult.setTitle(item.getName());
					} else {
						appResult.setTitle(title);
					}
					temps.add(appResult);
				}
				AppSearchTask.this.postResult((Activity) context, temps, CommonSearchEngine.REFRESH_SEARCH_DATA_APPS);
			}
		});
	}

	/**
	 * Marks the task LOADING so further search() calls only update the keyword. Success and
	 * failure of the load both set LOADED and run the search, so a failed load is not tried again
	 * by this task.
	 */
	private void loadAllAppsThenSearch(final Context context) {
		state = STATE_LOADING;
		AppCenterService center = new AppCenterService();
		center.loadAllApps(new ServiceCallback(context) {

			@Override
			public void failure(MXError error) {
				super.failure(error);
				AppSearchTask.this.state = STATE_LOADED;
				AppSearchTask.this.searchAppsAndPost(context);
			}

			@Override
			public void success(Object data) {
				super.success(data);
				AppSearchTask.this.state = STATE_LOADED;
				AppSearchTask.this.searchAppsAndPost(context);
			}
		});
	}

	@Override
	public void search(final Context context, String condition) {
		keyword = condition;
		switch (state) {
		case STATE_INITIAL:
			loadAllAppsThenSearch(context);
			break;
		case STATE_LOADED:
			searchAppsAndPost(context);
			break;
		// LOADING lands here; the search for the stored keyword happens when the load callback
		// fires.
		default:
			break;
		}
	}
}
