/*
 * Applies a sync response to the local file store on a worker thread, then saves the server's sync
 * time under the per-identity key that PanSyncManager reads. A full sync writes every listed item,
 * updating rows already marked upload_complete instead of duplicating them, and deletes completed
 * rows, plus their local files, that the server no longer lists. An incremental sync applies the
 * deleted, added, renamed and changed arrays in that order. On every path after the user check,
 * the shared syncing flag is cleared when run ends.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.core.service.PanFileApi;
import com.welbefen.kit.internal.pan.db.PanStoreDao;
import com.welbefen.kit.internal.pan.db.PanStoreUri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class SyncResultApplier implements Runnable {

    final SyncResponseCallback owner;
    final Object response;

    SyncResultApplier(SyncResponseCallback owner, Object response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        // If no identity is current, nothing is applied and no callback is invoked; only the flag
        // is reset.
        if (null == currentUser || null == currentUser.getCurrentIdentity()) {
            owner.manager.syncing = false;
            return;
        }
        try {
        JSONObject rsp = (JSONObject) response;
        // fromStart covers a stored time of "0", so a first sync takes this branch even without
        // reset.
        if (owner.resetSync || owner.fromStart) {
            //full sync
            PanStoreDao.getInstance(owner.getContext()).markNotExist("pan_store");
            JSONArray items = rsp.getJSONArray("items");
            long time = rsp.getLongValue("time");
            MXSharePreferenceUtils utils = new MXSharePreferenceUtils(owner.getContext());
            // The server time is stored before the items are applied, so it is saved even if a
            // later step throws.
            utils.saveString(PanSyncManager.SYNC_TIME_KEY + "_" + currentUser.getCurrentIdentity().getId(), String.valueOf(time));
            ContentResolver contentResolver = owner.mContext.getContentResolver();
            List<PanFileItem> uploadFileItems = new ArrayList<>();
            Cursor query = null;
            try {
                // Only this identity's rows with upload_complete status are loaded; they are the
                // candidates for update or removal below.
                query = contentResolver.query(PanStoreUri.PanStoreColumns.getContentUri(owner.mContext), null, "current_user_id=? and file_upload_status = ?", new String[]{String.valueOf(currentUser.getCurrentIdentity().getId()), "upload_complete"}, null);
                if (null != query) {
                    while (query.moveToNext()) {
                        PanFileItem item = new PanFileItem();
                        item.setFid(query.getLong(query.getColumnIndex("fid")));
                        item.setParent(query.getLong(query.getColumnIndex("parent")));
                        item.setName(query.getString(query.getColumnIndex("name")));
                        uploadFileItems.add(item);
                    }
                }
            } finally {
                if (null != query) {
                    query.close();
                }
            }
            List<PanFileItem> toRemove = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                JSONObject _item = items.getJSONObject(i);
                long fid = _item.getLong("fid");
                ContentValues contentValues = PanFileItem.toContentValues(_item, currentUser);
                contentValues.put("exist_status", "Y");
                boolean toDeleteFromUploading = false;
                // Example: the loaded fids are 5 and 7, and the server items are 5 and 9. Item 5
                // matches and is updated in place, 9 is inserted, and 7 is left for removal.
                for (PanFileItem uploadFileItem : uploadFileItems) {
                    if (uploadFileItem.getFid() == fid) {
                        toRemove.add(uploadFileItem);
                        toDeleteFromUploading = true;
                        break;
                    }
                }
                if (toDeleteFromUploading) {
                    contentResolver.update(PanStoreUri.PanStoreColumns.getContentUri(owner.mContext), contentValues, "fid=? and current_user_id=?", new String[]{String.valueOf(fid), String.valueOf(currentUser.getCurrentIdentity().getId())});
                } else {
                    contentResolver.insert(PanStoreUri.PanStoreColumns.getContentUri(owner.mContext), contentValues);
                }
            }
            // What remains are completed rows missing from the server list; each one loses its
            // store row and its downloaded file.
            uploadFileItems.removeAll(toRemove);
            for (PanFileItem removeItem : uploadFileItems) {
                contentResolver.delete(PanStoreUri.PanStoreColumns.getContentUri(owner.mContext), "fid=? and current_user_id=?", new String[]{String.valueOf(removeItem.getFid()), String.valueOf(currentUser.getCurrentIdentity().getId())});
                PanFileApi fileApi = new PanFileApi();
                String innerPath = fileApi.getFullPath(owner.mContext, String.valueOf(removeItem.getParent()));
                String folder;
                // The check avoids a doubled slash: a path of /docs and a path of docs both give
                // the sd card folder plus /panfiles/docs.
                if (innerPath.startsWith(File.separator)) {
                    folder = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles" + innerPath;
                } else {
                    folder = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/" + innerPath;
                }
                File file = new File(folder + File.separator + removeItem.getName());
                if (file.exists()) {
                    file.delete();
                }
            }
        } else {
            //incremental
            ContentResolver contentResolver = owner.mContext.getContentResolver();
            JSONArray deleted = rsp.getJSONArray("deleted");
            JSONArray added = rsp.getJSONArray("added");
            JSONArray renamed = rsp.getJSONArray("renamed");
            JSONArray changed = rsp.getJSONArray("changed");
            String time = rsp.getString("time");

            // Each array may be absent and is then skipped.
            if (null != deleted) {
                for (int i = 0; i < deleted.size(); i++) {
                    // Entries of deleted are bare fids, unlike the other arrays, which hold item
                    // objects.
                    long fid = deleted.getLong(i);
                    PanStoreDao.getInstance(owner.callback.getContext()).deleteFile(currentUser.getCurrentIdentity().getId(), fid);

                }
            }
            if (null != added) {
                for (int i = 0; i < added.size(); i++) {
                    JSONObject jsonObject = added.getJSONObject(i);
                    long fid = jsonObject.getLong("fid");
                    Cursor cursor = null;
                    try {
                        cursor = contentResolver.query(PanStoreUri.PanStoreColumns.getContentUri(owner.mContext), null, "current_user_id=? and fid = ?", new String[]{String.valueOf(currentUser.getCurrentIdentity().getId()), String.valueOf(fid)}, null);
                        // An existing row for this fid is updated, otherwise one is inserted, so a
                        // repeated add does not create a duplicate row.
                        if (null != cursor && cursor.moveToFirst()) {//更新
                            ContentValues values = PanFileItem.toContentValues(jsonObject, currentUser);
                            contentResolver.update(PanStoreUri.PanStoreColumns.getContentUri(owner.mContext), values, "fid=? and current_user_id=?", new String[]{String.valueOf(fid), String.valueOf(currentUser.getCurrentIdentity().getId())});
                        } else {//插入
                            ContentValues values = PanFileItem.toContentValues(jsonObject, currentUser);
                            contentResolver.insert(PanStoreUri.PanStoreColumns.getContentUri(owner.mContext), values);
                        }
                    } finally {
                        if (null != cursor) {
                            cursor.close();
                        }
                    }
                }
            }
            if (null != renamed) {
                for (int i = 0; i < renamed.size(); i++) {
                    JSONObject jsonObject = renamed.getJSONObject(i);
                    long fid = jsonObject.getLong("fid");
                    ContentValues values = PanFileItem.toContentValues(jsonObject, currentUser);
                    // Renames only update; if no row has this fid, nothing is written.
                    contentResolver.update(PanStoreUri.PanStoreColumns.getContentUri(owner.mContext), values, "fid=? and current_user_id=?", new String[]{String.valueOf(fid), String.valueOf(currentUser.getCurrentIdentity().getId())});
                }
            }

            if (null != changed) {
                for (int i = 0; i < changed.size(); i++) {
                    JSONObject jsonObject = changed.getJSONObject(i);
                    long fid = jsonObject.getLong("fid");
                    ContentValues values = PanFileItem.toContentValues(jsonObject, currentUser);
                    // A changed item replaces its row: the old one is removed through the DAO,
                    // then the new values are inserted.
                    PanStoreDao.getInstance(owner.callback.getContext()).deleteFile(currentUser.getCurrentIdentity().getId(), fid);
                    contentResolver.insert(PanStoreUri.PanStoreColumns.getContentUri(owner.mContext), values);
                }
            }

            MXSharePreferenceUtils utils = new MXSharePreferenceUtils(owner.getContext());
            TextUtils.equals(time, "0");
            // The time is saved only after all four arrays are applied, so an exception leaves the
            // old time and the next sync repeats this range.
            utils.saveString(PanSyncManager.SYNC_TIME_KEY + "_" + currentUser.getCurrentIdentity().getId(), time);

        }

        // Success runs on this worker thread with the raw response, after the store and the sync
        // time are written.
        owner.callback.success(response);
        } catch (Exception e) {
            // Any exception, such as a response that is not a JSONObject, goes to owner.failure,
            // which reports an empty-message error unless the sync is silent.
            owner.failure(new MXError(""));
        } finally {
            // owner.failure also clears the flag; this finally block clears it on success too.
            owner.manager.syncing = false;
        }
    }
}
