/*
 * Reads and writes per-account security settings and device flags through MXSharePreferenceUtils.
 * Most keys are a fixed prefix plus a login name, account or user id, so one preferences file
 * holds separate values per account. The gesture is stored only as its lowercase hex SHA-256 and
 * is checked by hashing the input the same way. Absent flags read false, counts 0 and times 0.
 */
package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;

import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Per-device and per-login settings of the screen lock (gesture, fingerprint, secret chat
 * password), the password-entry limits, the database key and a few device flags, kept through
 * MXSharePreferenceUtils. The gesture itself is kept only as its SHA-256.
 */
public class MXSharePreferenceEngine {

    /**
     * Whole key names for callers outside this class. Unlike the private prefixes below, no id is
     * appended to them, and no method here reads them.
     */
    public static final String MX_GET_PERMISSION = "mx_get_permission";
    public static final String MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED = "mx_huawei_push_registed";
    public static final String MX_SHARED_PREFRENCE_XIAOMI_PUSH_REGISTED = "mx_xiaomi_push_registed";
    public static final String MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED = "mx_oppo_push_registed";
    public static final String MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED = "mx_vivo_push_registed";
    public static final String MX_SHARED_PREFRENCE_MQTT_CONNECT_LOST_TIME = "mx_mqtt_connect_lost_time";
    public static final String MX_SHARED_PREFRENCE_MQTT_CONNECT_STATUS = "mx_mqtt_connect_status";
    public static final String MX_SHARED_PREFRENCE_READ_SYNC_NO_HANDLE = "mx_read_sync_no_handle";

    /**
     * Each prefix ends in an underscore and gets an id appended. For example, GESTURE_PWD + "u1"
     * gives mx_gesture_pwd_u1, and a null id gives the literal suffix "null".
     */
    private static final String GESTURE_PWD = "mx_gesture_pwd_";
    private static final String GESTURE_ENABLE = "mx_gesture_enable_";
    private static final String GESTURE_TRACK_SHOW = "mx_gesture_track_show_";
    private static final String GESTURE_TRACK_DIALOG = "mx_gesture_track_dialog_";
    private static final String GESTURE_INPUT_COUNT = "mx_gesture_input_count_";
    private static final String GESTURE_END_TIME = "mx_gesture_end_time_";
    private static final String FINGERPRINT = "mx_fingerprint_identify_";
    private static final String APK_VERITY = "mx_apk_verity_";
    private static final String SECRET_PROTECTION = "mx_secret_password_protection_";
    private static final String PASSWORD_END_TIME = "mx_password_end_time_";
    private static final String PASSWORD_INPUT_COUNT = "mx_password_input_count_";
    private static final String COMMON_DB_KEY = "mx_common_db_key_";
    private static final String DEPT_CHILD_TIP = "mx_contact_dept_child_tip_";
    private static final String SPEAKER_CLOSED = "mx_speaker_closed_";
    /**
     * From here on, keys are used whole with no id appended, so one value is shared by every
     * account on the device.
     */
    private static final String RECENT_IMAGE = "mx_recent_image";
    private static final String FAIL_SCREENSHOT_MSG = "mx_fail_screenshot_msg";
    private static final String DEBUG_ENABLE = "mx_debug_enable";
    private static final String PRIVACY_ACCEPTED = "mx_privacy_accepted";
    private static final String POPUP_SHOWED = "mx_popup_showed";
    private static final String SAFETY_SOCKS_ENABLE = "mx_safety_socks_enable";
    private static final String SAFETY_SOCKS_FILTER_URL = "mx_safety_socks_filter_url";
    private static final String MQTT_CLIENT_HASH = "mx_mqtt_client_hash";

    /**
     * A new wrapper on each call, but every wrapper opens the same named file, so all of them see
     * the same stored values.
     */
    private static MXSharePreferenceUtils prefs(Context context) {
        return new MXSharePreferenceUtils(context);
    }

    /**
     * Hashes the text as UTF-8 and writes the 32 digest bytes as 64 hex characters; %02x pads each
     * byte, so 0x0a becomes "0a". A null text throws at getBytes.
     */
    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this branch is not expected; the
            // exception is rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    // Gesture password

