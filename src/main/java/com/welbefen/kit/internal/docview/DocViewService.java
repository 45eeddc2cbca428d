/*
 * Keeps a first-in-first-out queue of voice messages, fetches each one's audio file and plays it
 * through the shared AudioMediaManager. onCreate starts a worker thread that polls the head of the
 * queue every 100 ms. onStartCommand sets up the downloader and cache folder, then starts a timer
 * that adds messages. The head's state string goes from "init" to "download_ing" in the poll loop,
 * then to "play_ready" and "play_ing" in the download callback. When playback completes the head
 * is removed, and the next message becomes the head. The timer thread, the worker thread and the
 * callbacks share the queue, and every step except the timer's offer works on the head via peek.
 */
package com.welbefen.kit.internal.docview;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.core.downloader.DownloadCallback;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.VoiceMessage;

public class DocViewService extends Service implements Runnable {

    /**
     * Volatile because initialize swaps in a new queue after the worker thread is already running,
     * and that thread must see the new instance.
     */
    private volatile Queue<VoiceMessage> voiceQueue = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private Thread voiceThread;

    private static final long pollIntervalMs = 100;

    private DownloaderManager downloader;

    private Timer timer;

    private String cacheDir = "";
    private BroadcastReceiver receiver;

    private void initialize() {

        // Runs on every start command, so any pending messages are dropped along with the old
        // queue.
        voiceQueue = new ConcurrentLinkedQueue<>();
        downloader = DownloaderManager.getInstance(this);

        // The folder is the configured cache root plus "docview". mkdir creates only this last
        // level, so the cache root must already exist.
        cacheDir = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "docview";

        File file = new File(cacheDir);
        if (!file.exists()){
            file.mkdir();
        }

        scheduleMockReceive();
    }

    /**
     * Read and advanced only inside the timer task, and it cycles 0, 1, 2, 0 to pick the next
     * preset message.
     */
    private int playIndex = 0;

