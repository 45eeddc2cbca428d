/*
 * Opens backlog screens when the kit launches this plugin. Both start overloads end in the
 * four-argument one, which first requires the backlog feature from FeatureChecker. It then shows
 * the full list for empty params, or a single item for a query-like params string.
 */
package com.welbefen.kit.plugin.android.backlog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.backlog.AllBackLogActivity;
import com.welbefen.kit.internal.backlog.BackLogActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.plugin.android.MXPlugin;

public class BackLog extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath) {
        super.start(context, mxAppInfo, customURLPath);
        // The three-argument form passes null params, so it always reaches the full backlog list
        // once the feature check passes.
        start(context, mxAppInfo, customURLPath, null);
    }

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath, String params) {
        super.start(context, mxAppInfo, customURLPath, params);
        // When the feature is off, the license toast is shown and nothing opens.
        if (!FeatureChecker.getInstance(context).isGtasksEnabled()) {
            KitCommonUtils.showToastResId(context, R.string.mx_license_content, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(params)) {
            AllBackLogActivity.start(context);
        } else {
            String[] splitStr = params.split("&");
            if (splitStr != null && splitStr.length > 0) {
                String gtaskId = null;
                // Keys are matched with contains, and the value is the text after the first "=".
                // For "conversation_id=12&gtasksId=34", gtaskId is "34". A piece without "="
                // yields the whole piece, and a later gtasksId overwrites an earlier one.
                for (int i = 0; i < splitStr.length; i++) {
                    if (splitStr[i].contains("conversation_id")) {
                        String conversationId = splitStr[i].substring(splitStr[i].indexOf("=") + 1, splitStr[i].length());
                    } else if (splitStr[i].contains("gtasksId")) {
                        gtaskId = splitStr[i].substring(splitStr[i].indexOf("=") + 1, splitStr[i].length());
                    }
                }
                // Called even when no gtasksId piece was found, in which case gtaskId is still
                // null.
                BackLogActivity.startWithBacklogId(context, null, 100, -99, -1, gtaskId);
            }
        }
    }
}
