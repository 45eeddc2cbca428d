/*
 * Holds a call screen's sharing state in an AndroidViewModel, so it outlives configuration changes
 * and the screen and its share menu can read one instance through the same owner. The states that
 * observers react to are LiveData: screen, photo and whiteboard sharing start enabled, photo
 * sharing starts visible, and the whiteboard starts not in progress. The whiteboard's showing,
 * receiving and requested flags and whether the share menu is open are plain booleans read on
 * demand, so changing them notifies no one.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * The call screen's sharing state, shared with its share menu: which kinds of sharing can start
 * now, and where the whiteboard is.
 */
public class CallViewModel extends AndroidViewModel {

    /**
     * Because each LiveData is built with a value, observers get that value as soon as they
     * observe.
     */
    private final MutableLiveData<Boolean> screenShareEnabled = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> photoShareEnabled = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> photoShareVisible = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> whiteboardEnabled = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> whiteboardProgressing = new MutableLiveData<>(false);
    /**
     * These four booleans all start false.
     */
    private boolean whiteboardShowing;
    private boolean whiteboardReceiving;
    private boolean whiteboardRequested;
    private boolean shareMenuShowing;

    public CallViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The MutableLiveData itself is returned, so the screen and its menu both set and observe the
     * same value.
     */
    public MutableLiveData<Boolean> getScreenShareEnabled() {
        return screenShareEnabled;
    }

    public MutableLiveData<Boolean> getPhotoShareEnabled() {
        return photoShareEnabled;
    }

    public MutableLiveData<Boolean> getPhotoShareVisible() {
        return photoShareVisible;
    }

    public MutableLiveData<Boolean> getWhiteboardEnabled() {
        return whiteboardEnabled;
    }

    /** The whiteboard is being opened or closed. */
    public MutableLiveData<Boolean> getWhiteboardProgressing() {
        return whiteboardProgressing;
    }

    public boolean isWhiteboardShowing() {
        return whiteboardShowing;
    }

    public void setWhiteboardShowing(boolean whiteboardShowing) {
        this.whiteboardShowing = whiteboardShowing;
    }

    /** The whiteboard showing is another participant's. */
    public boolean isWhiteboardReceiving() {
        return whiteboardReceiving;
    }

    public void setWhiteboardReceiving(boolean whiteboardReceiving) {
        this.whiteboardReceiving = whiteboardReceiving;
    }

    public boolean isWhiteboardRequested() {
        return whiteboardRequested;
    }

    public void setWhiteboardRequested(boolean whiteboardRequested) {
        this.whiteboardRequested = whiteboardRequested;
    }

    public boolean isShareMenuShowing() {
        return shareMenuShowing;
    }

    public void setShareMenuShowing(boolean shareMenuShowing) {
        this.shareMenuShowing = shareMenuShowing;
    }
}
