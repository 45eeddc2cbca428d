/*
 * Tracks playback state both by list position and by message id, with a flag for whether playback
 * chains on; the setters let callers update that state.
 */
package com.welbefen.kit.ui.chat;

/**
 * Plays the voice messages of a chat list, one at a time, by their position in the list.
 */
public interface PlayVoiceEngine {

    void playVoice(int position);

    void stopPlayVoice();

    boolean isPlaying();

    void setPlaying(boolean playing);

    int getPlayingVoicePosition();

    int getPlayingVoiceMessageId();

    void setPlayingVoiceMessageId(int messageId);

    /**
     * Whether playback goes on to the next unheard received voice when one finishes.
     */
    boolean isNeedLoop();

    void setNeedLoop(boolean needLoop);
}
