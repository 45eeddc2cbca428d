/*
 * Sends two requests through MXAPI, both silent and both reporting failures through mxError: a GET
 * of the check-in policy, parsed into PolicyInfo, and a POST of one check-in. The static checks
 * then judge a place and a moment against a PolicyInfo.Policy. They measure the distance to each
 * allowed place, match the Wi-Fi access point's MAC address against the policy's list, and compare
 * the current time with the auto check-in window. Each check returns false for a null policy.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.attendance.model.bean.AttendInfo;
import com.welbefen.kit.attendance.model.bean.PolicyInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The attendance server calls (the user's check-in policy, a check-in) and the policy's rules: in
 * which places, office Wi-Fi networks and hours a check-in counts.
 */
public class AttendApi {

    static final String POLICY_PATH = "/api/v1/attendance/policy";
    static final String CHECK_IN_PATH = "/api/v1/attendance/check_in";
    /**
     * The mean Earth radius; because of it, distance returns meters.
     */
    private static final double EARTH_RADIUS_METERS = 6371000;

    /** Hands the PolicyInfo to callBack. */
    public static void fetchPolicy(Context context, final MXCommonCallBack callBack) {
        MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
        requestInfo.setMethod("GET");
        requestInfo.setRequestUrl(POLICY_PATH);
        requestInfo.setParams(new ArrayList<NameValuePair>());
        requestInfo.setSilent(true);
        MXAPI.getInstance(context).invokeRequest(requestInfo, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String result) {
                // An empty body is passed on as null, so callBack must accept a null policy;
                // malformed JSON makes fastjson throw inside onSuccess.
                callBack.onSuccess(TextUtils.isEmpty(result) ? null : JSON.parseObject(result, PolicyInfo.class));
            }

            @Override
            public void onFailure(MXError error) {
                callBack.mxError(error);
            }
        });
    }

    /** Hands the server's answer to callBack. */
    public static void checkIn(Context context, AttendInfo attendInfo, final MXCommonCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("automatic", String.valueOf(attendInfo.isAutomatic())));
        // A Wi-Fi check-in sends only the access point's MAC address; without one, the latitude
        // and longitude are sent instead, never both.
        if (attendInfo.getWifiMacAddress() != null) {
            params.add(new BasicNameValuePair("wifi_mac_address", attendInfo.getWifiMacAddress()));
        } else {
            params.add(new BasicNameValuePair("latitude", String.valueOf(attendInfo.getLatitude())));
            params.add(new BasicNameValuePair("longitude", String.valueOf(attendInfo.getLongitude())));
        }
        MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
        requestInfo.setMethod("POST");
        requestInfo.setRequestUrl(CHECK_IN_PATH);
        requestInfo.setParams(params);
        requestInfo.setSilent(true);
        MXAPI.getInstance(context).invokeRequest(requestInfo, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFailure(MXError error) {
                callBack.mxError(error);
            }
        });
    }

    /** True when the policy allows any place or the location lies within the range of one of its places. */
    public static boolean isInLocationRange(PolicyInfo.Policy policy, MXLocationData location) {
        if (policy == null || location == null) {
            return false;
        }
        // An unlimited policy accepts any location without looking at the place list.
        if (policy.isPlaceUnLimit()) {
            return true;
        }
        if (policy.getPlaceList() == null) {
            return false;
        }
        for (PolicyInfo.Place place : policy.getPlaceList()) {
            // Each place's range is compared directly with the meters from distance, and the first
            // place in range ends the search.
            if (distance(place.getLat(), place.getLon(), location.getMXLatitude(), location.getMXLongitide()) <= place.getRange()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInWifiRange(PolicyInfo.Policy policy, String wifiMacAddress) {
        if (policy == null || policy.getWifiInfoList() == null || wifiMacAddress == null) {
            return false;
        }
        for (PolicyInfo.WifiInfo wifi : policy.getWifiInfoList()) {
            // Case is ignored, so "aa:bb" and "AA:BB" match; an entry with a null address never
            // matches.
            if (wifiMacAddress.equalsIgnoreCase(wifi.getMacAddress())) {
                return true;
            }
        }
        return false;
    }

    /** Not on a rest day, and now within the policy's automatic check-in hours (HH:mm) when it has them. */
    public static boolean canCheckIn(PolicyInfo.Policy policy) {
        if (policy == null || policy.isRest()) {
            return false;
        }
        // Zero-padded 24-hour HH:mm strings sort like times, so plain string comparison works as
        // long as the policy's bounds use the same two-digit form, e.g. 08:30 lies within 08:00 to
        // 09:00. Both bounds are inclusive, and an empty bound leaves that side open.
        String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        String start = policy.getAutoCheckInTimeStart();
        String end = policy.getAutoCheckInTimeEnd();
        return (TextUtils.isEmpty(start) || now.compareTo(start) >= 0)
                && (TextUtils.isEmpty(end) || now.compareTo(end) <= 0);
    }

    /** The distance in meters between two points given in degrees. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula: a is the squared half-chord between the points, and 2·R·asin(√a) is
        // the arc length, e.g. 0.001° of latitude is about 111 m.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
    }
}
