/*
 * The camera app writes the photo to outputUri instead of returning it in the result, and the read
 * and write grant flags let it use a content Uri of this app.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the system camera intent that writes the photo to a given Uri.
 */
public class CaptureIntentFactory {

    public static Intent getCaptureIntent(Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
