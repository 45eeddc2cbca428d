/*
 * Styles the Android status bar: it tints the bar with a color and alpha, switches its icons to
 * dark, and shifts views down by the bar's height. applyColorToWindow picks a path by trying
 * isFlymeOs4, then isMiuiV6Later, then the SDK level, and sets dark icons through the matching
 * reflective or platform call before coloring. applyStatusBarColor colors the bar natively from
 * Lollipop on, or on KitKat makes it translucent and lays a colored View over the decor view
 * through addColorView. Both vendor checks memoize their answer in stateCache. The padding, height
 * and margin helpers push views down by getStatusBarHeight and add it again on every call.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.FloatRange;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class StatusBarUtil {

    /**
     * API level 19 (KitKat); the view and color helpers skip their work below it.
     */
    public static final int MIN_KITKAT_SDK = 19;

    /**
     * Memoizes the two vendor checks by string key; two threads racing on a key only compute the
     * same answer twice.
     */
    private static Map<String, Boolean> stateCache = new ConcurrentHashMap<>();

    /**
     * 默认的颜色
     */
    public static int defaultColor;
    /**
     * 默认的透明度
     */
    public static float defaultAlpha;

    /**
     * Uses the static defaults, which stay 0 and 0.0f until assigned; with alpha 0,
     * calculateColorWithAlpha yields a fully transparent color.
     */
    public static void applyDefaultColor(Activity activity) {
        applyColorToWindow(activity.getWindow(), defaultColor, defaultAlpha);
    }

    public static void applyColor(Activity activity, int color, @FloatRange(from = 0.0, to = 1.0) float statusAlpha) {
        applyColorToWindow(activity.getWindow(), color, statusAlpha);
    }

    /**
     * 设置文字变黑
     */
    public static void setDarkIcon(Activity activity, boolean dark) {
        // The vendor checks run before the SDK check, so on those devices the reflective call is
        // used even at API 23+; with no match and API below 23 nothing changes.
        if (StatusBarUtil.isFlymeOs4()) {
            setMeizuDarkIcon(activity.getWindow(), dark);
        } else if (StatusBarUtil.isMiuiV6Later()) {
            setMiuiDarkIcon(activity.getWindow(), dark);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setMarshmallowDarkIcon(activity.getWindow(), dark);
        }
    }

    /**
     * The first three branches force dark icons (dark = true) whatever color is passed.
     */
    public static void applyColorToWindow(Window window, int color, @FloatRange(from = 0.0, to = 1.0) float statusAlpha) {
        if (StatusBarUtil.isFlymeOs4()) {
            setMeizuDarkIcon(window, true);
            applyStatusBarColor(window, color, statusAlpha);
        } else if (StatusBarUtil.isMiuiV6Later()) {
            setMiuiDarkIcon(window, true);
            applyStatusBarColor(window, color, statusAlpha);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setMarshmallowDarkIcon(window, true);
            applyStatusBarColor(window, color, statusAlpha);
        }  else if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK) {
            // Same translucent flag plus overlay View as applyStatusBarColor's KitKat branch,
            // reached here for API 19 to 22 when neither vendor check matches.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            addColorView((ViewGroup) window.getDecorView(), color, statusAlpha);
        } else {
            applyStatusBarColor(window, color, statusAlpha);
        }
    }

    /**
     * 设置状态栏字体图标为深色，适用于Flyme
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        // Stays false for a null window or any reflection failure.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Looks up vendor-specific fields of WindowManager.LayoutParams; where they don't
                // exist, getDeclaredField throws and the catch leaves the result false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is a static constant, hence the null receiver; the flags word belongs
                // to this window's params instance.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Sets or clears only that bit, e.g. value 0b0100 with bit 0b0001 becomes 0b0101
                // when dark and returns to 0b0100 when not.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes is what makes the window apply the changed params so the icons
                // redraw.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                Log.e("StatusBar", "darkIcon: failed");
            }
        }
        return result;
    }

    @androidx.annotation.RequiresApi(23)
    private static void setMarshmallowDarkIcon(Window window, boolean dark) {
        // Reads the current flags so other system UI bits, such as the layout flags set by
        // applyStatusBarColor, survive the change.
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        int dstVisibility;
        if (dark) {
            dstVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            dstVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(dstVisibility);
    }

    /**
     * 设置状态栏字体图标为深色，需要MIUI V6以上
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMiuiDarkIcon(Window window, boolean dark) {
        boolean result = false;
        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            // Class.forName throws on builds without this class; the catch then returns false.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask: the mask limits the change to the dark-mode
            // bit, and the value is that bit to set it or 0 to clear it.
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Despite the name, this routes to applyStatusBarColor with the defaults, the same as
     * applyDefaultWindowColor on the activity's window.
     */
    public static void applyDefaultTransparent(Activity activity) {
        applyTranslucentColor(activity, defaultColor, defaultAlpha);
    }

    /**
     * Alpha 1.0 keeps the color's own alpha byte, or makes it 0xff when that byte is 0: 0x00FF0000
     * becomes 0xFFFF0000.
     */
    public static void applyOpaqueColor(Activity activity, int color) {
        applyStatusBarColor(activity.getWindow(), color, 1.0f);
    }

    public static void applyTranslucentColor(Activity activity, int color, @FloatRange(from = 0.0, to = 1.0) float statusAlpha) {
        applyStatusBarColor(activity.getWindow(), color, statusAlpha);
    }

    public static void applyDefaultWindowColor(Window window) {
        applyStatusBarColor(window, defaultColor, defaultAlpha);
    }

    public static void applyOpaqueWindowColor(Window window, int color) {
        applyStatusBarColor(window, color, 1.0f);
    }

    /**
     * 修改状态栏颜色，支持4.4以上版本
     *
     * @param color 颜色
     */
    public static void applyStatusBarColor(Window window, int color, @FloatRange(from = 0.0, to = 1.0) float statusAlpha) {
        // From Lollipop on, the platform applies setStatusBarColor only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS clear, hence the two
        // flag calls first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(calculateColorWithAlpha(color, statusAlpha));
            // The flags are ORed into the current ones, keeping the dark-icon bit; LAYOUT_STABLE
            // with LAYOUT_FULLSCREEN lets content draw beneath the bar, so views need the padding
            // or margin helpers below to stay clear of it.
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        } else if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            addColorView((ViewGroup) window.getDecorView(), color, statusAlpha);
        } else if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * 判断是否Flyme4.0以上
     *
     * @return boolean
     */
    public static boolean isFlymeOs4() {
        // Computed once and stored even when false, so later calls only read the map.
        Boolean isFlymeOs4 = stateCache.get("is_fly_me_os_4");
        if (isFlymeOs4 == null) {
            // True when Flyme_OS_4 appears in the fingerprint or the incremental version, or when
            // Build.DISPLAY contains "Flyme OS 4" or "Flyme OS 5" in any case.
            isFlymeOs4 = Build.FINGERPRINT.contains("Flyme_OS_4")
                    || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4")
                    || Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find();
            stateCache.put("is_fly_me_os_4", isFlymeOs4);
        }
        return isFlymeOs4;
    }

    /**
     * 判断是否为MIUI6或更高版本
     */
    public static boolean isMiuiV6Later() {
        // Unlike isFlymeOs4, a result is stored only when the lookup and parse succeed, so a
        // failed attempt is retried on the next call.
        Boolean isMIUI = stateCache.get("is_mi_ui_6_later");
        if (isMIUI == null) {
            isMIUI = false;
            try {
                Class<?> clzSystemProperties = Class.forName("android.os.SystemProperties");
                Method getMethod = clzSystemProperties.getMethod("get", String.class);
                // SystemProperties is a hidden platform class, so its get is reached by
                // reflection; a missing class or method throws and leaves the answer false.
                String mi = (String) getMethod.invoke(null, "ro.miui.ui.version.name");
                // Strips v and V before parsing, e.g. "V12" becomes 12 and gives true; any other
                // non-digit character throws NumberFormatException and gives false.
                int version = Integer.parseInt(mi.replaceAll("[vV]", ""));
                isMIUI = version >= 6;
                stateCache.put("is_mi_ui_6_later", isMIUI);
            } catch (Exception ignore) {
            }
        }
        return isMIUI;
    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no status_bar_height dimen.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Otherwise the fallback is 24dp scaled by the system display metrics, e.g. density 3.0
        // gives 72px.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            //获取失败采用默认高度
            result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, Resources.getSystem().getDisplayMetrics());
        }
        return result;
    }

    /**
     * 给ActionBar增加高度和Padding，避免状态栏侵入内容
     */
    public static void addPaddingForStatusBar(Context context, View statusBarView) {
        // statusBarView and its layout params must be non-null. Each call adds the bar height
        // again to a fixed height and to top padding.
        if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK) {
            // 增加高度
            ViewGroup.LayoutParams statusBarParams = statusBarView.getLayoutParams();
            // Only a fixed height grows; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are left alone
            // while the padding below still shifts the content.
            if (statusBarParams.height > 0) {
                // E.g. a 56px view with a 72px bar becomes 128px tall with 72px more top padding,
                // so its content keeps 56px.
                int newHeight = statusBarParams.height + getStatusBarHeight(context);
                statusBarParams.height = newHeight;
            }
            statusBarView.setPadding(statusBarView.getPaddingLeft(), statusBarView.getPaddingTop() + getStatusBarHeight(context), statusBarView.getPaddingRight(), statusBarView.getPaddingBottom());
        }
    }

    /**
     * 设置当前版本状态栏高度偏移
     */
    public static void setStatusBarHeightOffset(Context context, View statusBarView, int statusBarHeightOffset) {
        // A null view is tolerated here, unlike in addPaddingForStatusBar.
        if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK && statusBarView != null) {
            ViewGroup.LayoutParams statusBarParams = statusBarView.getLayoutParams();
            getStatusBarHeight(context);
            if (statusBarParams != null && statusBarParams.height > 0) {
                // Replaces rather than adds: a fixed height becomes exactly the offset, and all
                // padding is then zeroed, undoing padding added by the add helpers.
                statusBarParams.height = statusBarHeightOffset;
            }
            statusBarView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 清除当前版本状态栏高度偏移
     */
    public static void clearStatusBarOffset(Context context, View statusBarView) {
        if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK && statusBarView != null) {
            ViewGroup.LayoutParams statusBarParams = statusBarView.getLayoutParams();
            getStatusBarHeight(context);
            if (statusBarParams != null && statusBarParams.height > 0) {
                // -1 is MATCH_PARENT, so a fixed height gives way to filling the parent;
                // MATCH_PARENT and WRAP_CONTENT heights stay as they are.
                statusBarParams.height = -1;
            }
            statusBarView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 设置视图宽度，传0时铺满父布局
     */
    public static void setViewWidth(Context context, View statusBarView, int width) {
        if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK && statusBarView != null) {
            ViewGroup.LayoutParams statusBarParams = statusBarView.getLayoutParams();
            if (statusBarParams != null) {
                // -1 is MATCH_PARENT; any other value, including -2 (WRAP_CONTENT), is stored as
                // given.
                statusBarParams.width = width == 0 ? -1 : width;
            }
        }
    }

    /**
     * 增加视图高度
     */
    public static void addHeightAndPaddingStatusBar(Context context, View statusBarView) {
        if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK && statusBarView != null) {
            // 增加高度
            ViewGroup.LayoutParams statusBarParams = statusBarView.getLayoutParams();
            // The bar height is read once and used for both the height and the padding.
            int addHeight = getStatusBarHeight(context);
            if (statusBarParams != null && statusBarParams.height > 0) {
                statusBarParams.height = statusBarParams.height + addHeight;
            }
            // Each call adds the bar height again to the top padding and to a fixed height.
            statusBarView.setPadding(statusBarView.getPaddingLeft(), statusBarView.getPaddingTop() + addHeight, statusBarView.getPaddingRight(), statusBarView.getPaddingBottom());
        }
    }

    /**
     * 增加视图高度
     */
    public static void addHeightAndClearPadding(Context context, View statusBarView) {
        if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK) {
            // 增加高度
            ViewGroup.LayoutParams statusBarParams = statusBarView.getLayoutParams();
            // Same growth as addHeightAndPaddingStatusBar, but without its null check on the view.
            int addHeight = getStatusBarHeight(context);
            if (statusBarParams != null && statusBarParams.height > 0) {
                statusBarParams.height = statusBarParams.height + addHeight;
            }
            // Clears the left, right and bottom padding too, not only the top.
            statusBarView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Add the status bar height to the top margin of the view.
     */
    public static void addMarginTopStatusBar(Context context, View statusBarView) {
        if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK) {
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            // Only margin-capable params get the shift; other params are passed back unchanged.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin += getStatusBarHeight(context);
            }
            // Reassigning the params requests a new layout so the margin change takes effect.
            statusBarView.setLayoutParams(layoutParams);
        }
    }

    public static void addPaddingTopStatusBar(Context context, View statusBarView) {
        if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK) {
            // Adds top padding only, again on every call; the height is untouched, so a
            // fixed-height view loses that much content area.
            statusBarView.setPadding(statusBarView.getPaddingLeft(), statusBarView.getPaddingTop() + getStatusBarHeight(context), statusBarView.getPaddingRight(), statusBarView.getPaddingBottom());
        }
    }

    /**
     * 生成一个和状态栏大小相同的矩形条
     *
     * @param parent      父布局
     * @param color       状态栏颜色
     * @param statusAlpha 透明度
     */
    public static void addColorView(ViewGroup parent, int color, @FloatRange(from = 0.0, to = 1.0) float statusAlpha) {
        if (android.os.Build.VERSION.SDK_INT >= MIN_KITKAT_SDK) {
            int mColor = calculateColorWithAlpha(color, statusAlpha);
            // android.R.id.custom marks the overlay, so later calls recolor the existing View
            // instead of adding another.
            View statusBarView = parent.findViewById(android.R.id.custom);
            // No View is created when the result is 0 (e.g. black at alpha 0), but an existing one
            // is still recolored to 0.
            if (statusBarView == null && mColor != 0) {
                statusBarView = new View(parent.getContext());
                statusBarView.setId(android.R.id.custom);
                // Full width and one status bar tall; added as the last child, so it draws above
                // earlier children.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(parent.getContext()));
                parent.addView(statusBarView, params);
            }
            if (statusBarView != null) {
                statusBarView.setBackgroundColor(mColor);
            }
        }
    }

    /**
     * 设置透明度
     *
     * @param color 颜色
     * @param alpha 透明度
     * @return 透明后的颜色
     */
    public static int calculateColorWithAlpha(int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        // A zero alpha byte is read as 0xff before scaling, and >>> keeps the byte unsigned:
        // 0x80FF0000 at 0.5 gives (int)(128*0.5)=64, and 0x00336699 at 0.5 gives
        // (int)(255*0.5)=127.
        int alphaInt = (int) (((color & 0xff000000) == 0 ? 0xff : color >>> 24) * alpha);
        // Keeps the RGB bits and swaps in the new alpha byte, so those examples give 0x40FF0000
        // and 0x7F336699.
        return (color & 0x00ffffff) | (alphaInt << 24);
    }

}