    public static void saveGesturePwd(Context context, String loginName, String pwd) {
        // Only the hash is stored, so the gesture can be compared but not read back; a null pwd
        // throws inside sha256.
        prefs(context).saveString(GESTURE_PWD + loginName, sha256(pwd));
    }

    public static boolean checkGesturePwd(Context context, String loginName, String pwd) {
        String saved = prefs(context).getString(GESTURE_PWD + loginName, null);
        // pwd is null-checked before hashing, so a missing stored hash or a null input returns
        // false instead of throwing.
        return saved != null && pwd != null && saved.equals(sha256(pwd));
    }

    public static boolean isInitGesturePwd(Context context, String loginName) {
        // True once any hash is stored, whatever the enable flag says; enabling uses a separate
        // key.
        return prefs(context).getString(GESTURE_PWD + loginName, null) != null;
    }

    public static void resetGesturePwd(Context context, String loginName) {
        // Saving null removes the key from SharedPreferences, so afterwards isInitGesturePwd is
        // false and checkGesturePwd always fails.
        prefs(context).saveString(GESTURE_PWD + loginName, null);
    }

    /**
     * Enabling does not check that a hash is stored; enabling before saveGesturePwd leaves
     * checkGesturePwd returning false.
     */
    public static void enableGesturePwd(Context context, String loginName) {
        prefs(context).saveBoolean(GESTURE_ENABLE + loginName, true);
    }

    public static void disableGesturePwd(Context context, String loginName) {
        prefs(context).saveBoolean(GESTURE_ENABLE + loginName, false);
    }

    public static boolean isGesturePwdEnable(Context context, String loginName) {
        return prefs(context).getBoolean(GESTURE_ENABLE + loginName, false);
    }

    public static boolean isGestureTrackShow(Context context, String loginName) {
        // Defaults to true, unlike the other flags here, so the track shows until hideGestureTrack
        // is called.
        return prefs(context).getBoolean(GESTURE_TRACK_SHOW + loginName, true);
    }

    public static void showGestureTrack(Context context, String loginName) {
        prefs(context).saveBoolean(GESTURE_TRACK_SHOW + loginName, true);
    }

    public static void hideGestureTrack(Context context, String loginName) {
        prefs(context).saveBoolean(GESTURE_TRACK_SHOW + loginName, false);
    }

    public static boolean isCloseGestureTrackDialogShowed(Context context, String loginName) {
        return prefs(context).getBoolean(GESTURE_TRACK_DIALOG + loginName, false);
    }

    public static void closeGestureTrackDialogShowed(Context context, String loginName) {
        prefs(context).saveBoolean(GESTURE_TRACK_DIALOG + loginName, true);
    }

    /**
     * This class only stores the attempt count; incrementing it, comparing it with a limit and
     * resetting it belong to the caller.
     */
    public static int getGestureInputCount(Context context, String loginName) {
        return prefs(context).getInteger(GESTURE_INPUT_COUNT + loginName, 0);
    }

    public static void setGestureInputCount(Context context, String loginName, int count) {
        prefs(context).saveInteger(GESTURE_INPUT_COUNT + loginName, count);
    }

    /**
     * Reads 0 when absent, so 0 means no end time; the time base is whatever the caller stored.
     */
    public static long getGesturePasswordEndTime(Context context, String loginName) {
        return prefs(context).getLong(GESTURE_END_TIME + loginName);
    }

    public static void setGesturePasswordEndTime(Context context, String loginName, long time) {
        prefs(context).saveLong(GESTURE_END_TIME + loginName, time);
    }

    // Fingerprint, open-app verification, secret chat password

    public static boolean isInitFingerPrintIdentify(Context context, String loginName) {
        return prefs(context).getBoolean(FINGERPRINT + loginName, false);
    }

    public static void reSetFingerPrintIdentify(Context context, String loginName, boolean enabled) {
        prefs(context).saveBoolean(FINGERPRINT + loginName, enabled);
    }

    public static boolean getApkVerity(Context context, String loginName) {
        // The value is stored as a string and parsed here. parseBoolean gives true only for "true"
        // in any case, so "1" or "yes" read as false, and the "false" default covers a missing
        // key.
        return Boolean.parseBoolean(prefs(context).getString(APK_VERITY + loginName, "false"));
    }

    public static void setApkVerity(Context context, String loginName, String value) {
        // Stores value unchanged; any text other than "true" later reads as false.
        prefs(context).saveString(APK_VERITY + loginName, value);
    }

