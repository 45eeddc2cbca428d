/*
 * Builds theme-dependent drawables, colors and status-bar settings from the colors that
 * MXThemeSkinPreferenceUtil stores, and converts between color ints and hex strings. Stored theme
 * group colors carry no '#', so the getters add one before Color.parseColor. Most drawable
 * builders return a StateListDrawable, which shows the first added state set that the view's state
 * satisfies, so the order of addState calls decides which drawable wins. createStateDrawable and
 * handleStatusBarColorByRemoteTheme read the titlebar style and the group-3 color to tell white
 * headers from colored ones.
 */
package com.welbefen.kit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.base.ThemeGroup;

import java.util.regex.Pattern;

/**
 * 与主题相关的工具
 */

public class ThemeUtils {

    /**
     * The window-unfocused entries come first, so an unfocused window always shows normalDrawable.
     * Only an enabled, focused view in a focused window gets focusedDrawable. That drawable is
     * tinted here in place with the theme color by SRC_IN, keeping its shape and replacing its
     * colors.
     */
    public static StateListDrawable addLoginEditTextBgDrawable(Context context, Drawable normalDrawable, Drawable focusedDrawable, int thumbBackgroundProgress) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        focusedDrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);

        stateListDrawable.addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled}, normalDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_window_focused, -android.R.attr.state_enabled}, normalDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focusedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, normalDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);

        return stateListDrawable;
    }

    /**
     * 增加一个普通按钮样式的drawable
     *
     * @param colorInt 颜色 int
     * @param radius   圆角值
     * @return StateListDrawable
     */
    public static StateListDrawable addNormalBtnStateDrawable(@ColorInt int colorInt, float radius) {
        // The pressed state uses the same RGB at alpha 0x7f. For example, 0xFF3366CC gives
        // "3366cc", and changeColorAlpha then makes "#7f3366cc", since (int)(255 * 0.5) is 127.
        String colorStr = colorIntToHexString(colorInt);

        // 点击时的颜色 原来的透明度，百分之五十
        String pressedbgColor = changeColorAlpha(colorStr, 0.5f);

        // 添加各种状态的drawable
        StateListDrawable res = new StateListDrawable();

        GradientDrawable normal = new GradientDrawable();
        normal.setColor(colorInt);
        normal.setCornerRadius(radius);

        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(Color.parseColor(pressedbgColor));
        pressed.setCornerRadius(radius);

        res.addState(new int[]{android.R.attr.state_pressed}, pressed);
        res.addState(new int[]{-android.R.attr.state_pressed}, normal);
        res.addState(new int[]{}, normal);

        return res;
    }

    public static StateListDrawable addStateDrawable(Context context, Drawable normalDrawable, Drawable pressedDrawable, int thumbBackgroundProgress) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The caller's int is used directly as the state attribute, so pressedDrawable shows
        // whenever that state is set and normalDrawable otherwise.
        stateListDrawable.addState(new int[]{thumbBackgroundProgress}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    public static StateListDrawable addStateDrawableForNewMessage(Context context, int normalDrawable, int pressedDrawable) {

        StateListDrawable stateListDrawable = new StateListDrawable();

        Drawable normal = null;
        Drawable pressed = null;

        // A resource id of -1 means no drawable, which leaves that slot null in the list.
        if (normalDrawable != -1) {
            normal = context.getResources().getDrawable(normalDrawable);
        }

        if (pressedDrawable != -1) {
            pressed = context.getResources().getDrawable(pressedDrawable);
        }

        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_focused}, pressed);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused}, normal);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, normal);
        return stateListDrawable;
    }

    public static Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {

        if (sourceBitmap == null) {
            return null;
        }

        // The result has the source's size and config. SRC_IN keeps each pixel's alpha from the
        // source and takes the color from the filter, giving a one-color silhouette; the source
        // bitmap is not changed.
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN); //颜色过滤
        paint.setColorFilter(filter);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        return resultBitmap;
    }

    public static GradientDrawable changeCircleShapeDrawableColor(Context context, int drawableRes, int colorRes) {
        Resources resources = context.getResources();
        // mutate gives this drawable its own state, so recoloring does not affect other drawables
        // loaded from the same resource. The cast throws ClassCastException if the resource is not
        // a GradientDrawable.
        GradientDrawable bgDrawable = (GradientDrawable) resources.getDrawable(drawableRes).mutate();
        if (bgDrawable != null) {
            bgDrawable.setColor(context.getResources().getColor(colorRes));
            return bgDrawable;
        }
        return null;
    }

    public static String changeColorAlpha(String color, float percentage) {
        // eg: com = #B5FF5461  #FF5461
        String com = color.replace("#", "");
        // An 8-digit value loses its first two digits, the old alpha. The new alpha is (int)(255 *
        // percentage) in hex, e.g. "#B5FF5461" at 0.5 becomes "#7fFF5461".
        int len = 8;
        if (!TextUtils.isEmpty(com) && com.length() == len) {
            com = com.substring(2, com.length());
        }
        int alpha = (int) (255 * percentage);
        return "#" + Integer.toHexString(alpha) + com;
    }

    public static boolean checkColorRegular(String colorStr) {
        // True only for exactly six hex digits with no '#': "FF5461" passes, while "#FF5461" and
        // "FF546" fail.
        String pattern = "^[A-Fa-f0-9]+$";
        if (!TextUtils.isEmpty(colorStr)) {
            if (colorStr.length() == 6) {
                return Pattern.matches(pattern, colorStr);
            }
        }
        return false;
    }

    /**
     * 将colorInteger转换为带透明度的colorString(#AARRGGBB)
     *
     * @param c 颜色int
     * @return colorString
     */
    public static String colorIntToColorString(@ColorInt int c) {
        // %08X prints the int as unsigned hex padded to eight uppercase digits, e.g. 0x0A123456
        // gives "#0A123456".
        return String.format("#%08X", c);
    }

    /**
     * 将colorInteger转换为不带透明度的colorString
     *
     * @param c 颜色int
     * @return colorString
     */
    public static String colorIntToHexString(@ColorInt int c) {
        int len = 8;
        // Integer.toHexString drops leading zeros, so only an 8-digit string loses its first two
        // digits. For example, 0xFF3366CC gives "3366cc", while 0x0A123456 gives the 7-digit
        // "a123456" unchanged.
        String alpha = Integer.toHexString(c);
        if (alpha.length() == len) {
            alpha = alpha.substring(2, alpha.length());
        }
        return alpha;
    }

    public static String colorToHexString(Context context, @ColorRes int res) {
        // Applies the same stripping as colorIntToHexString to a resolved color resource and adds
        // '#'; colorToHexStringValue below returns the same digits without '#'.
        String alpha = Integer.toHexString(context.getResources().getColor(res));
        int len = 8;
        if (!TextUtils.isEmpty(alpha) && alpha.length() == len) {
            alpha = alpha.substring(2, alpha.length());
        }
        return "#" + alpha;
    }

    public static String colorToHexStringValue(Context context, @ColorRes int res) {
        String alpha = Integer.toHexString(context.getResources().getColor(res));
        int len = 8;
        if (!TextUtils.isEmpty(alpha) && alpha.length() == len) {
            alpha = alpha.substring(2, alpha.length());
        }
        return alpha;
    }

    public static StateListDrawable createStateDrawable(Context context) {

        int titlebarStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context);

        String sysThemeOrigColor = getThemeGroupColorString(context, "group-3");

        String result;
        // A white header takes its pressed color from the mx_common_press_bg_color_for_white_style
        // resource; any other header darkens the group-3 theme color.
        if (isWhiteHeaderBg(context, titlebarStyle)) {
            result = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.mx_common_press_bg_color_for_white_style));
        } else {
            int colorInt = Color.parseColor(sysThemeOrigColor);
            // 在原色基础上饱和度增加0.1，明度降低0.1
            float[] hsl = new float[3];
            // Color.colorToHSV fills index 1 with saturation and index 2 with value. The code adds
            // 0.1 to saturation and subtracts 0.1 from value, e.g. S 0.75, V 0.80 becomes S 0.85,
            // V 0.70. HSVToColor returns an opaque color, so the hex string has eight digits
            // starting with ff.
            Color.colorToHSV(colorInt,hsl);
            float hue = hsl[1];
            float saturation = 0.1f;
            float lightness = hue + saturation;
            float fixLightness = hsl[2] - saturation;
            hsl[1] = lightness;
            hsl[2] = fixLightness;
            colorInt = Color.HSVToColor(hsl);
            result = "#" + Integer.toHexString(colorInt);
        }

        // 添加各种状态的drawable
        StateListDrawable stateListDrawable = new StateListDrawable();

        Drawable normalDrawable = new ColorDrawable(Color.TRANSPARENT);

        Drawable pressDrawable = new ColorDrawable(Color.parseColor(result));

        // Only the pressed state gets a color; every other state is transparent.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }


    public static int currentColor(Context context) {
        // The stored theme color string must be in a format Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        return Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(context));
    }

    public static String getColorString(Context context, @ColorRes int res) {
        // The alpha pair is dropped only when it is "ff": 0xFF3366CC gives "3366cc", while
        // 0x803366CC stays "803366cc".
        String hexStr = Integer.toHexString(ContextCompat.getColor(context,res));
        int len = 8;
        if (hexStr.length() == len) {
            String prefix_two = hexStr.substring(0, 2);
            if (TextUtils.equals("ff", prefix_two.toLowerCase())) {
                return hexStr.substring(2, hexStr.length());
            }
        }
        return hexStr;
    }

    public static String getFullColorString(Context context, @ColorRes int res) {
        return "#" + getColorString(context, res);
    }

    public static GradientDrawable getGradientDrawableByColorIntRadius(Context context, @ColorInt int colorInt, float radius) {
        // Gives a transparent fill with a stroke of 1 and the given corner radius, both passed
        // through WindowUtils.dip2px with the context.
        GradientDrawable boarderDrawable = new GradientDrawable();
        boarderDrawable.setColor(Color.TRANSPARENT);
        boarderDrawable.mutate();
        boarderDrawable.setStroke(WindowUtils.dip2px(context, 1.0f), colorInt);
        boarderDrawable.setCornerRadius(WindowUtils.dip2px(context, radius));
        return boarderDrawable;
    }

    public static GradientDrawable getGradientDrawableByColorResRadius(Context context, @ColorRes int colorRes, float radius) {

        int colorInt = ContextCompat.getColor(context, colorRes);

        return getGradientDrawableByColorIntRadius(context, colorInt, radius);
    }

    /**
     * 通过指定色值获得对应paths的浅色色值
     *
     * @param colorInt 指定色值
     * @return paths浅色色值
     */
    @ColorInt
    public static int getPressedColorFromNormalColor(@ColorInt int colorInt) {
        String colorString = colorIntToColorString(colorInt);

        // 点击后透明度降低10%
        String prefix = "#";
        int radio = 10;
        // Reads the alpha pair of "#AARRGGBB", scales it to 90% with truncation, then keeps
        // RRGGBB. For example, 0xFF3366CC has alpha 255, which becomes 229 ("e5"), so the result
        // is #e53366CC.
        int lightColor = (int) (Integer.parseInt(colorString.substring(1, 3), 16) * (100 - radio) / 100.0);

        String pressedColor = prefix + Integer.toHexString(lightColor) + colorString.substring(3);

        return Color.parseColor(pressedColor);
    }

    public static Drawable getThemeColorDrawable(Context context, int drawableRes) {
        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(drawableRes);
        // Calls mutate before tinting so the theme filter stays on this instance and not on other
        // drawables from the same resource.
        drawable = drawable.mutate();
        drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * @return 获取主题组色值 int
     */
    public static int getThemeGroupColorInteger(Context context, @ThemeGroup.Group String key) {
        return Color.parseColor("#" + MXThemeSkinPreferenceUtil.getThemeGroupColor(context, key));
    }

    /**
     * @return 获取主题组色值字符串, 带 # 号
     */
    public static String getThemeGroupColorString(Context context, @ThemeGroup.Group String key) {
        return "#" + MXThemeSkinPreferenceUtil.getThemeGroupColor(context, key);
    }

    /**
     * 统一处理状态栏，包括白色和其他系统色，都不需要做特殊处理了
     */
    private static void handleStatusBar(Activity context, @ColorRes int color) {
        // From API 21, the window must draw system bar backgrounds and not be translucent for
        // setStatusBarColor to show. From API 23, the light flag turns status bar icons dark;
        // setSystemUiVisibility sets the whole flag set, so other visibility flags on the decor
        // view are cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(color));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Unlike handleStatusBar, takes a color int and leaves the decor view's light status bar flag
     * as it is.
     */
    public static void handleStatusBarColor(Activity context, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * 通过mx_resource 判断是否是企业自己配置的主题,处理状态栏
     */
    public static void handleStatusBarColorByRemoteTheme(Activity context) {

        // With a managed theme, a white group-3 color, with or without full alpha, gets the
        // mx_transparent resource with dark icons, and any other color is used directly.
        // Otherwise, titlebar styles 0 and 2 get the mx_white resource with dark icons, and every
        // other style gets the current theme color.
        if (MXThemeSkinPreferenceUtil.getManagerChangeSkin(context)) {
            // 是企业自己的主题
            String headerBgColor = MXThemeSkinPreferenceUtil.getThemeGroupColor(context, "group-3");

            if (TextUtils.equals("ffffff", headerBgColor.trim().toLowerCase())
                    || TextUtils.equals("ffffffff", headerBgColor.trim().toLowerCase()))
                handleStatusBar(context, R.color.mx_transparent);
            else {
                handleStatusBarColor(context, Color.parseColor("#".concat(headerBgColor)));
            }
        } else {
            // 不是企业配置的，看客户端的配置 0--3
            if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context) == 2
                    || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context) == 0) {
                handleStatusBar(context, R.color.mx_white);
            } else {
                handleStatusBarColor(context, currentColor(context));
            }
        }
    }

    /**
     * @return 判断是否是白色系 ffffff 或者 ffffffff
     */
    public static boolean isWhiteColor(String colorValue) {
        // Compares case-insensitively after removing any '#': "#FFFFFF" and "ffffffff" count as
        // white, "#FEFFFF" does not, and null or empty gives false.
        if (TextUtils.isEmpty(colorValue)) return false;
        if (colorValue.contains("#")) {
            String fixedValue = colorValue.replace("#", "");
            return TextUtils.equals("ffffff", fixedValue.toLowerCase())
                    || TextUtils.equals("ffffffff", fixedValue.toLowerCase());
        }
        return TextUtils.equals("ffffff", colorValue.toLowerCase())
                || TextUtils.equals("ffffffff", colorValue.toLowerCase());
    }

    /**
     * 判断顶部背景是否为白色
     */
    private static boolean isWhiteHeaderBg(Context context, int titlebarStyle) {
        // Style 2 is always white; style 0 is white only when the group-3 theme color is; other
        // styles never are.
        if (titlebarStyle == 2)
            return true;
        else if (titlebarStyle == 0
                && isWhiteColor(getThemeGroupColorString(context, "group-3")))
            return true;
        return false;
    }

    /**
     * Same as the color-resource overload but takes a color string, which must suit
     * Color.parseColor, e.g. "#FF5461". The GradientDrawable cast throws for other drawable types.
     */
    public static GradientDrawable changeCircleShapeDrawableColor(Context context, int drawableRes, String color) {
        Resources resources = context.getResources();
        Drawable bgDrawable = resources.getDrawable(drawableRes);
        bgDrawable = bgDrawable.mutate();
        GradientDrawable bgDrawableChange = (GradientDrawable) bgDrawable;
        if (bgDrawableChange != null) {
            bgDrawableChange.setColor(Color.parseColor(color));
            return bgDrawableChange;
        }
        return null;
    }
}
