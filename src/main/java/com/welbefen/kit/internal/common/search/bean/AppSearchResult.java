/*
 * Result row for an app search: it carries the matched AppInfo along with the display fields
 * inherited from BaseSearchResult.
 */
package com.welbefen.kit.internal.common.search.bean;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

public class AppSearchResult extends BaseSearchResult {

	private AppInfo appInfo;

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

}
