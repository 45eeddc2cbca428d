/*
 * Holds publish-screen state as LiveData: live and vote flags, mic and camera mute, loading and
 * pending, duration, and the publish and vote start responses. The boolean getters read current
 * values, treating null as false for most flags but as true for loading and pending. Setters use
 * setValue, so they must run on the main thread. clearAll resets most values to null.
 */
package unnamed;

import androidx.lifecycle.LiveData;

import com.valvirex.sdk.model.PublishStartResponse;
import com.valvirex.sdk.model.VoteStartResponse;

public class PublishViewModel extends androidx.lifecycle.ViewModel {

    /**
     * Package-private, so classes in this package can change it directly without the setters.
     */
    androidx.lifecycle.MutableLiveData<Boolean> liveEnabled = new androidx.lifecycle.MutableLiveData<>();
    androidx.lifecycle.MutableLiveData<VoteStartResponse> voteStartResult = new androidx.lifecycle.MutableLiveData<>();
    androidx.lifecycle.MutableLiveData<Boolean> voteEnabled = new androidx.lifecycle.MutableLiveData<>();
    androidx.lifecycle.MutableLiveData<Long> duration = new androidx.lifecycle.MutableLiveData<>();

    /**
     * 接口返回
     */
    public androidx.lifecycle.MutableLiveData<PublishStartResponse> publishResult = new androidx.lifecycle.MutableLiveData<>();

    /**
     * 麦克风静音
     */
    androidx.lifecycle.MutableLiveData<Boolean> micMuted = new androidx.lifecycle.MutableLiveData<>();

    /**
     * 相机静音
     */
    androidx.lifecycle.MutableLiveData<Boolean> cameraMuted = new androidx.lifecycle.MutableLiveData<>();

    /**
     * 是否正在加载
     */
    private final androidx.lifecycle.MutableLiveData<Boolean> loading = new androidx.lifecycle.MutableLiveData<>();
    private final androidx.lifecycle.MutableLiveData<Boolean> pending = new androidx.lifecycle.MutableLiveData<>();


    public LiveData<VoteStartResponse> getVoteStartLiveData() {
        return voteStartResult;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loading;
    }

    /**
     * Null until setDuration is called; clearAll does not touch duration, so it outlasts a reset.
     */
    public Long getDuration() {
        return duration.getValue();
    }

    public boolean isVoteEnabled() {
        // A null value counts as disabled.
        return voteEnabled.getValue() != null && voteEnabled.getValue();
    }

    public boolean isLive() {
        return liveEnabled.getValue() != null && liveEnabled.getValue();
    }

    public LiveData<PublishStartResponse> getPublishLiveData() {
        return publishResult;
    }

    public PublishStartResponse getPublishResult() {
        return publishResult.getValue();
    }

    public VoteStartResponse getVoteResult() {
        return voteStartResult.getValue();
    }

    public boolean isLoading() {
        // Null counts as loading, so before the first setLoading call, or after clearAll, the
        // screen reads as loading.
        return loading.getValue() == null || loading.getValue();
    }

    public boolean isMicMuted() {
        return micMuted.getValue() != null && micMuted.getValue();
    }

    public boolean isCameraMuted() {
        return cameraMuted.getValue() != null && cameraMuted.getValue();
    }

    public boolean isPending() {
        // Like isLoading, null counts as pending.
        return pending.getValue() == null || pending.getValue();
    }

    public LiveData<Boolean> getMicMutedLiveData() {
        return micMuted;
    }

    public LiveData<Boolean> getCameraMutedLiveData() {
        return cameraMuted;
    }

    public LiveData<Boolean> getPendingLiveData() {
        return pending;
    }

    /**
     * Each value is set to null only when it is not null already, so observers get one null update
     * per field that had a value.
     */
    public void clearAll() {
        if (publishResult.getValue() != null) {
            publishResult.setValue(null);
        }
        if (voteEnabled.getValue() != null) {
            voteEnabled.setValue(null);
        }
        if (voteStartResult.getValue() != null) {
            voteStartResult.setValue(null);
        }
        if (loading.getValue() != null) {
            loading.setValue(null);
        }
        if (pending.getValue() != null) {
            pending.setValue(null);
        }
        if (liveEnabled.getValue() != null) {
            liveEnabled.setValue(null);
        }
        if (micMuted.getValue() != null) {
            micMuted.setValue(null);
        }
        if (cameraMuted.getValue() != null) {
            cameraMuted.setValue(null);
        }
    }

    public void setLoading(boolean loading) {
        this.loading.setValue(loading);
    }

    public void setDuration(Long duration) {
        this.duration.setValue(duration);
    }

    public void setMicMuted(boolean micMuted) {
        this.micMuted.setValue(micMuted);
    }

    public void setCameraMuted(boolean cameraMuted) {
        this.cameraMuted.setValue(cameraMuted);
    }

    public void setLive(boolean live) {
        liveEnabled.setValue(live);
    }

    public void setPending(boolean pending) {
        this.pending.setValue(pending);
    }

    public void setVoteEnabled(boolean voteEnabled) {
        this.voteEnabled.setValue(voteEnabled);
    }

    public void setPublishResult(PublishStartResponse publishResult) {
        this.publishResult.setValue(publishResult);
    }

    public void setVoteResult(VoteStartResponse voteStartResponse) {
        this.voteStartResult.setValue(voteStartResponse);
    }

    public LiveData<Boolean> getVoteEnabledLiveData() {
        return voteEnabled;
    }
}
