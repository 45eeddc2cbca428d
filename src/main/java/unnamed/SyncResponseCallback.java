/*
 * Receives the outcome of the sync request for PanSyncManager, keeping the reset, from-start and
 * silent choices that response handling needs.
 */
package unnamed;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ServiceCallback;

class SyncResponseCallback extends ResponseCallback{

    final PanSyncManager manager;
    final boolean resetSync;
    final boolean fromStart;
    final ServiceCallback callback;
    final boolean silent;

    SyncResponseCallback(PanSyncManager manager, boolean resetSync, boolean fromStart, ServiceCallback callback, boolean silent) {
        this.manager = manager;
        this.resetSync = resetSync;
        this.fromStart = fromStart;
        this.callback = callback;
        this.silent = silent;
    }

    @Override
    public void success(final Object response) {
        // Work moves to a new thread, so syncing stays set until SyncResultApplier finishes.
        new Thread(new SyncResultApplier(this, response)).start();
    }

    @Override
    public void failure(MXError error) {
        // Silent background syncs report nothing.
        if (!silent) {
            callback.failure(error);
        }
        manager.syncing = false;
    }
}
