/*
 * Keeps automatic check-in state in the app's private shared preferences: the last policy as
 * fastjson text, and the day of the last check-in, so the check-in flag lapses by itself on a new
 * day without being cleared. Every accessor reopens the same preferences file through the
 * application context, so any Context may be passed. It also reads the BSSID of the connected
 * Wi-Fi access point.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.attendance.model.bean.PolicyInfo;

/**
 * What automatic check-in remembers: the policy as last fetched and whether the user has checked in
 * today (a check-in of an earlier day does not count).
 */
public class AttendStore {

    private static final String NAME = "mx_attendance";
    private static final String KEY_POLICY = "policy";
    private static final String KEY_CHECKED_IN_DAY = "checked_in_day";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isCheckedIn(Context context) {
        // True only when the stored day equals DateUtil.today() at the time of the call; a day
        // stored earlier, or no day at all, gives false.
        return DateUtil.today().equals(preferences(context).getString(KEY_CHECKED_IN_DAY, null));
    }

    public static void setCheckedIn(Context context, boolean checkedIn) {
        // Putting null removes the key, so setCheckedIn(false) clears the day rather than storing
        // an empty value.
        preferences(context).edit().putString(KEY_CHECKED_IN_DAY, checkedIn ? DateUtil.today() : null).apply();
    }

    /** A null policy removes the stored one. */
    public static void savePolicyInfo(Context context, PolicyInfo policyInfo) {
        preferences(context).edit().putString(KEY_POLICY, policyInfo == null ? null : JSON.toJSONString(policyInfo)).apply();
    }

    public static PolicyInfo getPolicyInfo(Context context) {
        String json = preferences(context).getString(KEY_POLICY, null);
        // Null when nothing is stored; otherwise the stored text is parsed back into a PolicyInfo.
        return json == null ? null : JSON.parseObject(json, PolicyInfo.class);
    }

    /** The MAC address of the Wi-Fi access point the device is connected to, or null. */
    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String bssid = info == null ? null : info.getBSSID();
        // Null when there is no Wi-Fi service, no connection info or no BSSID, and also when the
        // BSSID equals the one fixed address checked here.
        return bssid == null || "02:00:00:00:00:00".equals(bssid) ? null : bssid;
    }
}
