/*
 * Builds the FileProvider authority as the package name plus ".fileprovider" (package a.b gives
 * a.b.fileprovider), alongside fixed request and result codes.
 */
package unnamed;

import android.content.Context;

public class FileProviderConfig {
    public static final int REQUEST_CODE = 1003;
    public static final int RESULT_CODE = 2000;

    public static final String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
