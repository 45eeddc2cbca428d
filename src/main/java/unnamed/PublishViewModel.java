package unnamed;

import androidx.lifecycle.LiveData;

import com.valvirex.sdk.model.PublishStartResponse;
import com.valvirex.sdk.model.VoteStartResponse;

/**
 * Holds publish, vote, live and mute state. loading and pending are private and reachable only
 * through the getters and setters below.
 */
public class PublishViewModel extends androidx.lifecycle.y {

    androidx.lifecycle.r<Boolean> liveEnabled = new androidx.lifecycle.r<>();
    androidx.lifecycle.r<VoteStartResponse> voteStartResult = new androidx.lifecycle.r<>();
    androidx.lifecycle.r<Boolean> voteEnabled = new androidx.lifecycle.r<>();
    androidx.lifecycle.r<Long> duration = new androidx.lifecycle.r<>();

    /**
     * 接口返回
     */
    public androidx.lifecycle.r<PublishStartResponse> publishResult = new androidx.lifecycle.r<>();

    /**
     * 麦克风静音
     */
    androidx.lifecycle.r<Boolean> micMuted = new androidx.lifecycle.r<>();

    /**
     * 相机静音
     */
    androidx.lifecycle.r<Boolean> cameraMuted = new androidx.lifecycle.r<>();

    /**
     * 是否正在加载
     */
    private final androidx.lifecycle.r<Boolean> loading = new androidx.lifecycle.r<>();
    private final androidx.lifecycle.r<Boolean> pending = new androidx.lifecycle.r<>();


    public LiveData<VoteStartResponse> getVoteStartLiveData() {
        return voteStartResult;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loading;
    }

    /**
     * clearAll leaves duration alone, so its value survives a clear.
     */
    public Long getDuration() {
        return duration.e();
    }

    public boolean isVoteEnabled() {
        // A null value counts as false for the vote, live, mic and camera flags.
        return voteEnabled.e() != null && voteEnabled.e();
    }

    public boolean isLive() {
        return liveEnabled.e() != null && liveEnabled.e();
    }

    public LiveData<PublishStartResponse> getPublishLiveData() {
        return publishResult;
    }

    public PublishStartResponse getPublishResult() {
        return publishResult.e();
    }

    public VoteStartResponse getVoteResult() {
        return voteStartResult.e();
    }

    public boolean isLoading() {
        // Unlike the other flags, a null value here counts as true, so a holder left null,
        // including after clearAll, reads as loading. isPending does the same.
        return loading.e() == null || loading.e();
    }

    public boolean isMicMuted() {
        return micMuted.e() != null && micMuted.e();
    }

    public boolean isCameraMuted() {
        return cameraMuted.e() != null && cameraMuted.e();
    }

    public boolean isPending() {
        return pending.e() == null || pending.e();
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
     * Each holder is given null only when it reads non-null. duration is not included.
     */
    public void clearAll() {
        if (publishResult.e() != null) {
            publishResult.p(null);
        }
        if (voteEnabled.e() != null) {
            voteEnabled.p(null);
        }
        if (voteStartResult.e() != null) {
            voteStartResult.p(null);
        }
        if (loading.e() != null) {
            loading.p(null);
        }
        if (pending.e() != null) {
            pending.p(null);
        }
        if (liveEnabled.e() != null) {
            liveEnabled.p(null);
        }
        if (micMuted.e() != null) {
            micMuted.p(null);
        }
        if (cameraMuted.e() != null) {
            cameraMuted.p(null);
        }
    }

    /**
     * These setters take primitives, so they never pass null. Only clearAll does.
     */
    public void setLoading(boolean loading) {
        this.loading.p(loading);
    }

    public void setDuration(Long duration) {
        this.duration.p(duration);
    }

    public void setMicMuted(boolean micMuted) {
        this.micMuted.p(micMuted);
    }

    public void setCameraMuted(boolean cameraMuted) {
        this.cameraMuted.p(cameraMuted);
    }

    public void setLive(boolean live) {
        liveEnabled.p(live);
    }

    public void setPending(boolean pending) {
        this.pending.p(pending);
    }

    public void setVoteEnabled(boolean voteEnabled) {
        this.voteEnabled.p(voteEnabled);
    }

    public void setPublishResult(PublishStartResponse publishResult) {
        this.publishResult.p(publishResult);
    }

    public void setVoteResult(VoteStartResponse voteStartResponse) {
        this.voteStartResult.p(voteStartResponse);
    }

    public LiveData<Boolean> getVoteEnabledLiveData() {
        return voteEnabled;
    }
}
