/*
 * Drives voice playback for one list adapter. playVoice turns the row's item into a URL, a file id
 * and a message id, and records it as the playing row. It then starts the cached file, or
 * downloads the file and starts it when the download ends. Playback goes through the
 * AudioMediaManager singleton, whose completion listener clears the flag and may chain to the next
 * voice. Every change ends in refresh, which posts notifyDataSetChanged so the rows redraw their
 * play state.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.downloader.DownloadCallback;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

import java.io.File;

/**
 * Plays the voice items of a list adapter (chat messages or favourites) through AudioMediaManager.
 * A voice file is kept as "file id.amr" in the voice cache and downloaded first when it is not
 * there. When a voice ends, a chat list plays the next unheard received voice while looping is on.
 */
public class VoicePlayerImpl implements PlayVoiceEngine {

    private BaseAdapter adapter;
    private Handler handler;
    /**
     * True from playVoice until completion, stopPlayVoice or a failed download; rows read it
     * through isPlaying.
     */
    private boolean playing;
    private boolean needLoop;
    /**
     * Reset to -1 by stopPlayVoice; playingMessageId is not reset there and keeps the last played
     * id.
     */
    private int playingPosition = -1;
    private int playingMessageId = Integer.MIN_VALUE;

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void playVoice(final int position) {
        // A null adapter or an out-of-range position returns at once and leaves the current
        // playback state as it was.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        Object item = adapter.getItem(position);
        String url;
        int fileId;
        int messageId;
        if (item instanceof ConversationMessage) {
            ConversationMessage message = (ConversationMessage) item;
            url = message.getDownload_url();
            fileId = message.getFile_id();
            messageId = message.getMessage_id();
            // Playing a chat voice clears its new flag by setting it to "false"; favourites carry
            // no such flag.
            if (message.isNewVoiceMessage()) {
                message.setNew_flag("false");
            }
        } else if (item instanceof CollectionObject) {
            CollectionObject collection = (CollectionObject) item;
            url = collection.getDownload_url();
            fileId = collection.getFile_id();
            messageId = collection.getMessage_id();
        } else {
            return;
        }
        String dir = ConversationImageUtil.getVoiceCacheDir();
        // Without a cache directory nothing is played, and the playing state stays as it was.
        if (dir == null) {
            return;
        }
        // The state is set before the file check, so while a download runs isPlaying already
        // reports true and the row can show as playing.
        playingPosition = position;
        playingMessageId = messageId;
        playing = true;
        // For example, file id 42 maps to "42.amr" in the cache directory. The download is saved
        // under that same name, so a second play finds the file.
        final File file = new File(dir, fileId + ".amr");
        if (file.exists()) {
            start(file, messageId);
        } else if (!TextUtils.isEmpty(url)) {
            final int id = messageId;
            Context context = adapterContext();
            DownloaderManager.getInstance(context).downloadFromUrl(PathUtils.resolveUrl(url), file.getName(), dir + File.separator, false,
                    new DownloadCallback.DownloadCallbackAdapter() {
                        @Override
                        public void finishDownload(DownloadTask task) {
                            // The download may finish after the user started another voice or
                            // stopped; this check drops a file that is no longer the one wanted.
                            if (playing && playingMessageId == id) {
                                start(file, id);
                            }
                        }

                        @Override
                        public void errorDownload(DownloadTask task, MXError e) {
                            stopPlayVoice();
                        }
                    });
        }
        refresh();
    }

    /**
     * Hands the file to the shared AudioMediaManager and replaces its completion listener, so only
     * the latest start decides what happens at the end.
     */
    private void start(File file, int messageId) {
        AudioMediaManager manager = AudioMediaManager.getInstance();
        manager.setAudioFile(file, messageId);
        manager.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                refresh();
                // Chaining needs both looping and a ConversationMessageAdapter; with any other
                // adapter playback stops after one voice.
                if (needLoop && adapter instanceof ConversationMessageAdapter) {
                    ((ConversationMessageAdapter) adapter).playNextVoice();
                }
            }
        });
        manager.playAudio(AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    public void stopPlayVoice() {
        AudioMediaManager.getInstance().stopAudio();
        playing = false;
        playingPosition = -1;
        refresh();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public int getPlayingVoicePosition() {
        return playingPosition;
    }

    @Override
    public int getPlayingVoiceMessageId() {
        return playingMessageId;
    }

    @Override
    public void setPlayingVoiceMessageId(int messageId) {
        this.playingMessageId = messageId;
    }

    @Override
    public boolean isNeedLoop() {
        return needLoop;
    }

    @Override
    public void setNeedLoop(boolean needLoop) {
        this.needLoop = needLoop;
    }

    private Context adapterContext() {
        // The context comes from the global ContextProvider, not from the adapter.
        return com.welbefen.kit.ContextProvider.getContext();
    }

    /**
     * notifyDataSetChanged must run on the main thread; when no handler was set, a new main-looper
     * Handler is made on each call.
     */
    private void refresh() {
        if (adapter == null) {
            return;
        }
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };
        if (handler != null) {
            handler.post(refresh);
        } else {
            new Handler(android.os.Looper.getMainLooper()).post(refresh);
        }
    }
}
