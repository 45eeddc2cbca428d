/*
 * Static helpers for the client app: MXDialog-based dialogs, toasts, the app-upgrade prompt, APK
 * install through a FileProvider, checks and masking for phones and emails, size and date
 * formatting, and queries about the package, process, network and storage. The upgrade path starts
 * in showUpgradeDialog, which builds its text with buildUpgradeMessage and formatFileSize. When
 * the user accepts, UpgradeDialogListener and then UpgradePermissionCallback take over. The toast
 * helpers all end in showToastMessage, which shows nothing unless isAppInForeground holds. The
 * class has no fields, so calls share no state and can come in any order.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.welbefen.client.R;
import com.welbefen.client.activity.LaunchShareCircleActivity;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.TransParentDialogActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class AppUtils {
    /**
     * Two-button confirmation whose positive button carries the logout label. positiveListener
     * must be non-null because it is called without a check, while negativeListener may be null.
     * Both buttons dismiss the dialog after their listener runs.
     */
    public static void showConfirmDialog(Context context, String title, String message, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                positiveListener.onClick(dialog, which);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (negativeListener != null)
                    negativeListener.onClick(dialog, which);
                dialog.dismiss();
            }
        });


        Dialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Like showConfirmDialog, but the caller chooses the labels; a null or empty label falls back
     * to the ok or cancel string.
     */
    public static void showCustomConfirmDialog(Context context, String title, String message, String positiveText, String negativeText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (TextUtils.isEmpty(positiveText))
            positiveText = context.getString(R.string.ok);
        if (TextUtils.isEmpty(negativeText))
            negativeText = context.getString(R.string.cancel);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                positiveListener.onClick(dialog, which);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (negativeListener != null)
                    negativeListener.onClick(dialog, which);
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void showOkDialog(Context context, String title, String message, final DialogInterface.OnClickListener positiveListener,
                                    boolean cancelable) {
        // Any exception thrown while building or showing the dialog is logged under mx_app_warning
        // and swallowed, so the caller never sees a failure.
        try {
            MXDialog.Builder builder = new MXDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    positiveListener.onClick(dialog, which);
                    dialog.dismiss();
                }
            });

            Dialog dialog = builder.create();
            dialog.setCancelable(cancelable);
            dialog.show();
        } catch (Exception e) {

            MXLog.e("mx_app_warning", e);
        }
    }

    public static void showUpgradeDialog(final Context context, final AppUpgradeInfo info) {
        // context must be an Activity because PermissionRequest is built from it, and a plain
        // application context fails this cast.
        final PermissionRequest request = new PermissionRequest((Activity) context);
        String message = buildUpgradeMessage(context, info);
        MXLog.log("mxmessage", "upgrade message is " + message);
        // The dialog can be dismissed only when the upgrade is not mandatory. The mandatory flag
        // is also passed on separately, and the positive click goes to UpgradeDialogListener.
        TransParentDialogActivity.showSystemDialog(context, String.format(context.getString(R.string.app_upgrade), info.getVersion()),
                message, !info.isMandatoryUpgrade(), info.isMandatoryUpgrade(), Intent.FLAG_ACTIVITY_CLEAR_TOP, new UpgradeDialogListener(request, context, info));
    }

    /**
     * Tells about an optional new version; the settings entry carries the mark that leads to it.
     */
    public static void showUpgradeNotice(Context context, AppUpgradeInfo info) {
        // Routed through showToastMessage, so the notice is dropped while the app is in the
        // background or the screen is locked.
        showToastMessage(context, String.format(context.getString(R.string.app_upgrade), info.getVersion()), Toast.LENGTH_LONG);
    }

    public static Dialog showLoadingDialog(Context context, boolean cancelable, String message) {
        MXDialog.Builder builder = new MXDialog.Builder(context);

        builder.setTitle(context.getString(R.string.alert));

        // The message is left empty because the inflated loading view shows the text instead.
        builder.setMessage(null);
        View view = android.view.View.inflate(context, R.layout.mx_mail_action_dialog_loading, null);

        TextView tips = (TextView) view.findViewById(R.id.tv_mx_mail_dialog_loading);
        // With a null or empty message, the default login-loading text is shown.
        if (!TextUtils.isEmpty(message))
            tips.setText(message);
        else
            tips.setText(context.getString(R.string.login_loading));
        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        // Touches outside never close it even when cancelable is true. The dialog is returned so
        // the caller can dismiss it when the work ends.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void installApk(Context context, String filePath) {
        try {
            File apkfile = new File(filePath);
            // The authority must match a declared FileProvider. The package "com.welbefen.client"
            // uses "mx.file.provider"; a package "a.b" uses "a.b.mx.file.provider".
            String authority = "com.welbefen.client".equals(context.getPackageName()) ? "" : context.getPackageName() + ".";
            authority += "mx.file.provider";
            Uri apkUri = FileProvider.getUriForFile(context, authority, apkfile);
            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a non-Activity context start the installer, and the read grant lets
            // the installer open the content URI.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(install);
        } catch (Exception e) {
            MXLog.log("mxdebug", "[Utils][installApk]Exceptionis {}", e);
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, int messageId, int duration) {
        // Skips the resource lookup when the app is not in front; showToastMessage repeats this
        // check on its own.
        if (isAppInForeground(context)) {
            showToastMessage(context, context.getResources().getString(messageId), duration);
        }
    }

    public static void showToastMessage(Context context, String message, int duration) {
        // The no-network text is swapped for whatever getNoNetworkMessage returns.
        if (context.getString(R.string.error_no_network).equals(message)) {
            message = getNoNetworkMessage(context);
        }
        // Null, the literal text "null" in any case, empty and whitespace-only messages are never
        // shown.
        if (isAppInForeground(context) && message != null && !"null".equalsIgnoreCase(message) && !"".equals(message) && message.trim().length() != 0) {
            Toast.makeText(context, message, duration).show();
        }
    }

    /**
     * Builds the text in this order: the description followed by a blank line, then the
     * update-time line, then the size line. Each part is left out when its value is missing. The
     * size is omitted when it is zero or negative.
     */
    public static String buildUpgradeMessage(Context context, AppUpgradeInfo info) {
        StringBuffer content = new StringBuffer();
        if (info.getDescription() != null && !"".equals(info.getDescription())) {
            content.append(info.getDescription());
            content.append("\r\n\r\n");
        }

        if (info.getUpdateTime() != null && !"".equals(info.getUpdateTime())) {
            content.append(context.getString(R.string.upgrade_info_time));
            content.append(info.getUpdateTime());
            content.append("\r\n");
        }

        long file_size = 0;
        // A smart upgrade reports smart_size and any other upgrade reports the full size. For
        // example, 5242880 bytes becomes "5.00M" through formatFileSize.
        if (info.isSmartUpgrade()) {
            MXLog.log("mxdebug", "[Utils][buildUpgradeMessage] upgradeInfo getSmart_size {}", info.getSmart_size());
            file_size = info.getSmart_size();
        } else {
            MXLog.log("mxdebug", "[Utils][buildUpgradeMessage] upgradeInfo getSize {}", info.getSize());
            file_size = info.getSize();
        }
        if (file_size > 0) {
            content.append(context.getString(R.string.upgrade_info_size));
            content.append(formatFileSize(file_size));
        }

        return content.toString();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network, the result is false.
        if (ni != null) {
            return ni.isConnected();
        }
        return false;
    }

    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Accepts 11 digits starting with 1, with a second digit of 3, 4, 5, 7 or 8 under the listed
     * third-digit limits. An optional "86" or "+86" prefix is allowed. For example, "13812345678"
     * and "+8613812345678" both match.
     */
    public static boolean isValidPhone(String phone) {
        Pattern pattern = Pattern.compile("^((\\+{0,1}86){0,1})1(3[0-9]|4[57]|5[0-35-9]|7[0135678]|8[0-9])[0-9]{8}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    public static boolean isVpnKitAvailable() {
        boolean result = false;
        try {
            // Class.forName throws when the class is absent; the catch turns that into false.
            Class<?> clazz = Class.forName("com.welbefen.mxsocks.manager.MXVPNKit");
            if (clazz != null) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static String getAppName(Context context) {
        String packageName = context.getPackageName();
        PackageManager localPackageManager = context.getPackageManager();
        try {
            ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(packageName, 0);
            return localApplicationInfo.loadLabel(localPackageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * 获取指定Application的进程名字
     *
     * @param app 指定的Application对象
     * @return 该Application的进程名字
     */
    public static String getCurrentProcessName(Application app) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) app.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Returns "" when no running process has this pid; if several match, the last one wins.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * Returns null unless the download-to-sdcard config flag is set. The folder name comes from
     * config, or else the package name. If looking up the package throws, the sdcard-root config
     * value is used instead. The folder is appended to the public Downloads directory.
     */
    public static String getDownloadDir(Application app) {
        String userDownloadPath = null;
        if (AppConfigUtils.getBoolean(app.getApplicationContext(), "client_conf_download_use_sdcard_folder")) {
            String foldName = AppConfigUtils.getString(app.getApplicationContext(), "client_conf_download_use_sdcard_folder_name");
            if (TextUtils.isEmpty(foldName)) {
                try {
                    foldName = getPackageInfo(app.getApplicationContext()).packageName;
                } catch (Exception ex) {
                    foldName = AppConfigUtils.getString(app.getApplicationContext(), "client_conf_sdcard_root");
                    ex.printStackTrace();
                }
            }

            userDownloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + foldName;
        }
        return userDownloadPath;
    }

    /**
     * The kit config holds a "from,to" pair of character indexes. Masking happens only when the
     * pair has exactly two numbers, from is less than to, both are at most 10, and the cleaned
     * number passes isValidPhone. In every other case, including unparsable numbers, the input
     * comes back unchanged, dashes and all.
     */
    public static String maskCellphone(String cellphone) {
        String encrypt_cellphone = MXKit.getInstance().getKitConfiguration().getEncryptCellphone();
        if (encrypt_cellphone != null && !"".equals(encrypt_cellphone)) {
            String[] intervals = encrypt_cellphone.split(",");
            if (intervals.length == 2) {
                int from = 0;
                int to = 0;
                try {
                    from = Integer.parseInt(intervals[0]);
                    to = Integer.parseInt(intervals[1]);
                    // Dashes are removed and only the last 11 characters are kept, so a prefixed
                    // number is checked and masked on its core digits.
                    String phone = cellphone.replaceAll("-", "");
                    if (phone.length() > 11)
                        phone = phone.substring(phone.length() - 11);
                    if (from < to && from <= 10 && to <= 10 && AppUtils.isValidPhone(phone)) {
                        String mask = "";
                        for (int i = 0; i < to - from; i++) {
                            mask += "*";
                        }
                        StringBuilder sb = new StringBuilder(phone);
                        // Replaces the characters at from up to but not including to. For example,
                        // "138-1234-5678" with config "3,7" becomes "13812345678" and then
                        // "138****5678".
                        sb.replace(from, to, mask);
                        return sb.toString();
                    }
                } catch (NumberFormatException ex) {

                    MXLog.e("mx_app_warning", ex);
                }
            }
        }
        return cellphone;
    }

    /**
     * Divides by 1024 at each step. Above 1024 MB the result is in G, above 1 MB it is in M, and
     * otherwise in KB, always with two decimals. For example, 5242880 gives "5.00M", while exactly
     * 1048576 gives "1024.00KB" because 1 MB is not above 1.
     */
    public static String formatFileSize(double fileSize) {
        double kbFileSize = fileSize / 1024;
        double mbFileSize = kbFileSize / 1024;
        if (mbFileSize > 1024) {
            double gbFileSize = mbFileSize / 1024;
            return new DecimalFormat("#0.00").format(gbFileSize) + "G";
        } else if (mbFileSize > 1) {
            return new DecimalFormat("#0.00").format(mbFileSize) + "M";
        } else {
            return new DecimalFormat("#0.00").format(kbFileSize) + "KB";
        }
    }

    public static String getNoNetworkMessage(Context context) {
        return context.getString(R.string.error_no_network);
    }

    public static int getNavigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;
        // Below API 17 getRealMetrics is unavailable, so 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 获取可用高度
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The usable height is saved before the same metrics object is refilled with the real
            // height.
            int heightPixels = metrics.heightPixels;
            // 获取全部高度
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeightPixels = metrics.heightPixels;
            // When the real height is no larger than the usable height, no bar takes space and the
            // result is 0.
            if (realHeightPixels > heightPixels) {
                navigationBarHeight = realHeightPixels - heightPixels;
            } else {
                navigationBarHeight = 0;
            }
        }
        return navigationBarHeight;
    }

    /**
     * Null or empty text gives null, and text shorter than 5 characters comes back as is.
     * Otherwise characters 2 to 4 are replaced with "***". For example, "abcdefg" becomes
     * "ab***fg".
     */
    public static String maskSensitiveText(String text) {
        if (TextUtils.isEmpty(text))
            return null;
        if (text.length() < 5)
            return text;
        return text.substring(0, 2) + "***" + text.substring(5, text.length());
    }

    public static void installApkWithLog(Context context, String filePath) {
        MXLog.log("mxdebug", "[Utils][installApk]filePath is {}", filePath);
        installApk(context, filePath);
        MXLog.log("mxdebug", "[Utils][installApk]Build.VERSION.SDK_INT is {}", Build.VERSION.SDK_INT);
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // True when at least one activity can handle the intent.
        return context.getPackageManager().queryIntentActivities(intent, 2).size() > 0;
    }

    /**
     * True only when the top task's top activity belongs to this package and the keyguard is not
     * restricting input. getRunningTasks(1) returns at most that one task.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        boolean lockScreen = km.inKeyguardRestrictedInputMode();

        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        boolean isForeground = (!taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName()));
        isForeground = isForeground && !lockScreen;
        return isForeground;
    }


    public static boolean isMainProcess(Application application) {
        String packageName = application.getApplicationContext().getPackageName();
        String processName = AppUtils.getCurrentProcessName(application);
        // The process is treated as the main one when its name equals the package name. A failed
        // lookup gives "", which never matches.
        return packageName.equals(processName);
    }

    // True when lowerBound <= value <= boundaryValue.
    public static boolean isBoundaryMatch(int value, int lowerBound, int boundaryValue) {
        // For example, value 5 with bounds 1 and 10 gives max 5 and min 5, so the result is true.
        // Value 12 gives max 12 and min 10, so it is false. Reversed bounds such as 7 and 3 never
        // match.
        return Math.max(value, lowerBound) == Math.min(value, boundaryValue);
    }

    public static String formatDateTime(String lastUpdated, String format) {
        if (lastUpdated == null || lastUpdated.trim().length() == 0)
            return "";
        DateTime dateTime = null;
        try {
            // Joda parses the string as ISO-8601. If parsing throws, the error is logged and "" is
            // returned.
            dateTime = new DateTime(lastUpdated);
        } catch (Exception ex) {

            MXLog.e("mx_app_warning", ex);
        }
        if (dateTime == null)
            return "";
        // With no format the result is epoch milliseconds as text. Otherwise it uses a Joda
        // pattern such as "yyyy-MM-dd".
        if (format == null || "".equals(format))
            return String.valueOf(dateTime.getMillis());
        else
            return dateTime.toString(format);
    }

    /**
     * Joins the elements with commas and no spaces, using their string forms, so a null element
     * appears as "null". A null or empty list gives "".
     */
    public static String joinList(List list) {
        StringBuilder builder = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() - 1) {
                    builder.append(list.get(i) + ",");
                } else {
                    builder.append(list.get(i));
                }
            }
        }
        return builder.toString();
    }


    public static String maskPhoneNumber(String phoneNumber) {
        // Each 3-4-4 run of digits keeps its outer groups, so "13812345678" becomes "138****5678".
        // Text with no such run comes back unchanged.
        return phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    public static boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable = false;
        try {
            // Any exception from the state query gives false.
            mExternalStorageAvailable = (Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED);
        } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
        }
        return mExternalStorageAvailable;
    }

    /**
     * Enables or disables the share-circle launcher activity. DONT_KILL_APP keeps the running
     * process alive when its state changes.
     */
    public static void setShareCircleEnabled(Context context, boolean visible) {
        PackageManager pm = context.getPackageManager();
        if (visible) {
            pm.setComponentEnabledSetting(new ComponentName(context, LaunchShareCircleActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(new ComponentName(context, LaunchShareCircleActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public static void showMessageDialog(@NonNull Context context, @NonNull String message) {
        // The message goes in a 16sp TextView used as the custom view, and the only button is OK,
        // which dismisses the dialog.
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextSize(16);
        MXDialog.Builder builder = new MXDialog.Builder(context)
                .setView(textView)
                .setPositiveButton(context.getString(R.string.dialog_ok), (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }


}
