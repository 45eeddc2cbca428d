/*
 * Launches the calendar app through the kit's URL launcher. After the schedule feature check, the
 * target URL is built from the app id string resource. Any JSON params are copied into a
 * NativeOperation's extension map, and the operation is then constructed and launched with that
 * URL.
 */
package com.welbefen.kit.plugin.android.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.Iterator;
import java.util.Map;

public class CalendarPlugin extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath, String params) {
        // Without the schedule feature only the license toast appears.
        if (!FeatureChecker.getInstance(context).isCalendarScheduleEnabled()) {
            KitCommonUtils.showToastResId(context, R.string.mx_license_content, Toast.LENGTH_SHORT);
            return;
        }
        String calendarUrl = "launchApp://" + ResourceUtils.getStringByName(context,"mx_calendar_app_id");
        NativeOperation nativeOperation = new NativeOperation();
        if (!TextUtils.isEmpty(params)) {
            // Params must be a JSON object; each value is cast to String, so a number or nested
            // object value throws ClassCastException.
            Map tmpMap = JSON.parseObject(params);
            Iterator iterator = tmpMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                ((Map) nativeOperation.getExtParamMap()).put(entry.getKey(), (String) entry.getValue());
            }
        }
        nativeOperation.construct(calendarUrl);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, calendarUrl, null, false);
    }

    @Override
    public void uninstall(Context context, MXAppInfo mxAppInfo) {
        super.uninstall(context, mxAppInfo);
    }

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath) {
        // Null params skip the JSON step, so the launch carries no extra entries.
        start(context, mxAppInfo, customURLPath, null);
    }
}