    public static boolean isOpenSecretPasswordProtection(Context context, String loginName) {
        return prefs(context).getBoolean(SECRET_PROTECTION + loginName, false);
    }

    public static void turnOnSecretPasswordProtection(Context context, String loginName, boolean on) {
        prefs(context).saveBoolean(SECRET_PROTECTION + loginName, on);
    }

    // Password entry limits

    public static long getPasswordEndTime(Context context, String account) {
        // Keyed by account rather than login name; the same account string must be used for the
        // counter below, or the end time and the count land under different keys.
        return prefs(context).getLong(PASSWORD_END_TIME + account);
    }

    public static void setPasswordEndTime(Context context, String account, long time) {
        prefs(context).saveLong(PASSWORD_END_TIME + account, time);
    }

    public static int getPwdInputCount(Context context, String account) {
        // The wrong-entry count for that account, 0 when absent; limits and resets are up to the
        // caller, as with the gesture count.
        return prefs(context).getInteger(PASSWORD_INPUT_COUNT + account, 0);
    }

    public static void setPwdInputCount(Context context, String account, int count) {
        prefs(context).saveInteger(PASSWORD_INPUT_COUNT + account, count);
    }

    // Database key

    public static String getCommonDbKey(Context context, String loginName) {
        // Returns null when no key is stored for this login name; the caller decides whether to
        // create one and save it.
        return prefs(context).getString(COMMON_DB_KEY + loginName, null);
    }

    public static void saveCommonDbKey(Context context, String loginName, String key) {
        prefs(context).saveString(COMMON_DB_KEY + loginName, key);
    }

    // Other flags

    public static boolean getContactSelectDeptContainChildTip(Context context, String loginName) {
        return prefs(context).getBoolean(DEPT_CHILD_TIP + loginName, false);
    }

    public static void setContactSelectDeptContainChildTip(Context context, String loginName, boolean shown) {
        prefs(context).saveBoolean(DEPT_CHILD_TIP + loginName, shown);
    }

    /**
     * Keyed by user id, not login name; absent means not closed.
     */
    public static boolean isSpeakerClosed(Context context, String userId) {
        return prefs(context).getBoolean(SPEAKER_CLOSED + userId, false);
    }

    public static void turnOffSpeaker(Context context, String userId, boolean off) {
        prefs(context).saveBoolean(SPEAKER_CLOSED + userId, off);
    }

    public static String getRecentImage(Context context) {
        return prefs(context).getString(RECENT_IMAGE, null);
    }

    public static void setRecentImage(Context context, String path) {
        prefs(context).saveString(RECENT_IMAGE, path);
    }

    public static String getFailScreenShotMsg(Context context) {
        return prefs(context).getString(FAIL_SCREENSHOT_MSG, null);
    }

    public static void setFailScreenShotMsg(Context context, String value) {
        prefs(context).saveString(FAIL_SCREENSHOT_MSG, value);
    }

    public static boolean isDebugEnable(Context context) {
        return prefs(context).getBoolean(DEBUG_ENABLE, false);
    }

    public static void setDebugEnable(Context context, boolean enable) {
        prefs(context).saveBoolean(DEBUG_ENABLE, enable);
    }

    public static boolean isPrivacyAccepted(Context context) {
        return prefs(context).getBoolean(PRIVACY_ACCEPTED, false);
    }

    public static void setPrivacyAccept(Context context, boolean accepted) {
        prefs(context).saveBoolean(PRIVACY_ACCEPTED, accepted);
    }

    public static boolean isPopupShowed(Context context) {
        // This class only reads the popup, socks and MQTT hash keys; absent values read as false,
        // null and 0.
        return prefs(context).getBoolean(POPUP_SHOWED, false);
    }

    public static boolean isSafetySocksEnable(Context context) {
        return prefs(context).getBoolean(SAFETY_SOCKS_ENABLE, false);
    }

    public static String getSafetySocksFilterUrl(Context context) {
        return prefs(context).getString(SAFETY_SOCKS_FILTER_URL, null);
    }

    public static int getMqttClientHash(Context context) {
        // 0 is both the absent default and a possible hash, so it cannot tell an unset value from
        // a stored one.
        return prefs(context).getInteger(MQTT_CLIENT_HASH, 0);
    }
}