    /**
     * Called only from finishDownload, and it plays the file at the head's local path.
     */
    private void startPlayback() {
        MXLog.e("DocView", "=============语音开始播放============");
        AudioMediaManager.getInstance().setAudioFile(new File(voiceQueue.peek().getLocalPath()));
        AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Removing the finished head lets the poll loop move on to the next message.
                voiceQueue.poll();
            }
        });
        // Resumes from the manager's current position rather than from zero.
        AudioMediaManager.getInstance().playAudio(3, AudioMediaManager.getInstance().getCurrentAudioPosition());
        // Marking the head "play_ing" makes the poll loop wait instead of acting on it again.
        voiceQueue.peek().setState("play_ing");
    }

    private void scheduleMockReceive() {
        // Cancelling any earlier timer keeps repeated start commands from stacking several
        // producers.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                VoiceMessage voiceMessage = new VoiceMessage();
                // The three branches fill in one preset message each, chosen by playIndex.
                if (playIndex == 0) {
                    voiceMessage.setUrl("http://test.server.example:8030/uploaded_file_versions/22476/original");
                    voiceMessage.setLocalPath(cacheDir + "/1493361606449.amr");
                    voiceMessage.setFileName("1493361606449.amr");
                } else if (playIndex == 1) {
                    voiceMessage.setUrl("http://test.server.example:8030/uploaded_file_versions/22477/original");
                    voiceMessage.setLocalPath(cacheDir + "/1493361625747.amr");
                    voiceMessage.setFileName("1493361625747.amr");
                } else if (playIndex == 2) {
                    voiceMessage.setUrl("http://test.server.example:8030/uploaded_file_versions/22478/original");
                    voiceMessage.setLocalPath(cacheDir + "/1493361641743.amr");
                    voiceMessage.setFileName("1493361641743.amr");
                }

                voiceQueue.offer(voiceMessage);
                MXLog.e("DocView", "=============收到了一条语音消息============");
                if (playIndex == 2) {
                    playIndex = 0;
                } else {
                    playIndex++;
                }
            }
        }, 10000, 10000);
    }

    /**
     * Every callback acts on the queue head, which is still the item the poll loop marked
     * "download_ing".
     */
    private void downloadAudio(final String url, final String fileName) {
        downloader.downloadFromUrl(url, fileName, cacheDir, true, new DownloadCallback.DownloadCallbackAdapter() {
            @Override
            public void cancelDownload(DownloadTask task) {

                MXLog.e("DocView", "=============语音文件下载取消============");
                // The partial file is deleted before the state returns to "init", so the next poll
                // sees no file and starts the download again.
                File file = new File(cacheDir, fileName);
                if(file.exists()){
                    file.delete();
                }

                voiceQueue.peek().setState("init");
            }

            @Override
            public void errorDownload(DownloadTask task, MXError error) {
                MXLog.e("DocView", "=============语音文件下载失败============");
                File file = new File(cacheDir, fileName);
                if(file.exists()){
                    file.delete();
                }

                voiceQueue.peek().setState("init");
            }

            @Override
            public void finishDownload(DownloadTask task) {
                MXLog.e("DocView", "=============语音文件下载完成============");
                voiceQueue.peek().setState("play_ready");
                // Sets the local path from the cache folder and file name, so playback reads the
                // file just written.
                voiceQueue.peek().setLocalPath(cacheDir + File.separator + fileName);
                if (!AudioMediaManager.getInstance().isPlaying()) {
                    startPlayback();
                } else {
                    // If audio is already playing, it is stopped instead of starting the new file.
                    AudioMediaManager.getInstance().stopAudio();
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IDocViewServiceControl.Stub() {
            @Override
            public void control(int playType, long timeStamp, boolean loop, float vol, double speed, String fileName) throws RemoteException {

            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        voiceThread = new Thread(this, "voiceThread");
        voiceThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The interrupt wakes the worker from Thread.sleep, and the resulting InterruptedException
        // ends its loop.
        if (voiceThread != null) {
            voiceThread.interrupt();
        }

        running = false;
        if (timer != null) {
            timer.cancel();
        }
        VoiceMessage current = voiceQueue.peek();
        // Cancels the download for the head's URL, which is the only one that can be in progress.
        if (current != null) {
            downloader.cancelTask(current.getUrl());
        }
        AudioMediaManager.getInstance().stopAudio();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initialize();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        try {
            while (running) {
                // Only the head is inspected, so the queue is handled strictly one message at a
                // time.
                if (!voiceQueue.isEmpty()) {
                    MXLog.e("DocView", "=============语音队列有数据了，开始轮询============");
                    VoiceMessage playItem = voiceQueue.peek();
                    if (playItem != null) {
                        if (playItem.getState().equals("init")) {
                            File file = new File(playItem.getLocalPath());
                            // A missing file with a URL is downloaded, while one with no URL is
                            // removed from the queue.
                            if (!file.exists()) {
                                if (!TextUtils.isEmpty(playItem.getUrl())) {
                                    MXLog.e("DocView", "=============语音文件不存在，有下载URl，语音不在下载中状态，开始下载============");
                                    // The state is set before the download starts so that the next
                                    // poll does not start a second download for the same item.
                                    playItem.setState("download_ing");
                                    downloadAudio(playItem.getUrl(), playItem.getFileName());
                                } else {
                                    MXLog.e("DocView", "=============语音文件不存在，没有下载URl，丢弃============");
                                    voiceQueue.poll();
                                }
                            } else {
                                // An existing file is deleted and the item stays "init", so the
                                // next pass finds it missing and downloads it again. This branch
                                // does not sleep, so that pass runs at once.
                                file.delete();
                            }
                        } else {
                            // 下载中和播放中的语音跳过不处理，等待
                            MXLog.e("DocView", "=============轮询停止，音频正在下载或播放...============");
                            Thread.sleep(pollIntervalMs);
                        }
                    } else {
                        Thread.sleep(pollIntervalMs);
                    }
                } else {
                    MXLog.e("DocView", "=============语音队列没有数据，等待中...============");
                    Thread.sleep(pollIntervalMs);
                }
            }
        } catch (InterruptedException e) {
            MXLog.e("mx_app_warning", e);
        }
    }
}
