/*
 * Handles confirmation of the rename dialog: builds the new name from the input, rejects an empty
 * entry with a toast, and sends the rename for the item's file id, passing the result to
 * RenameResultCallback.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.PanFileApi;

class RenameClickListener implements DialogInterface.OnClickListener {
    final PanFileListAdapter adapter;
    final String fileType;
    final EditText nameInput;
    final int position;
    final TextView nameView;

    RenameClickListener(PanFileListAdapter adapter, String fileType, EditText nameInput, int position , TextView nameView) {
        this.adapter = adapter;
        this.fileType = fileType;
        this.nameInput = nameInput;
        this.position = position;
        this.nameView = nameView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String newName =  null;
        // For files the extension captured by showRenameDialog is appended, so input "notes" with
        // extension "txt" sends "notes.txt".
        if(!TextUtils.isEmpty(fileType) && "file".equals(fileType)){
            newName = nameInput.getText().toString() + "." + adapter.fileExtension;
        }else{
            newName = nameInput.getText().toString();
        }
        // The dialog is already dismissed, so an empty field only shows a warning toast and no
        // request is sent.
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            KitCommonUtils.showToast(adapter.activity, adapter.activity.getResources().getString(R.string.mx_pan_rename_warning), Toast.LENGTH_SHORT);
            return;
        }
        new PanFileApi().rename(newName, String.valueOf(adapter.items.get(position).getFileId()), new RenameResultCallback(this,adapter.activity));
    }
}
