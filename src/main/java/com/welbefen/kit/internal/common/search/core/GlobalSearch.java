package com.welbefen.kit.internal.common.search.core;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.core.service.KeywordCallback;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for every non-empty type the factory does not name explicitly. Posts the results with what
 * code 106.
 */
public class GlobalSearch extends SearchProvider {

    @Override
    public void search(Context context, String keywords) {
        // There is no current-user check here. A reply for a keyword that is no longer current is
        // dropped in success, as the other providers do.
        CommonSearchEngine.getInstance().getGlobalSearchInfo(keywords, null, 0, 4, new KeywordCallback(context, keywords) {
            @Override
            public void failure(MXError error) {
                MXLog.log("mxdebug", "getGlobalSearchInfo error = " + error.toString());
                postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_GLOBAL_INFO);
            }

            @Override
            public void success(Object t) {
                // A reply for a keyword that has since changed is dropped, so that it is not shown
                // under the new one.
                if (!CommonSearchEngine.getInstance().conditionListContain(getWord())) {
                    return;
                }
                if (t != null) {
                    List<BaseSearchResult> list = (List) t;
                    // A null or empty list is posted as null. A non-empty list is copied before
                    // posting.
                    if (list == null || list.size() == 0) {
                        postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_GLOBAL_INFO);
                    } else {
                        List<BaseSearchResult> results = new ArrayList<>(list);
                        postResult((Activity) context, results, CommonSearchEngine.REFRESH_SEARCH_DATA_GLOBAL_INFO);
                    }
                } else {
                    postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_GLOBAL_INFO);
                }
            }
        });
    }
}
