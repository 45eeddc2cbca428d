/*
 * Wraps runtime permission requests for one FragmentActivity. request returns at once when
 * everything is already granted. Otherwise it finds or adds a hidden RequestFragment, gives it a
 * fresh PublishSubject and has it ask the system; the fragment's result callback then emits one
 * Boolean into that subject and completes it. The caller subscribes to the returned Observable
 * right away, since a PublishSubject does not replay an answer that came before the subscription.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions and hands the answer back as an Observable: {@code true} when all
 * asked were granted. The asking goes through a fragment without a view, added to the activity.
 */
public class PermissionRequester {

    private static final String TAG = "PermissionRequester";
    /**
     * Results that carry any other request code are ignored by RequestFragment.
     */
    private static final int REQUEST_CODE = 0x4d50;

    private final FragmentActivity activity;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Whether the system would show why the permission is needed (it was refused, not for good). */
    public Observable<Boolean> shouldShowRequestRationale(Activity activity, String... permissions) {
        // Below Android M, permissions are granted at install, so there is never a rationale to
        // show.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Observable.just(false);
        }
        for (String p : permissions) {
            // Every permission must want a rationale for true; the first one that does not gives
            // false.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions not granted yet; one answer follows, then the Observable ends. */
    public Observable<Boolean> request(final String... permissions) {
        // E.g. with CAMERA granted and RECORD_AUDIO not, both are still passed to the system in
        // one request.
        boolean all = true;
        for (String p : permissions) {
            all &= isGranted(p);
        }
        if (all) {
            return Observable.just(true);
        }
        RequestFragment fragment = fragment();
        PublishSubject<Boolean> subject = PublishSubject.create();
        fragment.subject = subject;
        fragment.requestPermissions(permissions, REQUEST_CODE);
        return subject;
    }

    private RequestFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag(TAG);
        if (existing instanceof RequestFragment) {
            return (RequestFragment) existing;
        }
        RequestFragment fragment = new RequestFragment();
        // commitNow attaches the fragment at once, so requestPermissions can run on it within this
        // same call; later requests find it again by its tag.
        fm.beginTransaction().add(fragment, TAG).commitNow();
        return fragment;
    }

    /** The fragment the system answers. */
    public static class RequestFragment extends Fragment {
        PublishSubject<Boolean> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            // An empty result, which the system gives when a request is interrupted, counts as
            // refused.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> s = subject;
            // The subject is cleared before emitting, so a repeated callback finds null and cannot
            // emit into a finished stream.
            subject = null;
            s.onNext(granted);
            s.onComplete();
        }
    }
}
