/*
 * Starts one request to sync the current identity's file store, choosing either a full sync from
 * time 0 or an incremental one from a saved per-identity sync time. The package-visible syncing
 * flag blocks overlapping runs: it is set here, cleared here on an early exit, and otherwise
 * cleared by SyncResponseCallback on failure or by SyncResultApplier once the response is applied.
 */
package unnamed;

import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.pan.db.PanStoreDao;

public class PanSyncManager {

    /**
     * The stored key appends an underscore and the identity id, so identity 42 gives
     * sync_pan_time_42.
     */
    public final static String SYNC_TIME_KEY = "sync_pan_time";

    private PanSyncManager() {

    };

    boolean syncing = false;

    private static PanSyncManager instance;

    public static PanSyncManager getInstance() {
        if (instance == null) {
            instance = new PanSyncManager();
        }
        return instance;
    }

    public void startSync(final boolean isBackgroundSync, final boolean reset, final ServiceCallback callback) {
        // A call made while a sync is running returns without touching the callback.
        if (syncing) {
            return;
        }
        syncing = true;
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (null == currentUser || null == currentUser.getCurrentIdentity()) {
            syncing = false;
            return;
        }
        MXSharePreferenceUtils utils = new MXSharePreferenceUtils(callback.getContext());
        String syncTime;
        if (!reset) {
            syncTime = utils.getString(SYNC_TIME_KEY + "_" + currentUser.getCurrentIdentity().getId());
            // When the stored value equals this marker, the DAO's getLastRsMtime value is used as
            // the sync time instead.
            if (TextUtils.equals(syncTime, "NO_UNIQUE_IDENTIFIER")) {
                PanStoreDao dao = PanStoreDao.getInstance(callback.getContext());
                long ts = dao.getLastRsMtime();
                syncTime = String.valueOf(ts);
            }
        } else {
            syncTime = "0";
        }
        // True for a reset or a saved time of "0"; either one makes the response be applied as a
        // full sync.
        final boolean fromStart = TextUtils.equals(syncTime, "0");
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);
        if (!reset) {
            config.applyInterface(MXInterface.PAN_SYNC.insertParam(syncTime));
        } else {
            config.applyInterface(MXInterface.PAN_SYNC.insertParam(String.valueOf(0)));
        }
        config.setParams(null);
        config.setUploadFiles(null);
        config.setSilent(isBackgroundSync);
        SyncResponseCallback responseCallback = new SyncResponseCallback(this, reset, fromStart, callback, isBackgroundSync);
        responseCallback.setViewCallBack(callback);
        RequestExecutor executor = new RequestExecutor(responseCallback);
        executor.execute(config);
    }

}
