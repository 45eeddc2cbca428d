/*
 * A process-wide helper that turns news filter values into GET parameters and passes them with the
 * caller's address to MXAPI.invokeRequest. The callback receives the reply.
 */
package com.welbefen.kit.ui.news.Uitls.PreferenceUtils;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.callback.MXRequestCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the news address that the host configured for a page of a category's articles and
 * banners; the reply body ({"data":{"articles":[..],"carousel_figures":[..]}}) goes to the
 * callback as it is.
 */
public class NewsHttpUtils {

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static NewsHttpUtils instance;
    private final Context context;

    private NewsHttpUtils(Context context) {
        // Keeps the application context so that the singleton does not hold on to the calling
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance. Later contexts are
     * ignored.
     */
    public static synchronized NewsHttpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NewsHttpUtils(context);
        }
        return instance;
    }

    /** GET url with keyword, category_id, tag, limit, page (from 0) and group_id; empty values are left out. */
    public void geteNewsRsult(String url, String keyword, String category, String tag, int limit, int pageNumber,
            String groupId, MXRequestCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        add(params, "keyword", keyword);
        add(params, "category_id", category);
        add(params, "tag", tag);
        // limit and page are always sent, because their string form is never empty. A limit of 0
        // is sent as "0".
        add(params, "limit", String.valueOf(limit));
        add(params, "page", String.valueOf(pageNumber));
        add(params, "group_id", groupId);
        MXAPI.getInstance(context).invokeRequest(url, "GET", params, null, null, null, null, null, callBack);
    }

    /**
     * Skips null and empty values, so the server sees the parameter as absent rather than blank.
     */
    private static void add(List<NameValuePair> params, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.add(new BasicNameValuePair(name, value));
        }
    }
}
