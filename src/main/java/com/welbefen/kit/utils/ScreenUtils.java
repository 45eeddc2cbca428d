/*
 * Provides screen and device facts through a lazily created singleton: the device id, the physical
 * diagonal in inches, and the pixel width and height. The diagonal is computed from pixel size and
 * density once, then cached in a static field shared by all callers.
 */
package com.welbefen.kit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * 屏幕相关的工具类
 * 用于获取手机、平板屏幕大小（高、宽等）
 */
public class ScreenUtils {
    /**
     * Zero means not yet computed. A failed computation leaves it at zero, so the next call tries
     * again.
     */
    private static double inches;
    private ScreenUtils() {
    }

    /**
     * 静态内部类，用于实现懒加载和并发特性
     */
    private static class SingletonHolder {
        /**
         * The holder class, and with it the instance, is initialized only on the first getInstance
         * call, and the JVM does that once even under concurrent calls.
         */
        private static final ScreenUtils INSTANCE = new ScreenUtils();
    }

    /**
     * 获取ScreenUtils的实例
     * @return ScreenUtils对象
     */
    public static final ScreenUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获得设备Id
     * @param context 调用设备的上下文
     * @return 设备Id
     */
    public String getDeviceId(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the phone-state permission; when it yields no id,
        // Settings.Secure.ANDROID_ID is used instead.
        String deviceId = manager.getDeviceId();
        if (deviceId == null)
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    private static double roundDecimal(double input, int digits){
        BigDecimal bigDecimal = new BigDecimal(input);
        // Uses HALF_UP rounding on the BigDecimal of the double, e.g. 4.589 with one digit gives
        // 4.6.
        return bigDecimal.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 获取屏幕尺寸（英寸）
     */
    public double getScreenInches(Activity context) {
        if (inches != 0){
            return inches;
        }else {
            try {
                WindowManager wm = context.getWindowManager();
                Display display = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                int x = 0;
                int y = 0;
                // Picks the full pixel size: getRealSize from API 17, the hidden
                // getRawWidth/getRawHeight through reflection on API 14 to 16, and otherwise the
                // metrics size, which can exclude system bars.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point point = new Point();
                    display.getRealSize(point);
                    x = point.x;
                    y = point.y;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    x = (Integer) mGetRawW.invoke(display);
                    y = (Integer) mGetRawH.invoke(display);
                } else {
                    x = dm.widthPixels;
                    y = dm.heightPixels;
                }
                // Inches per axis are pixels divided by that axis's dpi. For example, 1080 x 1920
                // at 480 dpi gives 2.25 and 4.0, a diagonal of about 4.59, stored as 4.6.
                inches = Math
                        .sqrt((x / dm.xdpi) * (x / dm.xdpi) + (y / dm.ydpi) * (y / dm.ydpi));

                inches = roundDecimal(inches, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return inches;
        }
    }

    /**
     * 获取设备的宽度（px）
     */
    public int getScreenWidth(Context context) {
        // Uses getMetrics, so the result can be smaller than the real panel when system bars are
        // excluded.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    /**
     * 获取设备的高度（px）
     */
    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
