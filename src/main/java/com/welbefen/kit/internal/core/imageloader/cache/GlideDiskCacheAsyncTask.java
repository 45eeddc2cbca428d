/*
 * Wraps the blocking cache lookup of GlideDiskCacheSyncTask in an AsyncTask. The first URL given
 * to execute is looked up on a worker thread, and the file is then delivered to the callback's
 * onSuccess on the main thread. A miss or an error also arrives as onSuccess(null), so onSuccess
 * is the only callback method ever called.
 */
package com.welbefen.kit.internal.core.imageloader.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import java.io.File;

/**
 * Looks an image up in Glide's disk cache in the background and hands the cached file (or null)
 * to the callback's onSuccess on the main thread.
 */
public class GlideDiskCacheAsyncTask extends AsyncTask<String, Void, File> {

    private final Context context;
    private final MXCommonCallBack callBack;

    public GlideDiskCacheAsyncTask(Context context, MXCommonCallBack callBack) {
        // Only the application context is kept, so a task that outlives an Activity does not hold
        // on to that Activity.
        this.context = context.getApplicationContext();
        this.callBack = callBack;
    }

    @Override
    protected File doInBackground(String... urls) {
        // Only the first URL is used; with none given the result is null without touching Glide.
        return urls.length == 0 ? null : GlideDiskCacheSyncTask.getImageCacheFile(context, urls[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        if (callBack != null) {
            callBack.onSuccess(file);
        }
    }
}
