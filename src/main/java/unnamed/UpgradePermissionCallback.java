/*
 * Handles the result of the storage-permission request made from the upgrade dialog. When
 * permission is granted, it saves the current user's login name and then either installs an APK
 * that is already downloaded or starts a download. During a download it shows a floating notice,
 * but only if overlay permission is held. When permission is denied or a rationale is needed, it
 * shows a dialog listing the denied permissions.
 */
package unnamed;

import android.content.Context;

import com.welbefen.client.upgrade.SmartUpgradeHelper;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.CustomNoticWindow;
import com.welbefen.client.R;

import java.io.File;
import java.util.List;

class UpgradePermissionCallback implements PermissionListener {
    final UpgradeDialogListener listener;

    UpgradePermissionCallback(UpgradeDialogListener upgradeDialogListener) {
        listener = upgradeDialogListener;
    }

    @Override
    public void onGranted() {
        MXCurrentUser currentUser = MXAPI.getInstance(listener.context).currentUser();
        // When no user is logged in, the login name is not saved.
        if (currentUser != null) {
            String loginName = currentUser.getLoginName();
            AccountStore.saveLoginName(listener.context, loginName);
        }

        SmartUpgradeHelper upgradeManager = new SmartUpgradeHelper(listener.context, listener.info);

        // The file name joins the app name and version code. For example, app "client" with code
        // 12 gives "client_version_12.apk" under the kit's download root.
        String appName = listener.info.getApp_name() + "_version_" + listener.info.getVersion_code() + ".apk";
        String downloadAppPath = MXKit.getInstance().getKitConfiguration().getDownloadApkRoot() + appName;
        File app = new File(downloadAppPath);
        // A file already at that path is installed directly and no download is started.
        if (app.exists()) {
            upgradeManager.startInstall(downloadAppPath);
        } else {
            upgradeManager.startDownload(listener.context);
            String contentText = listener.context.getString(R.string.app_name);
            // Without floating-window permission the download still runs, but no notice is shown.
            if (!FloatWindowManager.getInstance().checkPermission(listener.context)) {
                return;
            }
            Context context = listener.context;
            CustomNoticWindow.getInstance().showNoticWindow(context, "drawable://ic_launcher", context.getString(com.welbefen.client.R.string.app_upgrade_title_tip, contentText), listener.context.getString(com.welbefen.client.R.string.app_upgrade_message_tip), null);
        }
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        PermissionRequest.showDialog(listener.context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
    }

    @Override
    public void onShouldShowRationale(List<String> deniedPermissions) {
        PermissionRequest.showDialog(listener.context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
    }
}
