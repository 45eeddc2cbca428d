/*
 * Shares download state across screens through one lazily created instance. downloadingApps is a
 * list of app ids that may contain duplicates. currentShowAppProgressViews maps each app id to the
 * TextViews showing its progress. A view is tied to one app at a time. The start, stop and update
 * methods look up the views at call time and post the changes to the main looper, so download code
 * may call them from any thread.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks which apps are downloading and which TextViews show progress for each appId. The
 * collections are plain, unsynchronised ones. The views are held weakly, so a view of a closed
 * screen, and its Activity, can be freed.
 */
public class AppCenterDownloadManager {

	private static AppCenterDownloadManager instance;

	public static AppCenterDownloadManager getInstance() {

		// The check and creation are not locked, so the first call should come from a single
		// thread.
		if (instance == null) {
			instance = new AppCenterDownloadManager();
		}

		return instance;
	}

	private Map<String, Set<TextView>> currentShowAppProgressViews = new HashMap<String, Set<TextView>>();

	private List<String> downloadingApps = new ArrayList<String>();

	private AppCenterDownloadManager() {

	}

	public void addDownloadingApps(String appId){

		// Duplicates are kept: an id added twice needs two removeDownloadingApps calls before
		// appIsDownloading returns false.
		downloadingApps.add(appId);
	}

	public void addProgressView(String appId, TextView progressView) {

		//Clean existing mapping of view
		Collection<String> keys = currentShowAppProgressViews.keySet();

		// Keys are collected first and the views are removed in a second loop, so no set is
		// changed while the map is being iterated. This lets a recycled view show only the
		// progress of the app it was last bound to.
		List<String> waitingRemoveKeys = new ArrayList<String>();

		for(String _key : keys){
			Set<TextView> currentViews = currentShowAppProgressViews.get(_key);
			if(currentViews != null){
				for(TextView currentView : currentViews){
					// Matching is by hashCode. Removal in the next loop uses the set's own
					// equality on the exact view passed.
					if(currentView.hashCode() == progressView.hashCode()){
						waitingRemoveKeys.add(_key);
					}
				}
			}
		}

		for(String waitingRemoveKey : waitingRemoveKeys){
			Set<TextView> currentViews = currentShowAppProgressViews.get(waitingRemoveKey);
			if(currentViews != null){
				currentViews.remove(progressView);
			}
		}

		Set<TextView> views = currentShowAppProgressViews.get(appId);
		if (views == null) {
			// Each app id gets a weak-keyed set the first time a view is bound to it.
			views = Collections.newSetFromMap(new WeakHashMap<TextView, Boolean>());
		}

		views.add(progressView);

		currentShowAppProgressViews.put(appId, views);
	}

	public boolean appIsDownloading(String appId){

		return downloadingApps.contains(appId);
	}

	public void removeDownloadingApps(String appId){

		downloadingApps.remove(appId);
	}

	public void startProgress(final Context context, String appId) {

		// An app with no registered views makes this a no-op. Views added after the post are still
		// covered, because the live set is captured.
		final Set<TextView> views = currentShowAppProgressViews.get(appId);

		if (views != null) {

			// Posting to the main looper lets background download code change view visibility
			// safely.
			new Handler(context.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {

					for (TextView view : views) {
						view.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	public void stopProgress(final Context context, String appId) {

		final Set<TextView> views = currentShowAppProgressViews.get(appId);

		if (views != null) {

			new Handler(context.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {

					for (TextView view : views) {
						view.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Each update also makes the view visible, so calling startProgress first is not required.
	 */
	public void updateProgress(final Context context, String appId, final String progressString) {

		final Set<TextView> views = currentShowAppProgressViews.get(appId);

		if (views != null) {

			new Handler(context.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {

					for (TextView view : views) {
						view.setVisibility(View.VISIBLE);
						view.setText(progressString);
					}
				}
			});
		}
	}
}
