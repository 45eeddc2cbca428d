/*
 * Holds one MediaPlayer that plays the file set by setAudioFile, tagged with a message id. It also
 * routes sound to the earpiece or speaker and requests or abandons audio focus.
 * playAudio(streamType, position) releases the current player and builds a new one with the stream
 * type. playAudio(position) then loads the file, seeks and starts. status tracks playing versus
 * idle. Pause, stop, a playback failure, or completion with a listener registered each set it back
 * to idle.
 */
package com.welbefen.kit.internal.common.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;

public class AudioMediaManager {
	private MediaPlayer mediaPlayer;
	private File audioFile;
	private static AudioMediaManager instance;
	public static int STATUS_IDLE = 0;
	public static int STATUS_PLAYING = 1;
	/**
	 * A new manager starts at 0, which equals STATUS_IDLE, so it reports idle.
	 */
	private int status;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	/**
	 * When set, playback uses the voice-call stream, and setPlayVoiceMode routes to the earpiece
	 * whatever isNear says.
	 */
	private boolean backgroundPlayFlag = false;

	/**
	 * 记录当前正在播放的音频所对应的消息 ID
	 */
	private int messageId = Integer.MIN_VALUE;

	public AudioMediaManager() {
		mediaPlayer = new MediaPlayer();
	}

	public static AudioMediaManager getInstance() {
		if (instance == null) {
			instance = new AudioMediaManager();
		}
		return instance;
	}

	public int getCurrentAudioPosition() {
		// Gives -1 while not playing; otherwise gives the player's position in milliseconds.
		if (!isPlaying())
			return -1;
		else
			return mediaPlayer.getCurrentPosition();
	}

	/**
	 * 返回当前播放音频对应的消息 ID
	 */
	public int getMessageId() {
		return messageId;
	}

	public int getStatus() {
		return status;
	}

	public final boolean isPlaying() {
		// A null player also counts as playing.
		return mediaPlayer == null || status == STATUS_PLAYING;
	}

	public int pauseAudio() {
		// Marks idle and returns the paused position, so a later playAudio can resume from that
		// value. Returns 0 when idle or when there is no player.
		if (mediaPlayer != null && status != STATUS_IDLE) {
			status = STATUS_IDLE;
			mediaPlayer.pause();
			return mediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	/**
	 * Installed on each new player. It resets status to idle only when an outside listener is
	 * registered, then forwards the event to it.
	 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (onCompletionListener != null) {
				status = STATUS_IDLE;
				onCompletionListener.onCompletion(mp);
			}
		}
	};

	public void playAudio(int streamType, final int position) {
		if (mediaPlayer == null || audioFile == null) {
			return;
		}
		try {
			// The old player is released, so a new one is created. Its stream type must be
			// set before playAudio(position) calls prepare.
			if (status == STATUS_IDLE) {
				// Together with stopAudio, this releases the old player once. When idle, it is
				// released here and stopAudio does nothing. When playing, this step is skipped and
				// stopAudio stops and releases it.
				mediaPlayer.release();
			}
			stopAudio();
			mediaPlayer = new MediaPlayer();
			// Status is set to playing before loading, so a failure in playAudio(position) can set
			// it back to idle.
			status = STATUS_PLAYING;
			mediaPlayer.setOnCompletionListener(mOnCompletionListener);
			if (backgroundPlayFlag) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			} else {
				mediaPlayer.setAudioStreamType(streamType);
			}
			playAudio(position);
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
	}

	public void setAudioFile(File audioFile) {
		setAudioFile(audioFile, Integer.MIN_VALUE);
	}

	public void setAudioFile(File audioFile, int messageId) {
		this.audioFile = audioFile;
		this.messageId = messageId;
	}

	/**
	 * 设置语音播放模式
	 */
	public void setPlayVoiceMode(Context context, boolean isNear) {

		AudioManager myAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (isNear || backgroundPlayFlag) {// 使用听筒播放
			// Earpiece path: the speaker is turned off and communication mode is used (in-call
			// mode before Lollipop). The voice-call stream is raised to its maximum.
			myAudioManager.setSpeakerphoneOn(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				myAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				myAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						myAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
			} else {
				myAudioManager.setMode(AudioManager.MODE_IN_CALL);
				myAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						myAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
			}
		} else {// 使用扬声器
			// With a wired headset, the speaker is turned off and the mode is left unchanged.
			if (myAudioManager.isWiredHeadsetOn()) {
				myAudioManager.setSpeakerphoneOn(false);
				return;
			}
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				// When the headset profile reports state 2, the speaker is also kept off.
				if (2 == mBluetoothAdapter
						.getProfileConnectionState(BluetoothProfile.HEADSET)) {
					myAudioManager.setSpeakerphoneOn(false);
					return;
				}
				mBluetoothAdapter
						.getProfileConnectionState(BluetoothProfile.HEADSET);
			}

			// Speaker path: the mode is set to normal, and the music volume is written back at its
			// current level.
			myAudioManager.setSpeakerphoneOn(true);
			myAudioManager.setMode(AudioManager.MODE_NORMAL);
			myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
		}

	}

	public void setBackgroundPlayFlag(boolean flag) {
		backgroundPlayFlag = flag;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.onCompletionListener = listener;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void stopAudio() {
		stopAudio(false);
	}

	/**
	 * The file's descriptor is handed to the player, which is prepared synchronously. Only a
	 * positive position seeks, so 0 or a negative position starts from the beginning.
	 */
	public void playAudio(final int position) {
		if (mediaPlayer == null || audioFile == null) {
			return;
		}
		try {

			mediaPlayer.setDataSource(new FileInputStream(audioFile).getFD());
			mediaPlayer.prepare();
			if (position > 0) {
				mediaPlayer.seekTo(position);
			}

			mediaPlayer.start();

		} catch (Exception e) {
			status = STATUS_IDLE;
			MXLog.e("mx_app_warning", e);
		}
	}

	public void stopAudio(boolean deleteFlag) {
		// Does nothing when idle. Otherwise it marks idle, clears the message id, stops and
		// releases the player, and deletes the file when asked. Exceptions are ignored. The
		// released player stays in mediaPlayer until playAudio(streamType, position) replaces it.
		if (mediaPlayer != null && status != STATUS_IDLE) {
			status = STATUS_IDLE;
			this.messageId = Integer.MIN_VALUE;
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				if (deleteFlag) {
					audioFile.delete();
				}
			} catch (Exception e) {

			}
		}
	}

	public void stopBackgroundAudioFocus(Context context, boolean isRequestAudioFocus) {
		AudioManager myAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// true requests transient focus on the music stream without a listener; false abandons
		// focus held by a null listener.
		if (isRequestAudioFocus) {
			myAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		} else {
			myAudioManager.abandonAudioFocus(null);
		}
	}

	public boolean checkOccupyAudio(Context context) {
		// Always gives false; context is not read.
		return false;
	}
}
