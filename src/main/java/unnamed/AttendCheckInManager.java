/*
 * Runs an automatic attendance check-in. tryAutoCheckIn checks that the attendance feature is on
 * and that the user is not already checked in. For an Activity on API 23 and later it also checks
 * the fine-location permission. loadPolicy then takes the policy from AttendStore or fetches it
 * through AttendApi, and checkInIfNeeded prefers a Wi-Fi check-in when the stored MAC address is
 * in the policy's range, otherwise asking the kit's location provider for a position. The policy
 * field is shared state that loadPolicy writes and every check-in path reads, and a successful
 * check-in sets the checked-in flag and clears the saved policy.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXLocationProvider;
import com.welbefen.kit.attendance.model.bean.AttendInfo;
import com.welbefen.kit.attendance.model.bean.PolicyInfo;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class AttendCheckInManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static volatile AttendCheckInManager instance = new AttendCheckInManager();

    /**
     * Null until loadPolicy reads or fetches a policy; it stays in memory even after a successful
     * check-in clears the stored copy.
     */
    private PolicyInfo.Policy policy;

    private AttendCheckInManager() {
    }
    /**
     * Sends a check-in only when the position is inside the policy's location range and the policy
     * still allows a check-in; otherwise nothing happens.
     */
    private void checkInAtLocation(final Context context, MXLocationData locationData) {
        if (AttendApi.isInLocationRange(policy, locationData) && AttendApi.canCheckIn(policy)) {
            AttendInfo attendInfo = new AttendInfo();
            attendInfo.setAutomatic(true);
            attendInfo.setLatitude(locationData.getMXLatitude());
            attendInfo.setLongitude(locationData.getMXLongitide());

            AttendApi.checkIn(context, attendInfo, new MXCommonCallBack() {
                @Override
                public void mxError(Object result) {
                    MXLog.e("Attend", String.valueOf(result));
                }
                @Override
                public void onSuccess(Object result) {
                    // A null result is not treated as success: the flag stays unset, so the next
                    // tryAutoCheckIn runs the whole flow again.
                    if (null != result) {
                        AttendStore.setCheckedIn(context, true);
                        // Dropping the saved policy makes the next loadPolicy fetch it again
                        // through AttendApi instead of reusing this one.
                        AttendStore.savePolicyInfo(context, null);
                    }
                }
            });
        }
    }
    /**
     * Does nothing when the kit has no location provider, and a failed lookup is only logged, so
     * no check-in is sent on either path.
     */
    private void requestLocationCheckIn(final Context context) {
        MXLocationProvider locationProvider = MXKit.getInstance().getLocationProvider();
        if (locationProvider != null) {
            locationProvider.getLocationContent(new MXCommonCallBack() {
                @Override
                public void mxError(Object msg) {
                    MXLog.d("AttendManager", "locationData:mxError");
                }
                @Override
                public void onSuccess(Object result) {
                    MXLocationData locationData = (MXLocationData) result;
                    MXLog.d("AttendManager", "locationData:" + locationData);
                    AttendCheckInManager.this.checkInAtLocation(context, locationData);
                }
            }, true);
        }
    }
    /**
     * Wi-Fi path: there is no location range test, because checkInIfNeeded already matched this
     * MAC address against the policy, and the address is sent in place of coordinates.
     */
    private void checkInByWifi(final Context context, String wifiMacAddress) {
        if (AttendApi.canCheckIn(policy)) {
            AttendInfo attendInfo = new AttendInfo();
            attendInfo.setAutomatic(true);
            attendInfo.setWifiMacAddress(wifiMacAddress);

            AttendApi.checkIn(context, attendInfo, new MXCommonCallBack() {
                @Override
                public void mxError(Object result) {
                    MXLog.e("Attend", String.valueOf(result));
                }
                @Override
                public void onSuccess(Object result) {
                    if (null != result) {
                        AttendStore.setCheckedIn(context, true);
                        AttendStore.savePolicyInfo(context, null);
                    }
                }
            });
        }
    }
    public static AttendCheckInManager getInstance() {
        return instance;
    }
    /**
     * Uses the application context for the store and the asynchronous fetch, so the callback does
     * not hold on to the Activity passed to tryAutoCheckIn.
     */
    private void loadPolicy(final Context context) {
        final Context appContext = context.getApplicationContext();
        PolicyInfo policyInfo = AttendStore.getPolicyInfo(appContext);
        if (policyInfo != null) {
            policy = policyInfo.getPolicy();
            checkInIfNeeded(appContext);
        } else {
            AttendApi.fetchPolicy(appContext, new MXCommonCallBack() {
                @Override
                public void mxError(Object result) {
                    MXLog.e("Attend", String.valueOf(result));
                }
                @Override
                public void onSuccess(Object result) {
                    // On a null result the policy field keeps its earlier value and no check-in is
                    // tried.
                    if (null != result) {
                        PolicyInfo policyInfo = (PolicyInfo) result;
                        AttendStore.savePolicyInfo(appContext, policyInfo);
                        policy = policyInfo.getPolicy();
                        checkInIfNeeded(appContext);
                    }
                }
            });
        }
    }
    /**
     * Needs loadPolicy to have set policy first; with no policy, or one that does not ask for both
     * a check-in and an automatic check-in, nothing happens.
     */
    private void checkInIfNeeded(Context context) {
        if (policy == null) {
            return;
        }

        if (policy.isNeedCheckIn() && policy.isNeedAutoCheckIn()) {
            String wifiMacAddress = AttendStore.getWifiMacAddress(context);

            // An empty or unmatched stored MAC address falls through to the location path, while a
            // match returns early so only one check-in request is sent.
            if (!TextUtils.isEmpty(wifiMacAddress)) {
                if (AttendApi.isInWifiRange(policy, wifiMacAddress)) {
                    checkInByWifi(context, wifiMacAddress);
                    return;
                }
            }

            requestLocationCheckIn(context);
        }
    }
    /**
     * Resets both the flag and the saved policy, so the next tryAutoCheckIn runs the full flow
     * again including a fresh policy fetch.
     */
    public void clearCheckInState(Context context) {
        AttendStore.setCheckedIn(context, false);
        AttendStore.savePolicyInfo(context, null);
    }
    /**
     * Only an Activity context can reach loadPolicy; any other context stops after the feature and
     * checked-in tests. Before API 23 permissions are granted at install, so the policy loads
     * directly.
     */
    public void tryAutoCheckIn(final Context context) {
        if (context == null || !FeatureChecker.getInstance(context).isAttendanceEnabled()) {
            return;
        }

        if (AttendStore.isCheckedIn(context)) {
            return;
        }

        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When the permission is missing, loading waits for onGranted; a denial ends this
                // attempt with no retry, and the rationale case only shows a dialog built from the
                // denied permission names.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    new PermissionRequest(((Activity) context)).requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            AttendCheckInManager.this.loadPolicy(context);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                        }

                        @Override
                        public void onShouldShowRationale(List<String> deniedPermissions) {
                            PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                        }
                    });
                } else {
                    this.loadPolicy(context);
                }
            } else {
                this.loadPolicy(context);
            }
        }
    }
}
