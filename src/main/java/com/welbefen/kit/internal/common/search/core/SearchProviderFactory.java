/*
 * Hands out one cached SearchProvider per type string from a lazily created singleton.
 */
package com.welbefen.kit.internal.common.search.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchProviderFactory {
    private static SearchProviderFactory instance;
    /**
     * Maps each type key to its provider. Repeated lookups reuse the same instance and its state,
     * such as GroupSearch's multiUserOnly and HistoryMsgSearch's conversation index.
     */
    private Map<String, SearchProvider> providers;

    private SearchProviderFactory() {
        providers = new HashMap<>();
    }

    public static SearchProviderFactory getInstance() {
        if (instance == null) {
            instance = new SearchProviderFactory();
        }
        return instance;
    }

    /**
     * A cached provider is returned before context is used, so only the first call's context
     * reaches a constructor.
     */
    public SearchProvider getProvider(Context context, String type) {
        SearchProvider searchProvider = providers.get(type);
        if (searchProvider != null) return searchProvider;
        if (TextUtils.equals(type, "contacts")) {
            searchProvider = new ContactSearchTask();
            providers.put(type, searchProvider);
        } else if (TextUtils.equals(type, "group")) {
            searchProvider = new GroupSearch();
            providers.put(type, searchProvider);
        } else if (TextUtils.equals(type, "historyMsg")) {
            searchProvider = new HistoryMsgSearch(context);
            providers.put(type, searchProvider);
        } else if (TextUtils.equals(type, "app")) {
            searchProvider = new AppSearchTask(context, false);
            providers.put(type, searchProvider);
        } else if (TextUtils.equals(type, "subOcu")) {
            searchProvider = new SubscribedOcuSearch();
            providers.put(type, searchProvider);
        } else if (TextUtils.equals(type, "unsubOcu")) {
            searchProvider = new UnsubscribedOcuSearch();
            providers.put(type, searchProvider);
        } else if (!TextUtils.isEmpty(type)) {
            if (TextUtils.equals("cloudFile", type)) {
                return null;
            }
            searchProvider = new GlobalSearch();
            providers.put(type, searchProvider);
        }
        return searchProvider;
    }
}
