/*
 * Records a short portrait video for a conversation message with the legacy Camera and
 * MediaRecorder APIs, then lets the user preview it, save it to the gallery or send it back to the
 * caller as the activity result. launchForResult starts the screen through Cordova with a time
 * limit, a size limit and a quality string. onCreate builds the views and reads those extras. The
 * surface callback then opens and unlocks the camera and prepares a recorder that writes a new mp4
 * in the video cache directory. The control button starts a take, a Handler counts seconds, and
 * stopping by button, by reaching the duration limit or by returning from the background moves the
 * screen into preview state. The camera, recorder, videoFile, recording, cameraNeedsOpen and
 * videoLength fields are shared by all of these paths and decide what each of them does.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class ConversationMessageCameraActivity extends BaseActivity implements MediaRecorder.OnInfoListener {
    /**
     * Intent extra with the recording limit in milliseconds; 0 or absent means the 30 second
     * default from maxDurationSeconds.
     */
    private static final String EXTRA_LIMITED_TIME = "limitedTime";

    /**
     * Intent extra with the file size cap in bytes; values below 1 fall back to
     * DEFAULT_MAX_FILE_BYTES.
     */
    private static final String EXTRA_VIDEO_MAX_SIZE = "videoMaxSize";

    /**
     * Request code for the preview screen; onActivityResult does not compare it and treats every
     * result as a return from preview.
     */
    private static final int REQUEST_PREVIEW = 10001;

    /**
     * JPEG quality, on the 0 to 100 scale, used when the thumbnail is written to disk.
     */
    private static final int JPEG_QUALITY = 30;

    // 当视频录制时间接近录制时长报警
    private static final int WARNING_SECONDS = 15;

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, used when the caller gives no size limit.
     */
    private static final int DEFAULT_MAX_FILE_BYTES = 50 * 1024 * 1024;

    private static final int MPEG4_FORMAT = 2;

    private CameraSurfaceCallback surfaceCallback;

    private ImageButton cancelButton = null;

    private Button saveButton = null;// 保存按钮

    private ImageButton controlButton = null;// start，stop

    private Button sendButton = null;// 发送按钮

    private ImageView recordingIcon = null;

    private TextView recordedTimeView = null;

    private TextView startHintView = null;

    private TextView timeLimitView = null;

    private ImageButton playButton = null;

    private LinearLayout sizeContainer = null;

    /**
     * Set once the current clip has been copied to the gallery; passed to the preview screen and
     * cleared each time a new clip reaches preview state.
     */
    private boolean savedToAlbum;

    /**
     * Once true, surfaceCreated reopens the camera but skips preparing a new recorder, because
     * preparing one would delete the existing clip file.
     */
    private boolean returnedFromPreview;

    /**
     * Stays 0 when no quality string is passed; prepareRecorder then falls back to 640x480.
     */
    private int videoWidth;

    private int videoHeight;

    private TextView lengthView = null;

    private TextView sizeView = null;

    private SurfaceView cameraSurface = null;

    private ImageView playPreview = null;

    private MediaRecorder mediaRecorder = null;

    private SurfaceHolder surfaceHolder = null;

    /**
     * True from startRecording until stopRecording; the timer handler counts only while this is
     * set.
     */
    private boolean recording = false;

    private Handler timerHandler = new RecordTimerHandler();

    private Bitmap thumbnail = null;

    /**
     * Seconds counted by the timer handler. stopRecording does not reset it, so onStart can use a
     * nonzero value to tell that a clip was recorded before the activity went to the background.
     */
    private int elapsedSeconds = 0;

    /**
     * Flipped on each timer tick so the recording icon alternates between two images.
     */
    private boolean iconToggle = true;

    private Camera camera = null;

    private File videoFile = null;

    private String recordQuality;

    private int limitSeconds;

    private int maxVideoSize;

    /**
     * "0:SS" length of the finished clip, or null while there is none; prepareRecorder clears it.
     * handleCancel and the control button use it to decide whether to ask before discarding a
     * clip.
     */
    private String videoLength = null;

    /**
     * When true, startRecording opens the camera and builds a new recorder itself instead of using
     * the one surfaceCreated prepared. It is set after every finished take and cleared by
     * prepareRecorder.
     */
    private boolean cameraNeedsOpen = false;

    private int resultCode = 0;

    private Intent resultIntent = new Intent();

    private boolean maxDurationReachedFlag = false;

    /**
     * True after onCreate and false after each onPause; onStart uses it to tell the first start
     * from a return to the screen.
     */
    private boolean visibleFlag = false;

    /**
     * Writes the current preview bitmap as a JPEG with a timestamped name into the thumbnail
     * directory and returns the absolute path, or null if any step throws. The bitmap is recycled
     * afterwards and can no longer be drawn, so this runs only when sendVideo is about to finish
     * the activity.
     */
    private String saveThumbnail() {
        String saveThumPath = null;
        File targetFile = new File(ConversationImageUtil.getVideoThumbnailDir(), "thumbail_" + System.currentTimeMillis());
        try {
            targetFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(targetFile);

            thumbnail.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            fos.flush();
            fos.close();
            thumbnail.recycle();
            saveThumPath = targetFile.getAbsolutePath();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return saveThumPath;
    }

    /**
     * Looks up every view and wires the listeners. It starts the screen with only the hint, timer
     * and recording icon visible and registers the surface callback, which opens the camera and
     * prepares the first recorder once the surface exists, before any tap.
     */
    private void initView() {
        cancelButton = (ImageButton) findViewById(R.id.videorecord_cancel);
        saveButton = (Button) findViewById(R.id.videorecord_save_btn);
        saveButton.setTextColor(ThemeUtils.currentColor(this));
        controlButton = (ImageButton) findViewById(R.id.videorecord_control_btn);
        // Gives the control button its theme-tinted start look.
        updateControlButton(false);
        sendButton = (Button) findViewById(R.id.videorecord_send);
        sendButton.setTextColor(ThemeUtils.currentColor(this));
        recordingIcon = (ImageView) findViewById(R.id.video_recorder_recording_icon);
        recordedTimeView = (TextView) findViewById(R.id.video_recorder_recorded_time);
        startHintView = (TextView) findViewById(R.id.videorecord_start_hint);
        timeLimitView = (TextView) findViewById(R.id.videorecord_time_limit_tv);
        playButton = (ImageButton) findViewById(R.id.video_play_btn);
        cameraSurface = (SurfaceView) findViewById(R.id.surface_camera);
        playPreview = (ImageView) findViewById(R.id.video_recorder_play_view);
        lengthView = (TextView) findViewById(R.id.video_recorder_length);
        sizeView = (TextView) findViewById(R.id.video_recorder_size);
        sizeContainer = (LinearLayout) findViewById(R.id.video_recorder_size_container);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                handleCancel();
            }
        });
        surfaceHolder = cameraSurface.getHolder();
        surfaceCallback = new CameraSurfaceCallback();
        playPreview.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        sizeContainer.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        startHintView.setVisibility(View.VISIBLE);
        recordedTimeView.setVisibility(View.VISIBLE);
        recordingIcon.setVisibility(View.VISIBLE);
        surfaceHolder.addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        controlButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A tap while recording ends the take. cameraNeedsOpen is set after
                // showPreviewState because the recorder has been released and the next take must
                // rebuild the camera and recorder.
                if (recording) {
                    showPreviewState();
                    cameraNeedsOpen = true;
                } else {
                    // With no finished clip the take starts at once; otherwise the user must
                    // confirm that the existing clip will be replaced.
                    if (videoLength == null || "".equals(videoLength)) {
                        startRecording();
                    } else {
                        MXDialog.Builder builder = new MXDialog.Builder(ConversationMessageCameraActivity.this);
                        builder.setMessage(R.string.mx_ask_delete_record);
                        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The camera is released here because cameraNeedsOpen is already
                                // true whenever videoLength is set, so startRecording reopens it
                                // and prepares a new recorder, which deletes the old file.
                                elapsedSeconds = 0;
                                if (camera != null) {
                                    camera.release();
                                    camera = null;
                                }
                                startRecording();
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    }

                }

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only a non-empty file is copied to the gallery. The button is disabled either
                // way, so a clip is saved at most once per preview.
                if (videoFile.exists() && videoFile.length() > 0) {
                    FileUtil.saveVideoToGallery(ConversationMessageCameraActivity.this, videoFile);
                    savedToAlbum = true;
                }
                saveButton.setEnabled(false);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                sendVideo();
            }
        });
    }

    /**
     * Starts the recorder through Cordova so the result reaches the plugin's onActivityResult.
     * limitTime is in milliseconds, videoMaxSize is in bytes, and quality is "high", "medium" or
     * "low".
     */
    public static void launchForResult(CordovaPlugin cordovaPlugin, Activity activity, CordovaInterface cordova, int limitTime, int videoMaxSize, String js_record_quality, int requestCode) {
        Intent intent = new Intent(activity, ConversationMessageCameraActivity.class);
        intent.putExtra(EXTRA_LIMITED_TIME, limitTime);
        intent.putExtra(EXTRA_VIDEO_MAX_SIZE, videoMaxSize);
        intent.putExtra("js_record_quality", js_record_quality);
        cordova.startActivityForResult(cordovaPlugin, intent, requestCode);
    }

    /**
     * Reads the limits and the quality. When the quality extra is absent it returns early and
     * leaves the size at 0 so the defaults apply. onCreate calls this before updateTimerUi, and
     * the recorder is prepared only later, when the surface exists.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        limitSeconds = intent.getIntExtra(EXTRA_LIMITED_TIME, 0);
        maxVideoSize = intent.getIntExtra(EXTRA_VIDEO_MAX_SIZE, 0);

        String js_record_quality = intent.getStringExtra("js_record_quality");
        // 如果JS录制的时候没有传此参数
        if (js_record_quality == null)
            return;

        MXLog.log("mxdebug", "[ConversationMessageCameraActivity] IntentData limitTime:()", limitSeconds);
        // Maps quality to a size: high 1280x720, medium 960x540, and low or any other string
        // 640x480.
        if ("high".equals(js_record_quality)) {
            videoWidth = 1280;
            videoHeight = 720;
        } else if ("medium".equals(js_record_quality)) {
            videoWidth = 960;
            videoHeight = 540;
        } else if ("low".equals(js_record_quality)) {
            videoWidth = 640;
            videoHeight = 480;
        } else {
            videoWidth = 640;
            videoHeight = 480;
        }
    }

    /**
     * Returns the size cap for setMaxFileSize: a caller value of 0 or less becomes 52,428,800
     * bytes, and any positive value is used as is.
     */
    private int maxFileBytes() {
        if (maxVideoSize < 1) {
            return DEFAULT_MAX_FILE_BYTES;
        }
        return maxVideoSize;
    }

    /**
     * Pads single-digit seconds and always uses "0" as the minutes part, for example 7 gives
     * "0:07" and 42 gives "0:42".
     */
    private String formatElapsed() {
        return "0:" + (elapsedSeconds < 10 ? "0" : "") + elapsedSeconds;
    }

    /**
     * Converts the millisecond limit with integer division, for example 60000 gives 60 and 1500
     * gives 1; no limit gives 30.
     */
    private int maxDurationSeconds() {
        if (limitSeconds != 0) {
            return limitSeconds / 1000;// 默认单位为毫秒
        }
        return 30;
    }

    /**
     * While recording, or once a finished clip exists, asks before discarding. Otherwise it
     * deletes the empty file that prepareRecorder already created and closes the screen.
     */
    private void handleCancel() {
        if (recording) {
            confirmDiscard();
        } else if (videoLength == null) {
            if (videoFile != null && videoFile.exists()) {
                videoFile.delete();
            }
            finish();
        } else {
            confirmDiscard();
        }
    }

    /**
     * Ends a take and shows its result. It stops and releases the recorder, restores the start
     * button, fixes videoLength from the counter, builds a thumbnail from the file and shows the
     * send, play, save and size views. Every caller sets cameraNeedsOpen right after it.
     */
    private void showPreviewState() {
        stopRecording();
        updateControlButton(false);
        iconToggle = true;
        videoLength = formatElapsed();
        // iconToggle was reset just before, so this last refresh shows the light icon image.
        updateTimerUi();
        sendButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        // 当录音有限制时间，不显示“保存”按钮
        if (limitSeconds != 0) {
            saveButton.setVisibility(View.INVISIBLE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setEnabled(true);
        }
        savedToAlbum = false;

        // 创建预览图片
        if (thumbnail != null)
            thumbnail.recycle();
        thumbnail = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        playPreview.setImageBitmap(thumbnail);

        recordedTimeView.setVisibility(View.GONE);
        recordingIcon.setVisibility(View.GONE);
        sizeContainer.setVisibility(View.VISIBLE);
        timeLimitView.setVisibility(View.GONE);
        lengthView.setText(videoLength);
        sizeView.setText(KitCommonUtils.formatFileSize(videoFile.length()));
        playButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Removing the callback keeps surface events during the preview screen from
                // reopening the camera. onActivityResult adds it back with returnedFromPreview
                // set, so the clip file survives the next surfaceCreated.
                surfaceHolder.removeCallback(surfaceCallback);
                releaseCamera();
                stopRecording();
                Intent intent = new Intent(ConversationMessageCameraActivity.this, ConversationMessageRecordPreviewActivity.class);
                intent.putExtra("previewFilePath", videoFile.getAbsolutePath());
                intent.putExtra("preview_title", ConversationMessageCameraActivity.this.getResources().getString(R.string.mx_conversation_record_preview_title));
                intent.putExtra("previewFileLength", videoLength);
                intent.putExtra("is_already_saved", savedToAlbum);
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });
    }

    /**
     * Needs an opened and unlocked camera. Sources are set before the output format and the format
     * before the encoders and sizes, the order MediaRecorder requires. It replaces any previous
     * clip file with a new timestamped mp4 and clears videoLength, so no finished clip is
     * recorded.
     */
    private void prepareRecorder() {
        videoLength = null;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MPEG4_FORMAT);
        mediaRecorder.setVideoEncoder(2);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(16000);
        mediaRecorder.setAudioEncodingBitRate(24000);
        mediaRecorder.setVideoEncodingBitRate(1300000);
        mediaRecorder.setVideoFrameRate(30);

        mediaRecorder.setVideoSize(videoWidth > 0 ? videoWidth : 640, videoHeight > 0 ? videoHeight : 480);

        // 设置文件名
        if (videoFile != null && videoFile.exists()) {
            videoFile.delete();
        }
        videoFile = new File(ConversationImageUtil.getVideoCacheDir(), System.currentTimeMillis() + ".mp4");
        try {
            videoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        // Seconds back to milliseconds, for example 30 becomes 30000.
        mediaRecorder.setMaxDuration(maxDurationSeconds() * 1000);
        mediaRecorder.setMaxFileSize(maxFileBytes());
        // Reaching the duration limit ends the take the same way a tap on the control button does.
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

            public void onInfo(MediaRecorder mr, int what, int extra) {
                // 达到录制时间限制
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    showPreviewState();
                    cameraNeedsOpen = true;
                }
            }
        });

        cameraNeedsOpen = false;

    }

    /**
     * Attaches the preview surface and sets a 90 degree orientation hint that matches the camera's
     * display rotation, then prepares the recorder. A failure in either step closes the screen.
     */
    private void bindAndPrepareRecorder() {
        try {
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            KitCommonUtils.showToast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
            finish();
        }
        try {
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            MXLog.e("mx_app_warning", e);
            finish();
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            finish();
        }
    }

    /**
     * Returns the elapsed second from which the remaining-time warning shows. A 60000 ms limit
     * gives 60 - 15 = 45, a 10000 ms limit gives -5, which is clamped to 0, and no limit gives 15.
     */
    private int warningThreshold() {
        if (limitSeconds != 0) {
            int limitReportTime = 0;
            int minTimeLimit = (limitSeconds / 1000) - WARNING_SECONDS;
            if (minTimeLimit < 0) {
                limitReportTime = 0;
            } else {
                limitReportTime = minTimeLimit;
            }
            return limitReportTime;
        }
        return WARNING_SECONDS;
    }

    private void updateTimerUi() {
        recordedTimeView.setText(formatElapsed());
        if (iconToggle) {
            recordingIcon.setImageResource(R.drawable.mx_recording_icon_light);
            iconToggle = false;
        } else {
            recordingIcon.setImageResource(R.drawable.mx_recording_icon_nor);
            iconToggle = true;
        }
        // The elapsed > 0 check keeps the warning hidden at the start even when the threshold is
        // 0. For example, at 50 s of a 60 s limit it shows 10.
        if ((elapsedSeconds >= this.warningThreshold()) && elapsedSeconds > 0) {
            int remaining = maxDurationSeconds() - elapsedSeconds;
            String unsavedRecordingStr = String.format(getString(R.string.mx_videorecord_time_limit), remaining);
            timeLimitView.setText(unsavedRecordingStr);
            timeLimitView.setVisibility(View.VISIBLE);
        } else {
            timeLimitView.setVisibility(View.GONE);
        }

    }

    /**
     * Null-guarded, so the repeated calls from onPause, surfaceDestroyed and the play button do
     * nothing once the camera is gone.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Puts the clip path, the thumbnail path (null if writing it failed) and the file name into
     * the result and closes with RESULT_OK.
     */
    private void sendVideo() {
        resultIntent.putExtra("send_file_path", videoFile.getAbsolutePath());
        resultIntent.putExtra("thumbail_path", saveThumbnail());
        resultIntent.putExtra("send_file_name", videoFile.getName());
        resultCode = RESULT_OK;
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        returnedFromPreview = true;
        surfaceHolder.addCallback(surfaceCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_video_recorder);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        releaseCamera();
        initView();
        readIntentExtras();
        updateTimerUi();
        visibleFlag = true;
    }

    // 点击返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through handleCancel so a recording or finished clip is not discarded without
        // confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            maxDurationReachedFlag = true;
            showPreviewState();
            cameraNeedsOpen = true;
        }
    }

    /**
     * The start drawable is mutated before tinting so the theme color filter applies only to this
     * copy and not to the shared resource state.
     */
    private void updateControlButton(boolean showStop) {
        if (!showStop) {
            Drawable background = this.getResources().getDrawable(R.drawable.mx_btn_video_start_normal);
            if (background != null) {
                background.mutate().setColorFilter(ThemeUtils.currentColor(this), PorterDuff.Mode.SRC_IN);
                controlButton.setBackground(background);
            }
        } else
            controlButton.setBackgroundResource(R.drawable.mx_btn_video_recording);
    }

    /**
     * Asks before discarding; on confirm it stops any take, deletes the clip file and closes the
     * screen, and cancel leaves everything as it was.
     */
    private void confirmDiscard() {
        MXDialog.Builder builder = new MXDialog.Builder(ConversationMessageCameraActivity.this);
        builder.setMessage(R.string.mx_ask_delete_record);
        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                stopRecording();
                if (videoFile != null && videoFile.exists()) {
                    videoFile.delete();
                }
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * On the first take, surfaceCreated has already opened the camera and prepared the recorder.
     * On later takes cameraNeedsOpen is true, so the camera is reopened and a new recorder is
     * built here. Then recording begins, the first tick is scheduled and the control button takes
     * its stop look.
     */
    private void startRecording() {
        elapsedSeconds = 0;
        recordingIcon.setVisibility(View.VISIBLE);
        recordedTimeView.setVisibility(View.VISIBLE);
        sizeContainer.setVisibility(View.GONE);
        if (cameraNeedsOpen) {
            try {
                releaseCamera();
                camera = Camera.open();
                // start preview with new settings
                camera.setDisplayOrientation(90);
                Camera.Parameters params = camera.getParameters();
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(params);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // Unlocking hands the camera to MediaRecorder, which cannot use it while this
                // process holds the lock.
                camera.unlock();
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                KitCommonUtils.showToast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
            } catch (Throwable t) {
                MXLog.e("mx_app_warning", t);
                KitCommonUtils.showToast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
            }

            try {
                prepareRecorder();
                bindAndPrepareRecorder();
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                KitCommonUtils.showToast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
            }
        }
        recording = true;
        try {
            mediaRecorder.start();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        startHintView.setVisibility(View.GONE);
        controlButton.setEnabled(false);
        if (elapsedSeconds < maxDurationSeconds()) {
            // The first tick comes after 1500 ms and the later ones every 1000 ms, so the counter
            // reads 1 at about 1.5 s.
            timerHandler.sendEmptyMessageDelayed(0, 1500);
        }
        sendButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        // Switches the control button to its stop look for the running take.
        if (!controlButton.isEnabled()) {
            controlButton.setEnabled(true);
            updateControlButton(true);
        }
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid data was recorded, so that error
     * is logged and the recorder is still reset and released. The recorder field ends null and the
     * cancel button is re-enabled.
     */
    private void stopRecording() {
        try {
            if (recording) {
                if (mediaRecorder != null) {
                    try {
                        mediaRecorder.stop();
                    } catch (RuntimeException e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
                recording = false;
            }
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            cancelButton.setEnabled(true);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Ticks once per message 0 while recording: it advances the counter, refreshes the UI and
     * schedules the next tick until the limit, so with 30 s the last tick leaves the counter at
     * 30.
     */
    private class RecordTimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (recording) {
                    elapsedSeconds++;
                    updateTimerUi();
                    if (elapsedSeconds < maxDurationSeconds()) {
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        }
    }

    /**
     * Opens the camera when the preview surface appears and frees the camera and recorder when it
     * goes away.
     */
    class CameraSurfaceCallback implements SurfaceHolder.Callback {
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                releaseCamera();
                camera = Camera.open();
                camera.setDisplayOrientation(90);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(parameters);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                camera.unlock();
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                KitCommonUtils.showToast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
                return;
            } catch (Throwable t) {
                MXLog.e("mx_app_warning", t);
                KitCommonUtils.showToast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
                return;
            }
            // After a return from preview the camera is reopened but no recorder is prepared,
            // because prepareRecorder would delete the current clip file.
            if (!returnedFromPreview) {
                try {
                    prepareRecorder();
                    bindAndPrepareRecorder();
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    KitCommonUtils.showToast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                    finish();
                }
            }
        }

        /**
         * Stops any take and releases the camera, so leaving the screen mid-take keeps what was
         * recorded so far.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopRecording();
            releaseCamera();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        // On a return after onPause with seconds already counted, the take cut off by
        // surfaceDestroyed is shown in preview state. returnedFromPreview stops the next
        // surfaceCreated from replacing the file.
        super.onStart();
        if (!visibleFlag && elapsedSeconds != 0) {
            returnedFromPreview = true;
            showPreviewState();
            cameraNeedsOpen = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        visibleFlag = false;
        releaseCamera();
    }
}
