/*
 * Keeps the vote panel's state in one ViewModel, so every screen that gets it from the same owner
 * sees one copy. LiveData fields carry the events that observers react to. Plain fields record the
 * vote's type, its end time and what the user has done. The derived checks combine the two:
 * isInAnswer needs a posted vote that isn't finished, and isAnswerDone turns true once any
 * submission or the publication is recorded.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welbefen.kit.meetkit.xylink.vote.VoteEntity;

/**
 * The state of the meeting's vote / quiz panel, shared by the call screen and the panel: the vote
 * showing, what was submitted, and the events that hide or show the panel.
 */
public class VoteViewModel extends ViewModel {

    /**
     * isInAnswer reads its current value rather than treating it as an event, so a vote must be
     * set here, or set back to null, for that check to change.
     */
    private final MutableLiveData<VoteEntity> voteEntityData = new MutableLiveData<>();
    /**
     * MutableLiveData replays its last value to a new observer, so an observer added later
     * receives the last event again.
     */
    private final MutableLiveData<Boolean> showAnswerEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> lobbyControlEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hideKeyboardEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> visibleEvent = new MutableLiveData<>();
    private final MutableLiveData<Long> timeEndEvent = new MutableLiveData<>();

    /**
     * These plain fields are read and written directly; their setters notify no observer.
     */
    private String processType;
    private String voteType;
    private boolean answerShowing;
    private boolean answerSubmitted;
    private boolean answerPublished;
    private boolean answerFinished;
    /**
     * There are three separate submission flags, for answers, votes and evaluations; isAnswerDone
     * treats any one of them as done.
     */
    private boolean voteSubmitted;
    private boolean evaluationSubmitted;
    private long endTime;

    /** A vote started: the panel shows its page. */
    public MutableLiveData<VoteEntity> getVoteEntityData() {
        return voteEntityData;
    }

    /** The host published the answers: the panel goes unless the user closed it. */
    public MutableLiveData<Boolean> getShowAnswerEvent() {
        return showAnswerEvent;
    }

    /** Moved to the lobby (true) or back. */
    public MutableLiveData<Boolean> getLobbyControlEvent() {
        return lobbyControlEvent;
    }

    public MutableLiveData<Boolean> getHideKeyboardEvent() {
        return hideKeyboardEvent;
    }

    /** Show (true) or hide the panel, keeping its page. */
    public MutableLiveData<Boolean> getVisibleEvent() {
        return visibleEvent;
    }

    /** The vote's time ran out at the given time. */
    public MutableLiveData<Long> getTimeEndEvent() {
        return timeEndEvent;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public String getProcessType() {
        return processType;
    }

    public void setVoteType(String voteType) {
        this.voteType = voteType;
    }

    public String getVoteType() {
        return voteType;
    }

    public void setAnswerShowing(boolean answerShowing) {
        this.answerShowing = answerShowing;
    }

    public void setAnswerSubmitted(boolean answerSubmitted) {
        this.answerSubmitted = answerSubmitted;
    }

    public void setAnswerPublished(boolean answerPublished) {
        this.answerPublished = answerPublished;
    }

    public void setAnswerFinished(boolean answerFinished) {
        this.answerFinished = answerFinished;
    }

    public void setVoteSubmitted(boolean voteSubmitted) {
        this.voteSubmitted = voteSubmitted;
    }

    public void setEvaluationSubmitted(boolean evaluationSubmitted) {
        this.evaluationSubmitted = evaluationSubmitted;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isVoteSubmitted() {
        return voteSubmitted;
    }

    public boolean isEvaluationSubmitted() {
        return evaluationSubmitted;
    }

    public boolean isAnswerSubmitted() {
        return answerSubmitted;
    }

    /** The user closed the panel (it isn't showing). */
    public boolean isAnswerClosed() {
        // A new model reads as closed, since answerShowing starts false.
        return !answerShowing;
    }

    /** A vote or quiz is running and not over. */
    public boolean isInAnswer() {
        // Example: with a vote posted and setAnswerFinished(false) this is true; once it is
        // finished, or with no vote posted, it is false.
        return voteEntityData.getValue() != null && !answerFinished;
    }

    /** The user has answered what is running, or its answers are out. */
    public boolean isAnswerDone() {
        // Published answers count as done even for a user who never submitted.
        return answerSubmitted || voteSubmitted || evaluationSubmitted || answerPublished;
    }
}
