/*
 * Detects which vendor Android build the device runs, using system properties and the Build
 * fields. getSystemProperty runs the getprop shell command and returns the first line it prints,
 * or null on an IOException. Most vendor checks are built on that call. getEmuiVersion instead
 * reads the property through reflection on android.os.SystemProperties. The class keeps no state,
 * so its methods can be called in any order.
 */
package com.welbefen.kit.permission.rom;

import android.os.Build;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class RomUtils {
    private static final String TAG = "RomUtils";

    /**
     * 是否小米机型
     */

    public static boolean checkIsMiuiRom() {
        // getSystemProperty can return null; TextUtils.isEmpty treats null like an empty string,
        // so a failed read counts as not MIUI.
        String miui_version_name = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miui_version_name);
    }

    public static int getMiuiVersion() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (version != null) {
            try {
                // Drops the first character and parses the rest, e.g. "V12" gives 12. An empty
                // value makes substring throw; that is caught, and -1 is returned.
                return Integer.parseInt(version.substring(1));
            } catch (Exception e) {
                MXLog.e(TAG, "get miui version code error, version : " + version);
            }
        }
        return -1;
    }

    /**
     * 是否华为机型
     */
    public static boolean checkIsHuaweiRom() {
        String emuiVersion = getEmuiVersion();
        MXLog.log("mxdebug", "[RomUtils][checkIsHuaweiRom] ro.product.manufacturer {} and emui version {} ", Build.MANUFACTURER, emuiVersion);
        // Manufacturer names are lowercased before matching. A device still counts as Huawei when
        // only a non-empty EMUI version is found.
        return Build.MANUFACTURER.toLowerCase().contains("huawei")
                || Build.MANUFACTURER.toLowerCase().contains("honor")
                || !TextUtils.isEmpty(emuiVersion);
    }

    /**
     * 是否魅族机型
     */
    public static boolean checkIsMeizuRom() {
        String meiZuFlymeOSFlag = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(meiZuFlymeOSFlag)) {
            return false;
        }
        // The lowercased comparison matches "flyme" in any letter case.
        return meiZuFlymeOSFlag.contains("flyme") || meiZuFlymeOSFlag.toLowerCase().contains("flyme");
    }

    /**
     * 是否VIVO机型
     */
    public static boolean isVIVO() {
        String systemProperty = getSystemProperty("ro.vivo.os.name");
        return !TextUtils.isEmpty(systemProperty);
    }

    public static boolean isOnePlus() {
        return "OnePlus".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 是否oppo手机
     */
    public static boolean checkIsOppoRom() {
        // Matches only the two exact spellings "OPPO" and "oppo", as a substring of the
        // manufacturer.
        return Build.MANUFACTURER.contains("OPPO") || Build.MANUFACTURER.contains("oppo");
    }

    /**
     * 是否360手机
     */
    public static boolean checkIs360Rom() {
        // Substring match, so any manufacturer name containing "360" also counts.
        return Build.MANUFACTURER.contains("QiKU") || Build.MANUFACTURER.contains("360");
    }

    public static boolean isHuaWei() {

        return checkIsHuaweiRom();
    }

    /**
     * 华为EMUI
     */
    public static String getEmuiVersion() {
        // Builds the argument types and values for a reflective call to
        // SystemProperties.get(String) with the EMUI version property name.
        Class[] argsClass = new Class[1];
        argsClass[0] = String.class;
        Object[] valueArgs = new Object[1];

        valueArgs[0] = "ro.build.version.emui";
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get", argsClass);
            // get is static, so the receiver passed to invoke is ignored.
            String version = (String) method.invoke(cls, valueArgs);
            MXLog.d(TAG, "get EMUI version is:" + version);
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
        } catch (ClassNotFoundException e) {
            MXLog.e(TAG, " getEmuiVersion wrong, ClassNotFoundException");
        } catch (LinkageError e) {
            MXLog.e(TAG, " getEmuiVersion wrong, LinkageError");
        } catch (NoSuchMethodException e) {
            MXLog.e(TAG, " getEmuiVersion wrong, NoSuchMethodException");
        } catch (NullPointerException e) {
            MXLog.e(TAG, " getEmuiVersion wrong, NullPointerException");
        } catch (Exception e) {
            MXLog.e(TAG, " getEmuiVersion wrong");
        }
        // Gives an empty string, never null, both when the property is empty and on any failure.
        return "";
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Only the first line of the command's output is read.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            MXLog.e(TAG, "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    MXLog.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        // Null when getprop prints nothing, because readLine returns null at the end of the
        // stream.
        return line;
    }
}
