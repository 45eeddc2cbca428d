/*
 * Wraps a VideoView with a centred play mark that shows whenever playback is paused or finished.
 * Taps switch between pause and play. The screen's lifecycle calls onStop and onDestroy to pause
 * and release the player, and getPlayInfo reports position and length once the video is prepared.
 */
package com.welbefen.kit.ui.widget.customvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Plays a local video full screen; a tap pauses or resumes it and a play mark shows while paused.
 * The position and length can be read back when the screen closes.
 */
public class BDVideoView extends FrameLayout {

    /** Where playback stood: milliseconds played and the video's length (-1 when unknown). */
    public static class PlayInfo {
        public int playingTime = -1;
        public int totalTime = -1;
    }

    private final VideoView videoView;
    private final ImageView playMark;
    /**
     * Set by the prepared callback and cleared for each new path, so getPlayInfo never asks the
     * player for times before it has them.
     */
    private boolean prepared;

    public BDVideoView(Context context) {
        this(context, null);
    }

    public BDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playMark = new ImageView(context);
        playMark.setImageResource(android.R.drawable.ic_media_play);
        playMark.setVisibility(GONE);
        addView(playMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playMark.setVisibility(VISIBLE);
            }
        });
    }

    /** A tap anywhere pauses or resumes; the touch listener a screen sets still sees every event. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press released sooner than the long-press timeout counts as a tap, however far the
        // finger moved; longer holds do nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
            togglePlay();
        }
        // Consuming every event, the down included, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    public void startPlayVideo(String path) {
        // Cleared before the new path is set, so the old video's times are not reported while the
        // new one prepares.
        prepared = false;
        videoView.setVideoPath(path);
        videoView.start();
        playMark.setVisibility(GONE);
    }

    private void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playMark.setVisibility(VISIBLE);
        } else {
            videoView.start();
            playMark.setVisibility(GONE);
        }
    }

    public PlayInfo getPlayInfo() {
        PlayInfo info = new PlayInfo();
        // Before preparation both fields stay -1.
        if (prepared) {
            info.playingTime = videoView.getCurrentPosition();
            info.totalTime = videoView.getDuration();
        }
        return info;
    }

    public void onStop() {
        // Pauses without resuming later; the play mark lets the user resume with a tap.
        if (videoView.isPlaying()) {
            videoView.pause();
            playMark.setVisibility(VISIBLE);
        }
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }
}
