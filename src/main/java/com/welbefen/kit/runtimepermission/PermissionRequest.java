/*
 * Lets a caller request runtime permissions through a PermissionFragment attached under the tag
 * PermissionRequest, which is reused when already present. The constructor obtains the fragment,
 * and requestPermissions sets the listener on it before asking it to request the permissions with
 * the application context. Two static helpers serve the denied case: deniedPermissionToMsg builds
 * a message naming the denied permission groups, and showDialog shows that message with a button
 * that opens the system settings screen.
 */
package com.welbefen.kit.runtimepermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.List;

public class PermissionRequest {
    /**
     * Obtained once in the constructor and shared by every requestPermissions call on this object.
     */
    private PermissionFragment fragment;

    private static final String TAG = "PermissionRequest";

    public PermissionRequest(@NonNull Activity activity) {
        fragment = getPermissionsFragment(activity);
    }

    /**
     * Needs MXKit initialized, since every string comes from its application context. The message
     * is the opening text formatted with app_name twice, then one sentence per denied group in a
     * fixed order, then two closing strings; fine and coarse location share one sentence, as do
     * read and write storage. For example, [CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION]
     * adds the camera sentence and the location sentence once, and an empty list gives only the
     * opening and closing text.
     */
    public static String deniedPermissionToMsg(List<String> deniedPermissions) {
        Context context = MXKit.getInstance().getApplicationContext();
        StringBuffer sb = new StringBuffer();

        sb.append(String.format(context.getString(R.string.mx_run_permission_open), ResourceUtils.getStringByName(context, "app_name"),
                ResourceUtils.getStringByName(context, "app_name")));
        if (deniedPermissions.contains(Manifest.permission.CAMERA)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_camera));
        }
        if (deniedPermissions.contains(Manifest.permission.READ_CONTACTS)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_read_contacts));
        }
        if (deniedPermissions.contains(Manifest.permission.WRITE_CONTACTS)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_write_contacts));
        }
        if (deniedPermissions.contains(Manifest.permission.RECORD_AUDIO)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_record_audio));
        }
        if(deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || deniedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)){
            sb.append(context.getResources().getString(R.string.mx_run_permission_access_location));
        }

        if (deniedPermissions.contains(Manifest.permission.CALL_PHONE)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_call_phone));
        }
        if (deniedPermissions.contains(Manifest.permission.BODY_SENSORS)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_body_sensors));
        }
        if(deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            sb.append(context.getResources().getString(R.string.mx_run_permission_external_storage));
        }
        if (deniedPermissions.contains(Manifest.permission.SEND_SMS)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_send_sms));
        }
        if (deniedPermissions.contains(Manifest.permission.READ_SMS)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_read_sms));
        }
        if (deniedPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_read_phone_status));
        }
        if (deniedPermissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            sb.append(context.getResources().getString(R.string.mx_run_permission_alert_window));
        }
        sb.append(context.getResources().getString(R.string.mx_run_permission));
        sb.append(context.getString(R.string.mx_run_permission_normal_function));
        return sb.toString();
    }

    /**
     * Reuses a fragment found by tag in the activity's own fragment manager; otherwise a new one
     * is added, to the parent's fragment manager when the activity is hosted in a TabActivity.
     */
    private PermissionFragment getPermissionsFragment(Activity activity) {
        PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager()
                .findFragmentByTag(TAG);
        boolean isNewInstance = fragment == null;
        if (isNewInstance) {
            fragment = new PermissionFragment();
            Activity realActivity = activity;
            if (null != activity.getParent() && activity.getParent() instanceof TabActivity) {
                realActivity = activity.getParent();
            }
            FragmentManager fragmentManager = realActivity.getFragmentManager();
            // commitAllowingStateLoss lets the add go through even after the activity's state is
            // saved; the commit is only scheduled, so the fragment is returned before the
            // transaction has run.
            fragmentManager.beginTransaction()
                    .add(fragment, TAG)
                    .commitAllowingStateLoss();
        }
        return fragment;
    }

    public static void showDialog(Context context, String message) {
        // Not cancelable, so back presses and outside touches don't close it; only the settings
        // button, which opens the general system settings screen with the given context, or the
        // cancel button dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.mx_run_permission_request))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.mx_run_permission_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        // Colors are applied after show() because the buttons and the message view are only
        // available once the dialog is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.news_text_selected));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.news_detail_reading_color));
        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        messageTextView.setTextColor(context.getResources().getColor(R.color.news_detail_reading_color));
    }

    public void requestPermissions(String[] permissions, PermissionListener listener) {
        // The listener is set before the request so it is in place when results come back.
        fragment.setListener(listener);
        fragment.requestPermissions(MXKit.getInstance().getApplicationContext(), permissions);
    }

}
