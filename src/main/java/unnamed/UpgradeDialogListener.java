/*
 * Positive-click handler for the upgrade dialog from AppUtils.showUpgradeDialog. It keeps the
 * permission request, context and upgrade info, asks for external-storage write permission, and
 * passes itself to UpgradePermissionCallback, which reads these fields.
 */
package unnamed;

import android.Manifest;
import android.content.Context;

import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.TransParentDialogActivity;

final class UpgradeDialogListener implements TransParentDialogActivity.SystemDiaLogClickListenner {
    final PermissionRequest request;
    final Context context;
    final AppUpgradeInfo info;

    UpgradeDialogListener(PermissionRequest permissionRequest, Context context, AppUpgradeInfo upgradeInfo) {
        request = permissionRequest;
        this.context = context;
        info = upgradeInfo;
    }

    @Override
    public void onPositiveClick() {

        request.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new UpgradePermissionCallback(this));

    }
}
