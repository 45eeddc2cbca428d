/*
 * Static helpers that read and write theme settings. Per-group colors, the title-bar style and a
 * locally chosen color live in the private "app_skin_preference" SharedPreferences file. The
 * skin-change switch is kept through MXAPI under a key suffixed with the current account id.
 * Group-color reads fall back to ThemeSkinHelper's default for the group. getCurrentThemeColor
 * prepends "#" to the group-4 value, which implies stored group colors carry no "#", and
 * getThemeColor parses that result into a color int. Writes use apply, so they are queued rather
 * than written to disk before returning.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.ui.widget.skin.base.ThemeGroup;

import unnamed.CacheManager;

public class MXThemeSkinPreferenceUtil {

    private static final String PREFERENCE_SYSTEM = "app_skin_preference";
    private static final String KEY_PREFERENCE_ITEM_THEME_TITLE_BAR_STYLE = "theme_titlebar_style";
    /**
     * 开启主题换肤开关的key
     */
    private static final String KEY_USE_CHANGE_SKIN_REMOTE = "key_use_change_skin_remote";


    private static final String KEY_PREFERENCE_LOCAL_THEME_COLOR = "mx_local_theme_choose_color";


    public static String getCurrentThemeColor(Context context) {
        // Example: a stored group-4 value of "1E88E5" yields "#1E88E5".
        String color = "#" + getThemeGroupColor(context, "group-4");
        return color;
    }

    /**
     * 获取本地保存的主题色
     */
    public static String getLocalThemeChooseColor(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // The fallback is group-4's raw value without the "#" that getCurrentThemeColor adds. It
        // is computed even when a stored value exists, because arguments are evaluated before
        // getString runs.
        String localThemeChooseColor = preferences.getString(KEY_PREFERENCE_LOCAL_THEME_COLOR, getThemeGroupColor(context, "group-4"));
        return localThemeChooseColor;
    }

    /**
     * 获取，是否开启主题换肤，如果开启返回true
     */
    public static boolean getManagerChangeSkin(Context context) {
        // For account 42 the key is "key_use_change_skin_remote_42". With no cached user it ends
        // in "_-1", so every signed-out state shares one key.
        String enablePWD = MXAPI.getInstance(context).getValue(context, KEY_USE_CHANGE_SKIN_REMOTE + "_" + getAccountId());
        // A missing or empty value reads as false. Boolean.valueOf returns true only for "true" in
        // any letter case, so any other text is also false.
        return TextUtils.isEmpty(enablePWD) ? false : Boolean.valueOf(enablePWD);
    }

    @ColorInt
    public static int getThemeColor(Context context) {
        String localThemeColor = getCurrentThemeColor(context);
        // A stored string that is not a valid color makes Color.parseColor throw
        // IllegalArgumentException.
        int color = Color.parseColor(localThemeColor);
        return color;
    }

    public static String getThemeGroupColor(Context context, @ThemeGroup.Group String group) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        String defaultColor = ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(context, group);
        // The group name itself is the preference key, so group colors sit beside the other keys
        // in the same file.
        String color = preferences.getString(group, defaultColor);
        return color;
    }

    public static int getThemeTitlebarStyle(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // Defaults to 0 when never saved. The title-bar widgets treat 0, 1 and 2 as distinct
        // styles.
        int value = preferences.getInt(KEY_PREFERENCE_ITEM_THEME_TITLE_BAR_STYLE, 0);
        return value;
    }

    /**
     * 保存当前选择的主题色
     */
    public static void saveLocalThemeChooseColor(Context context, String color) {
        context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PREFERENCE_LOCAL_THEME_COLOR, color)
                .apply();
    }

    /**
     * 保存开启主题换肤的开关
     */
    public static void saveManagerChangeSkin(Context context, boolean isEnablePwd) {
        // 按账号分别保存
        MXAPI.getInstance(context).saveKeyValue(context, KEY_USE_CHANGE_SKIN_REMOTE + "_" + getAccountId(), String.valueOf(isEnablePwd));
    }

    public static void saveThemeGroupColor(Context context, @ThemeGroup.Group String group, String color) {
        context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE)
                .edit()
                .putString(group, color)
                .apply();
    }

    public static void saveThemeTitlebarStyle(Context context, int style) {
        context.getSharedPreferences(PREFERENCE_SYSTEM,
                Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_PREFERENCE_ITEM_THEME_TITLE_BAR_STYLE, style)
                .apply();
    }

    /**
     * Returns -1 when no user is cached; this value becomes part of the per-account switch key.
     */
    private static int getAccountId() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null) return -1;
        return account.getAccount_id();
    }

    /**
     * Returns -1 when there is no cached user or the user has no current identity.
     */
    private static int getUserId() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) return -1;
        return account.getCurrentIdentity().getId();
    }


}
