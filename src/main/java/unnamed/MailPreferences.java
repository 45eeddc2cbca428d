/*
 * Static helpers over one private SharedPreferences file for mail state. Some keys are plain
 * flags, some are per mail because the mid is appended, and sending status and progress are also
 * scoped to the current user. Each write calls commit, so it is saved before the method returns.
 * The user-scoped methods do nothing, or return a default, when there is no current user.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;

/**
 * 邮件偏好
 */
public class MailPreferences {

    /**
     * Every method opens this same file, so all keys share one namespace.
     */
    private static final String PREFS_NAME = "app_mail_preference";

    /**
     * Absent means enabled; only disableAppMail writes this key, and nothing sets it back to true.
     */
    private static final String KEY_APP_MAIL_FTT = "isAPPMAILFTT";

    /**
     * 是否是转发过来的邮件
     */
    private static final String KEY_FORWARDED_FLAG = "isForwardedFlag";

    /**
     * 是否是从草稿回来的
     */
    private static final String KEY_BACK_FROM_DRAFT = "backFromDraftFlag";

    /**
     * 认证失败的邮箱账号
     */
    private static final String KEY_AUTH_FAILED_ACCOUNT = "authFailedAccount";

    /**
     * The mid is appended with no separator, and the key is not scoped to a user.
     */
    private static final String KEY_ACCOUNT_UPGRADE = "accountUpgrade";

    /**
     * 发送邮件的状态
     */
    private static final String KEY_SENDING_STATUS = "sendingMailStatus";

    /**
     * 发送邮件的进度
     */
    private static final String KEY_SENDING_PROGRESS = "sendingMailProgress";


    /**
     * Writing 0 gives the same reading as an absent key, since getSendingProgress also defaults to
     * 0.
     */
    public static void resetSendingProgress(Context context, String mid) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return;
        }
        SharedPreferences.Editor editor =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // For mid "m1" and user id 42 the key is "sendingMailProgressm1-42"; the same user and mid
        // must be used to read it back.
        String save_key = KEY_SENDING_PROGRESS + mid + "-" + currentUser.getId();
        editor.putInt(save_key, 0).commit();
    }

    public static void clearSendingStatus(Context context, String mid) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return;
        }
        SharedPreferences.Editor editor =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        String save_key = KEY_SENDING_STATUS + mid + "-" + currentUser.getId();
        // A null value makes the editor remove the key.
        editor.putString(save_key, null).commit();
    }

    public static int getSendingProgress(Context context, String mid) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return 0;
        }
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String save_key = KEY_SENDING_PROGRESS + mid + "-" + currentUser.getId();
        // Returns 0 when nothing has been stored for this user and mail.
        return sharedPreferences.getInt(save_key, 0);
    }

    public static String getSendingStatus(Context context, String mid) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return null;
        }
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String save_key = KEY_SENDING_STATUS + mid + "-" + currentUser.getId();
        try {
            // An absent key gives the default, so the result is "0". A stored String makes getInt
            // throw ClassCastException, and the catch then returns that string.
            return String.valueOf(sharedPreferences.getInt(save_key, 0));
        } catch (Exception ex) {
            return sharedPreferences.getString(save_key, "");
        }
    }

    public static boolean isAppMailEnabled(Context context) {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_APP_MAIL_FTT, true);
    }

    /**
     * Scoped by mid only, so the flag is shared by every user on the device.
     */
    public static boolean isAccountUpgraded(Context context, String mid) {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String save_key = KEY_ACCOUNT_UPGRADE + mid;
        return sharedPreferences.getBoolean(save_key, false);
    }

    public static boolean isBackFromDraft(Context context) {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_BACK_FROM_DRAFT, false);
    }

    public static boolean isForwarded(Context context, String mid) {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_FORWARDED_FLAG + mid, false);
    }

    public static void clearBackFromDraftFlag(Context context) {
        SharedPreferences.Editor editor =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BACK_FROM_DRAFT, false).commit();
    }

    /**
     * Writes false rather than removing the key; isForwarded reads it the same as an absent key.
     */
    public static void clearForwardedFlag(Context context, String mid) {
        SharedPreferences.Editor editor =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_FORWARDED_FLAG + mid, false).commit();
    }

    public static void disableAppMail(Context context) {
        SharedPreferences.Editor editor =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_APP_MAIL_FTT, false).commit();
    }

    public static void setAccountUpgraded(Context context, String mid) {
        SharedPreferences.Editor editor =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        String save_key = KEY_ACCOUNT_UPGRADE + mid;
        editor.putBoolean(save_key, true).commit();
    }

    public static void setBackFromDraftFlag(Context context) {
        SharedPreferences.Editor editor =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BACK_FROM_DRAFT, true).commit();
    }

    public static void setForwardedFlag(Context context, String mid) {
        SharedPreferences.Editor editor =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_FORWARDED_FLAG + mid, true).commit();
    }

    /**
     * The value is stored as given, with no range check.
     */
    public static void setSendingProgress(Context context, String mid, int value) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return;
        }
        SharedPreferences.Editor editor =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        String save_key = KEY_SENDING_PROGRESS + mid + "-" + currentUser.getId();
        editor.putInt(save_key, value).commit();
    }

    /**
     * Passing null removes the key, the same as clearSendingStatus.
     */
    public static void setSendingStatus(Context context, String mid, String value) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return;
        }
        SharedPreferences.Editor editor =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        String save_key = KEY_SENDING_STATUS + mid + "-" + currentUser.getId();
        editor.putString(save_key, value).commit();
    }

}
