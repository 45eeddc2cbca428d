/*
 * Applies a successful rename locally. The row label takes the typed text, the store row with the
 * matching fid is rewritten from the server's returned JSON through PanFileItem.toContentValues,
 * and the listener hub is told the list changed.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.pan.db.PanStoreUri;

class RenameResultCallback extends ServiceCallback {
    final RenameClickListener clickListener;
    RenameResultCallback(RenameClickListener clickListener,Context context) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object result) {
        super.success(result);
        // The label receives the raw input, which for files is the base name without its
        // extension.
        clickListener.nameView.setText(clickListener.nameInput.getText().toString());
        ContentResolver resolver = context.getContentResolver();
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        ContentValues contentValues = PanFileItem.toContentValues((JSONObject) result, currentUser);
        // The store row is matched by the fid of the item at the captured position in the
        // adapter's current list.
        resolver.update(PanStoreUri.PanStoreColumns.getContentUri(context), contentValues, "fid=" + clickListener.adapter.items.get(clickListener.position).getFileId(), null);
        PanListenerHub.PanListener callback = PanListenerHub.getInstance().getListener();
        if (callback != null) {
            callback.onListChanged();
        }
    }
}
