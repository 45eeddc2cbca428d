package com.welbefen.kit.mail.k9.helper;

import android.app.Fragment;
import android.content.Intent;

/**
 * Lets the user pick a file with the system's picker; the fragment gets the picked file in its
 * onActivityResult under the request code.
 */
public class FilePickerHelper {

    /**
     * Hears the picked file's path, or that nothing was picked.
     */
    public interface FilePickerCallback {
        void onFilePicked(String path);

        void onCancel();
    }

    private static final FilePickerHelper INSTANCE = new FilePickerHelper();

    public static FilePickerHelper getInstance() {
        return INSTANCE;
    }

    public void pickFile(Fragment fragment, String mimeType, int requestCode, FilePickerCallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType == null ? "*/*" : mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, requestCode);
    }
}
