/*
 * Gathers network diagnostics as text. detectConnectionSpeed runs an asynchronous bandwidth
 * measurement and turns the resulting ConnectionQuality into a labelled string. buildNetworkInfo
 * joins the SIM operator name with a coarse network type from getOperatorName and getNetworkType.
 * isNetworkConnected is a separate yes/no check over all networks, and every method is static and
 * keeps no state.
 */
package com.welbefen.kit.internal.core.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.network.connectionclass.ConnectionQuality;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.NetworkSpeedChecker;

public class NetworkUtils {

    /**
     * The result reaches callback later, once the checker finishes measuring; failures are
     * forwarded unchanged.
     */
    public static void detectConnectionSpeed(Context context, final ServiceCallback callback) {
        NetworkSpeedChecker checker = new NetworkSpeedChecker(new ServiceCallback(context) {
            @Override
            public void success(Object data) {
                // Data that is not a ConnectionQuality is dropped, and callback then receives
                // neither success nor failure.
                if (data instanceof ConnectionQuality) {
                    ConnectionQuality bandwidth = (ConnectionQuality) data;
                    String bandwidthDesc = "";
                    // Appends the tier's bandwidth range to the enum name, so GOOD becomes "GOOD (
                    // between 550 and 2000 kbps.)"; any other quality is sent as its bare name.
                    if (bandwidth == ConnectionQuality.EXCELLENT) {
                        bandwidthDesc = bandwidth + " ( over 2000 kbps.)";
                    } else if (bandwidth == ConnectionQuality.GOOD) {
                        bandwidthDesc = bandwidth + " ( between 550 and 2000 kbps.)";
                    } else if (bandwidth == ConnectionQuality.MODERATE) {
                        bandwidthDesc = bandwidth + " ( between 150 and 550 kbps.)";
                    } else if (bandwidth == ConnectionQuality.POOR) {
                        bandwidthDesc = bandwidth + " ( under 150 kbps.)";
                    } else {
                        bandwidthDesc = bandwidth.toString();
                    }
                    callback.success(bandwidthDesc);
                }
            }

            @Override
            public void failure(MXError error) {
                callback.failure(error);
            }
        });
        checker.startMeasure();
    }

    /**
     * Each resource label is followed directly by its value, with no separator added here.
     */
    public static String buildNetworkInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.mx_network_detect_operator_name)).append(getOperatorName(context));
        sb.append(context.getString(R.string.mx_network_detect_network_type)).append(getNetworkType(context));
        return sb.toString();
    }

    /**
     * Get type of current active network
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return "";
        }

        // Results are "WIFI", "2G", "3G", "4G", a raw mobile subtype name, or "none". An available
        // network of any other type leaves netType empty, so it ends up as "none".
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        String netType = "";

        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "WIFI";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype name is kept as the fallback for subtypes not listed in the cases
                // below.
                netType = activeNetInfo.getSubtypeName();
                switch (activeNetInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
                    case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2g
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3g
                        // TD-SCDMA networkType is 17
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                        netType = "4G";
                        break;
                    // A subtype outside the listed constants keeps its reported name unless it
                    // matches one of three 3G standards; for example, "TD-SCDMA" becomes "3G".
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if (netType.equalsIgnoreCase("TD-SCDMA")
                                || netType.equalsIgnoreCase("WCDMA")
                                || netType.equalsIgnoreCase("CDMA2000")) {
                            netType = "3G";
                        }
                        break;
                }
            }
        }
        // Covers the cases of no active network, an unavailable one, or an empty subtype name.
        if (TextUtils.isEmpty(netType)) {
            netType = "none";
        }
        return netType;
    }

    /**
     * Falls back to "none" when the telephony service is missing or the SIM reports an empty or
     * null operator name.
     */
    public static String getOperatorName(Context context) {
        String operatorName = "";
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "none";
        }

        if (!TextUtils.isEmpty(manager.getSimOperatorName())) {
            operatorName = manager.getSimOperatorName();
        } else {
            operatorName = "none";
        }
        return operatorName;
    }

    /**
     * Returns true as soon as any network is connected or still connecting, so a link that is
     * still being set up already counts.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }

        NetworkInfo info[] = connectivity.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED
                        || info[i].getState() == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }
}
