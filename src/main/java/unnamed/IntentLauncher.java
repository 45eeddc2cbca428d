/*
 * Single static helper that sends a start-for-result through whichever host is present, so the
 * result is delivered back to that same fragment or activity.
 */
package unnamed;

import android.content.ActivityNotFoundException;

import com.welbefen.kit.internal.takephoto.model.ActivityOrFragment;
import com.welbefen.kit.internal.takephoto.model.ActivityResult;
import com.welbefen.kit.internal.takephoto.model.TException;
import com.welbefen.kit.internal.takephoto.model.TExceptionType;

/**
 * Starts an intent for a result from the fragment when there is one, else from the activity. The
 * ActivityResult carries the intent and, in its result code, the request code.
 */
public class IntentLauncher {

    /**
     * request.getResultCode() is used as the request code. Either the fragment or the activity
     * must be non-null, or the call fails with a NullPointerException. An intent no app can handle
     * becomes a TException of type TYPE_NO_CAMERA, whatever the intent was.
     */
    public static void startActivityForResult(ActivityOrFragment host, ActivityResult request) throws TException {
        try {
            if (host.getFragment() != null) {
                host.getFragment().startActivityForResult(request.getData(), request.getResultCode());
            } else {
                host.getActivity().startActivityForResult(request.getData(), request.getResultCode());
            }
        } catch (ActivityNotFoundException e) {
            throw new TException(TExceptionType.TYPE_NO_CAMERA);
        }
    }
}
