package com.welbefen.kit.internal.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.videocache.VideoCacheListener;
import com.welbefen.kit.internal.videocache.VideoCacheProxy;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeTextCompoundDrawableTextView;
import com.welbefen.kit.ui.widget.streamingMedia.LYunVideoController;
import com.welbefen.kit.ui.widget.streamingMedia.LYunVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatMessageHelper;

public class StreamingMediaActivity extends BaseActivity implements VideoCacheListener {

    /**
     * Intent extra keys written by start and startWithFileId and read back in initView.
     */
    public static final String KEY_STREAMING_MEDIA_URL = "streamingMediaUrl";
    public static final String KEY_STREAMING_MEDIA_THUMB_URL = "streamingMediaThumbUrl";
    public static final String KEY_FILE_ID = "fileId";

    private LYunVideoView videoView;

    private LYunVideoController videoController;//控制条

    private ImageButton backButton = null;

    /**
     * Milliseconds saved in onPause and restored in onStart; 0 means there is nothing to restore,
     * because onStart only seeks when the value is above zero.
     */
    private int playPosition = 0;

    /**
     * Read from KEY_FILE_ID with a default of 0, so it stays 0 when the screen was opened through
     * start(); it is only used by the cloud drive choice in showSaveDialog.
     */
    private int fileId;

    /**
     * URI handed to the video view in initView; the long-press handler overwrites it with the
     * proxy URL it fetches again.
     */
    private String playUrl;

    /**
     * Raw URL from the Intent; it must not be null, since initView calls startsWith on it.
     */
    private String streamingMediaUrl;

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, file, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up every view by id.
        setContentView(R.layout.activity_streaming_media);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The position is reset because the activity is going away; the unregister call runs
        // whether or not initView registered the listener.
        playPosition = 0;
        videoView.stopPlayback();
        MXKit.getInstance().getProxy(this).unregisterCacheListener(this);
    }

    @Override
    protected void onPause() {
        // The position is read before pausing so onStart can seek back to it, e.g. a stop at 12000
        // ms resumes at 12000 ms.
        playPosition = videoView.getCurrentPosition();
        videoView.pause();
        super.onPause();
    }

    /**
     * Opens the player without a file id; the cloud drive option then receives fileId 0.
     */
    public static void start(Context context, String streamingMediaUrl, String streamingMediaThumbUrl) {
        Intent intent = new Intent(context, StreamingMediaActivity.class);
        intent.putExtra(KEY_STREAMING_MEDIA_URL, streamingMediaUrl);
        intent.putExtra(KEY_STREAMING_MEDIA_THUMB_URL, streamingMediaThumbUrl);
        context.startActivity(intent);
    }

    /**
     * Same as start, plus the file id that the cloud drive option in showSaveDialog passes on.
     */
    public static void startWithFileId(Context context, String streamingMediaUrl, String streamingMediaThumbUrl, int fileId) {
        Intent intent = new Intent(context, StreamingMediaActivity.class);
        intent.putExtra(KEY_STREAMING_MEDIA_URL, streamingMediaUrl);
        intent.putExtra(KEY_STREAMING_MEDIA_THUMB_URL, streamingMediaThumbUrl);
        intent.putExtra(KEY_FILE_ID, fileId);
        context.startActivity(intent);
    }


    private void initView() {
        videoView = (LYunVideoView) this.findViewById(R.id.main_video_view);
        // Returning true in a secrecy conversation consumes the long press and shows no dialog;
        // every other path returns false and leaves the event unconsumed.
        videoView.setOnLongClickListener((v) -> {
            if (ChatMessageHelper.isSecrecyConversation(MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation())) {
                return true;
            }
            playUrl = MXKit.getInstance().getProxy(this).getProxyUrl(streamingMediaUrl);
            String localPath = null;
            if (playUrl != null && playUrl.startsWith("file://")) {
                localPath = playUrl.replace("file://", "");
            }
            if (TextUtils.isEmpty(localPath)) {
                return false;
            }
            File file = new File(localPath);
            if (file.exists()) {
                showSaveDialog(file);
            }
            return false;
        });
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ImageView thumb = (ImageView) findViewById(R.id.thumb);
        ImageView imageClick = (ImageView) findViewById(R.id.image_click);
        // The overlay toggles the controller's visibility; the null check covers taps before
        // initView creates the controller further down.
        imageClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoController != null) {
                    if (videoController.isShowing()) {
                        videoController.hide();
                    } else {
                        videoController.show();
                    }
                }
            }
        });

        MXThemeTextCompoundDrawableTextView title = (MXThemeTextCompoundDrawableTextView) findViewById(R.id.title_name);
        title.setText(R.string.mx_conversation_record_preview_title);
        streamingMediaUrl = getIntent().getStringExtra(KEY_STREAMING_MEDIA_URL);
        String videoThumbUrl = getIntent().getStringExtra(KEY_STREAMING_MEDIA_THUMB_URL);
        fileId = getIntent().getIntExtra(KEY_FILE_ID, 0);
        // An empty thumbnail URL hides the view; otherwise Glide decodes to RGB_565, two bytes per
        // pixel instead of four, caches the decoded resource on disk and keeps the memory cache
        // on.
        if (TextUtils.isEmpty(videoThumbUrl)) {
            thumb.setVisibility(View.GONE);
        } else {
            RequestOptions requestOptions = new RequestOptions()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(false);
            ImageLoader.getInstance().displayImage(videoThumbUrl, thumb, requestOptions);
        }
        // Remote URLs go through the cache proxy, which returns the URL the player actually opens;
        // local file URLs bypass the proxy and its listener.
        if (!streamingMediaUrl.startsWith("file://")) {
            VideoCacheProxy clyunProxyServer = MXKit.getInstance().getProxy(this);
            clyunProxyServer.registerCacheListener(this, streamingMediaUrl);
            playUrl = clyunProxyServer.getProxyUrl(streamingMediaUrl);
        } else {
            playUrl = streamingMediaUrl;
        }
        // The URI and controller are set before start(), so the controller is attached to a
        // prepared source.
        videoView.setVideoURI(Uri.parse(playUrl));
        videoController = new LYunVideoController(this, false);
        videoView.setMediaController(videoController);
        videoView.start();
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The thumbnail and spinner stay until the first video frame renders; returning
                // false leaves other info events unhandled.
                if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                    progressBar.setVisibility(View.GONE);
                    thumb.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        // Seeks before super.onStart to the position saved in onPause; on the first launch
        // playPosition is 0 and nothing happens.
        if (videoView != null && playPosition > 0) {
            videoView.seekTo(playPosition);
        }
        super.onStart();
    }

    /**
     * Item 0 is always the album save; item 1 exists only when hasCloudDrive is true, so the
     * default branch can only be reached then.
     */
    private void showSaveDialog(File file) {
        List<String> itemList = new ArrayList<>();
        if (KitCommonUtils.hasCloudDrive(this)) {
            itemList.add(getResources().getString(R.string.mx_album_save));
            itemList.add(getResources().getString(R.string.mx_storage_save));
        } else {
            itemList.add(getResources().getString(R.string.mx_album_save));
        }
        CharSequence[] items = itemList.toArray(new CharSequence[itemList.size()]);
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0:
                        // The album save is skipped when the cached file has vanished or is empty;
                        // the dialog is still dismissed.
                        if (file.exists() && file.length() > 0) {
                            FileUtil.saveToAlbum(StreamingMediaActivity.this, file);
                        }
                        break;
                    default:
                        UrlAppLaunchHelper.getInstance().launchCloudDriveApp(StreamingMediaActivity.this, fileId, 1000);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
