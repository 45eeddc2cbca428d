/*
 * Runs a camera scanning screen that decodes QR codes or barcodes and decides what to do with the
 * decoded text. onCreate wires the views and the QR/barcode toggles. onResume opens the camera,
 * either at once if the preview surface already exists or later from surfaceCreated, then applies
 * any requested mode and reads the intent's action and character set. The CaptureActivityHandler
 * built in initCamera feeds results into handleDecode, which records, beeps, marks the image and
 * passes control to handleResultAction. barcodeMode, CameraManager's barcode mode and the
 * viewfinder's bar-code flag are always switched together, followed by a RESTART_PREVIEW message
 * when a handler exists.
 */
package com.welbefen.kit.internal.qr;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import unnamed.CameraManager;
import unnamed.ScanResultRecorder;

/**
 * Implements SurfaceHolder.Callback so the camera driver is opened only once the preview surface
 * has been created.
 */
public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private TextView mScanQrcodeView;
    private TextView mScanBarcodeView;
    private TextView mTitleName = null;
    private TextView mScanBarTips;
    private PermissionRequest permissionRequest;
    private TextView mQrcodeIcon;
    /**
     * Read from INTENT_LAUNCH_TYPE_KEY in onCreate; TYPE_SCAN_FROM_WEB sends the result to the web
     * scan listener, and an absent extra gives TYPE_SCAN_DEFAULT.
     */
    private int launchType;
    /**
     * Looked up by resource name; an empty or missing value hides the tips bar, and a relative
     * value is turned into an absolute URL on first click.
     */
    private String scanTipsUrl;
    /**
     * Chooses between the result panel (true) and link handling (false) in handleResultAction.
     */
    private boolean barcodeMode = false;
    private static final String INTENT_LAUNCH_TYPE_KEY = "INTENT_LAUNTCH_TYPE";
    private static final int TYPE_SCAN_FROM_WEB = 100;
    private static final int TYPE_SCAN_DEFAULT = 101;
    private static final String TAG = CaptureActivity.class.getSimpleName();
    private static final long VIBRATE_DURATION_MS = 200L;
    private static final float BEEP_VOLUME = 0.1f;

    private static final Set<ResultMetadataType> IGNORED_METADATA_TYPES = new HashSet<ResultMetadataType>(5);

    static {
        IGNORED_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
        IGNORED_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
        IGNORED_METADATA_TYPES.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
        IGNORED_METADATA_TYPES.add(ResultMetadataType.POSSIBLE_COUNTRY);
    }

    /**
     * Null whenever the camera is not running: created in initCamera, quit and cleared in onPause,
     * so every message send checks for null first.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to open the camera
     * now or wait for the callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Non-null while a decoded result is on screen; the back key uses it to restart scanning
     * instead of leaving.
     */
    private Result lastResult;
    /**
     * From the "type" extra, -1 when absent; 1 forces barcode mode and 0 QR mode on the next
     * onResume, which then resets it to -1.
     */
    private int requestedType;

    private ScanResultRecorder scanResultRecorder;

    /**
     * For ZXing intents where the caller specifies exactly which formats it's interested in.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Set in onResume from the intent's action and read by onKeyDown to choose the back-key
     * behaviour.
     */
    private Source source;
    private TextView contentsTextView;
    private View resultLayout;
    private View noColorView;

    private ImageButton titleBackButton = null;
    /**
     * True between showResult and hideResult; restartScan only animates the panel away when this
     * is set.
     */
    private boolean resultShown;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private String pendingText;

    /**
     * Paints onto the given bitmap itself, so the caller's bitmap is changed in place; with no
     * result points nothing is drawn. A border is drawn first, then the points in a second colour
     * chosen by how many there are.
     */
    private void drawResultPoints(Bitmap barcode, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.mx_result_image_border));
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);
            // Insets the border by 2 pixels on each side, so a 100x50 bitmap gets the rectangle
            // (2, 2, 98, 48).
            Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
            canvas.drawRect(border, paint);
            paint.setColor(getResources().getColor(R.color.mx_result_points));
            // Two points are joined by a single 4-pixel line.
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawLine(canvas, paint, points[0], points[1]);
            } else if (points.length == 4 && rawResult.getBarcodeFormat().equals(BarcodeFormat.UPC_A)
                    || rawResult.getBarcodeFormat().equals(BarcodeFormat.EAN_13)) {
                // Hacky special case -- draw two lines, for the barcode and metadata
                drawLine(canvas, paint, points[0], points[1]);
                drawLine(canvas, paint, points[2], points[3]);
            } else {
                // Any other case draws each point as a dot; with a STROKE paint the stroke width
                // sets the dot size.
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    canvas.drawPoint(point.getX(), point.getY(), paint);
                }
            }
        }
    }

    private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
        canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
    }

    /**
     * On API 21 and up the translucent flag is cleared and system-bar background drawing enabled,
     * which setStatusBarColor needs before a transparent colour takes effect.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Only starts the slide-down; the hide listener does the real reset when the animation ends,
     * so resultShown flips at once while the preview restarts later.
     */
    private void hideResult() {
        resultLayout.startAnimation(slideDownAnimation);
        resultShown = false;
    }

    /**
     * Loads both panel animations once per activity. The hide listener restores the viewfinder,
     * clears lastResult and restarts the preview at the end; the show listener makes the panel
     * visible at the start so it can slide in.
     */
    private void initAnimations() {
        Animation.AnimationListener hideListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                resultLayout.setVisibility(View.GONE);
                noColorView.setVisibility(View.GONE);
                viewfinderView.setVisibility(View.VISIBLE);
                lastResult = null;
                // The activity may have paused during the animation, leaving no handler to
                // restart.
                if (handler != null) {
                    handler.sendEmptyMessage(CaptureActivityHandler.RESTART_PREVIEW);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        };

        Animation.AnimationListener showListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                resultLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.mx_slide_bottom_down);
        slideDownAnimation.setAnimationListener(hideListener);
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.mx_slide_bottom_up);
        slideUpAnimation.setAnimationListener(showListener);
    }

    /**
     * Builds the player only when a beep is wanted and none exists yet, so later resumes reuse it.
     * Volume keys are pointed at the music stream the beep uses, and the sound plays at
     * BEEP_VOLUME on both channels.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.qrcode_completed);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // Preparing synchronously here means the first start() after a decode plays at
                // once.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On a load failure the player is dropped, so playBeepAndVibrate simply skips the
                // sound.
                mediaPlayer = null;
            }
        }
    }

    /**
     * If opening the driver throws an IOException or RuntimeException, the error is logged and no
     * handler is made, so no decoding runs until the next attempt.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            MXLog.e(TAG, ioe);
            return;
        } catch (RuntimeException e) {
            MXLog.w(TAG, "Unexpected error initializating camera", e);
            return;
        }
        // onPause clears the handler, so a fresh one is built with the current formats and
        // character set on each resume cycle.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    /**
     * The handler is stopped before the camera driver is closed, and cleared so initCamera creates
     * a new one on resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Returns null while paused or if the camera failed to open; callers must check.
     */
    public Handler getHandler() {
        return handler;
    }

    ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Called with each decoded result. The inactivity timer is reset and lastResult set before
     * dispatch so the back key can restart scanning; the result is recorded and the bitmap marked
     * before handleResultAction sees it.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        lastResult = rawResult;
        scanResultRecorder.addResult(rawResult);
        playBeepAndVibrate();
        drawResultPoints(barcode, rawResult);
        handleResultAction(rawResult, barcode);

    }

    /**
     * Each finish through this override reports a cancel to the web scan listener; the web result
     * path in handleResultAction calls super.finish() to skip it after a delivered result.
     */
    @Override
    public void finish() {
        super.finish();
        if (MXUIEngine.getInstance().getWebManager().getScanListener() != null) {
            MXUIEngine.getInstance().getWebManager().getScanListener().onScanCancel();
        }
    }

    /**
     * Keeps the screen on while scanning and builds the UI in QR mode. CameraManager.init has to
     * run before any CameraManager.get() call in the listeners or initCamera.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mx_qrcode_capture);

        try {
            // If reading the extra throws, launchType keeps its field default 0, which is neither
            // type constant and so takes the default routing.
            this.launchType = getIntent().getIntExtra(INTENT_LAUNCH_TYPE_KEY, TYPE_SCAN_DEFAULT);
        } catch (Exception e) {
            MXLog.i("CaptureActivity", "Wrong Intent Extra!");
            MXLog.e("mx_app_warning", e);
        }
        requestedType = getIntent().getIntExtra("type", -1);

        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        resultLayout = findViewById(R.id.result_layout);
        noColorView = findViewById(R.id.no_color_view);
        contentsTextView = (TextView) findViewById(R.id.contents_text_view);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(R.string.scan_qr_code);
        mScanBarTips = (TextView) findViewById(R.id.scan_bar_tips);
        titleBackButton = (ImageButton) findViewById(R.id.title_left_button);
        titleBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        permissionRequest = new PermissionRequest(this);

        mQrcodeIcon = (TextView) findViewById(R.id.qrcode_icon);
        mQrcodeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXInternalService.getInstance(CaptureActivity.this).viewCurrentUserQRCode();
            }
        });

        scanTipsUrl = ResourceUtils.getStringByName(this, "mx_scan_tips_url");

        mScanQrcodeView = (TextView) findViewById(R.id.scan_qrcode);
        // QR mode starts selected: its text and icon are tinted with the theme colour through an
        // SRC_IN colour filter.
        mScanQrcodeView.setTextColor(ThemeUtils.currentColor(CaptureActivity.this));
        Drawable scanQrcodeDrawable = getResources().getDrawable(R.drawable.scan_qrcode_icon_selected);
        scanQrcodeDrawable.setColorFilter(ThemeUtils.currentColor(CaptureActivity.this), PorterDuff.Mode.SRC_IN);
        mScanQrcodeView.setCompoundDrawablesWithIntrinsicBounds(null, scanQrcodeDrawable, null, null);

        if (!TextUtils.isEmpty(scanTipsUrl)) {
            // The background span covers the whole tips text, from index 0 to its length.
            SpannableString spanString = new SpannableString(getString(R.string.scan_qr_tips));
            BackgroundColorSpan bgSpan = new BackgroundColorSpan(getResources().getColor(R.color.mx_scan_qr_tips_bg));
            spanString.setSpan(bgSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mScanBarTips.setText(spanString);
            mScanBarTips.setVisibility(View.VISIBLE);
        } else {
            mScanBarTips.setVisibility(View.GONE);
        }

        // Switches to QR mode: shows the tips only if a tips URL exists, retints both toggles and
        // turns camera barcode mode off. The preview restart lets the next frames decode in the
        // new mode.
        mScanQrcodeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(scanTipsUrl)) {
                    mScanBarTips.setVisibility(View.VISIBLE);
                } else {
                    mScanBarTips.setVisibility(View.GONE);
                }
                viewfinderView.setBarCode(false);
                mTitleName.setText(R.string.scan_qr_code);
                mScanQrcodeView.setTextColor(ThemeUtils.currentColor(CaptureActivity.this));
                Drawable scanQrcodeDrawable = getResources().getDrawable(R.drawable.scan_qrcode_icon_selected);
                scanQrcodeDrawable.setColorFilter(ThemeUtils.currentColor(CaptureActivity.this), PorterDuff.Mode.SRC_IN);
                mScanQrcodeView.setCompoundDrawablesWithIntrinsicBounds(null, scanQrcodeDrawable, null, null);
                mScanBarcodeView.setTextColor(getResources().getColor(R.color.mx_white));
                mScanBarcodeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.scan_barcode_icon), null, null);
                CameraManager.get().setBarcodeMode(false);
                if (handler != null) {
                    handler.sendEmptyMessage(CaptureActivityHandler.RESTART_PREVIEW);
                }
                barcodeMode = false;
            }
        });
        mScanBarcodeView = (TextView) findViewById(R.id.scan_barcode);
        // Mirror of the QR toggle for barcode mode; the tips bar is always hidden here.
        mScanBarcodeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mScanBarTips.setVisibility(View.GONE);
                viewfinderView.setBarCode(true);
                mTitleName.setText(R.string.scan_bar_code);
                mScanBarcodeView.setTextColor(ThemeUtils.currentColor(CaptureActivity.this));
                Drawable drawable = getResources().getDrawable(R.drawable.scan_barcode_icon_selected);
                drawable.setColorFilter(ThemeUtils.currentColor(CaptureActivity.this), PorterDuff.Mode.SRC_IN);
                mScanBarcodeView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mScanQrcodeView.setTextColor(getResources().getColor(R.color.mx_white));
                mScanQrcodeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.scan_qrcode_icon), null, null);
                CameraManager.get().setBarcodeMode(true);
                if (handler != null) {
                    handler.sendEmptyMessage(CaptureActivityHandler.RESTART_PREVIEW);
                }
                barcodeMode = true;
            }
        });
        mScanBarTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A relative tips value is prefixed with the configured host and "/", so
                // "help/scan" becomes host + "/help/scan"; the field is overwritten, so later
                // clicks reuse the result.
                if (!scanTipsUrl.startsWith("http")) {
                    String httpHost = ResourceUtils.getStringByName(CaptureActivity.this, "client_conf_http_host");
                    scanTipsUrl = httpHost + "/" + scanTipsUrl;
                }
                MXWebActivity.loadUrl(CaptureActivity.this, scanTipsUrl);
            }
        });
        // Scanning state starts clean; the recorder is prepared and the timer and animations set
        // up before the first result can arrive.
        handler = null;
        lastResult = null;
        hasSurface = false;
        scanResultRecorder = new ScanResultRecorder(this);
        scanResultRecorder.prepare();
        inactivityTimer = new InactivityTimer(this);
        initAnimations();
    }

    /**
     * Beeps only when a prepared player exists and the ringer allows it; vibration lasts
     * VIBRATE_DURATION_MS, 200 ms.
     */
    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    @Override
    protected void onDestroy() {
        // The inactivity timer is shut down before the base class tears the activity down.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Back from a ZXing SCAN intent returns RESULT_CANCELED and closes. With no such source and a
     * result on screen, back restarts scanning; otherwise default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (source == Source.NATIVE_APP_INTENT) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            } else if ((source == Source.NONE || source == Source.ZXING_LINK) && lastResult != null) {
                restartScan();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Consume focus and camera keys
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both branches end in the same state: panel and dimming view hidden, viewfinder shown,
     * lastResult cleared and the preview restarted. The animated path defers this to the hide
     * listener.
     */
    private void restartScan() {
        if (resultShown) {
            hideResult();
        } else {
            resultLayout.setVisibility(View.GONE);
            noColorView.setVisibility(View.GONE);
            viewfinderView.setVisibility(View.VISIBLE);
            lastResult = null;
            if (handler != null) {
                handler.sendEmptyMessage(CaptureActivityHandler.RESTART_PREVIEW);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Portrait is forced on each resume. A visible result panel is left in place so a barcode
        // result survives a pause.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (resultLayout.getVisibility() != View.VISIBLE) {
            restartScan();
        }

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // Without a surface yet, the camera opens later in surfaceCreated; the push-buffers
            // type is what older Android versions need for a camera preview.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        Intent intent = getIntent();
        // A requested type of 1 selects barcode mode once, styling the toggles with a fixed
        // selected colour rather than the theme tint.
        if (requestedType == 1) {

            mScanBarTips.setVisibility(View.GONE);

            mTitleName.setText(R.string.scan_bar_code);

            mScanBarcodeView.setTextColor(getResources().getColor(R.color.mx_qr_text_selected_color));
            mScanBarcodeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.scan_barcode_icon_selected), null, null);
            mScanQrcodeView.setTextColor(getResources().getColor(R.color.mx_white));
            mScanQrcodeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.scan_qrcode_icon), null, null);

            viewfinderView.setBarCode(true);

            CameraManager.get().setBarcodeMode(true);
            if (handler != null) {
                handler.sendEmptyMessage(CaptureActivityHandler.RESTART_PREVIEW);
            }
            barcodeMode = true;

            // Reset so later resumes keep whatever mode the user picked.
            requestedType = -1;
        } else if (requestedType == 0) {

            if (!TextUtils.isEmpty(scanTipsUrl)) {
                mScanBarTips.setVisibility(View.VISIBLE);
            } else {
                mScanBarTips.setVisibility(View.GONE);
            }

            mTitleName.setText(R.string.scan_qr_code);
            mScanQrcodeView.setTextColor(getResources().getColor(R.color.mx_qr_text_selected_color));
            mScanQrcodeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.scan_qrcode_icon_selected), null, null);
            CameraManager.get().setBarcodeMode(false);
            viewfinderView.setBarCode(false);
            if (handler != null) {
                handler.sendEmptyMessage(CaptureActivityHandler.RESTART_PREVIEW);
            }
            barcodeMode = false;
            requestedType = -1;
        }

        String action = intent == null ? null : intent.getAction();
        if (intent != null) {
            intent.getDataString();
        }

        // The ZXing SCAN action marks an external-intent scan and takes its formats from the
        // intent; any other action uses default formats. CHARACTER_SET is read whenever an action
        // is present.
        if (intent != null && action != null) {
            if (action.equals("com.google.zxing.client.android.SCAN")) {
                // Scan the formats the intent requested.
                source = Source.NATIVE_APP_INTENT;
                decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);
            } else {
                source = Source.NONE;
                decodeFormats = null;
            }
            characterSet = intent.getStringExtra("CHARACTER_SET");
        } else {
            source = Source.NONE;
            decodeFormats = null;
            characterSet = null;
        }

        // A beep plays only in normal ringer mode, so silent and vibrate modes suppress it.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (playBeep && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = false;

        // Runs after playBeep is decided, so no player is built when the beep is off; a player
        // from an earlier resume is kept, and playBeepAndVibrate checks playBeep again.
        initBeepSound();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera permission is requested on every start. A denial or a rationale request shows
        // the same dialog built from the denied permission list.
        permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(List<String> permissions) {
                PermissionRequest.showDialog(CaptureActivity.this, PermissionRequest.deniedPermissionToMsg(permissions));
            }

            @Override
            public void onShouldShowRationale(List<String> permissions) {
                PermissionRequest.showDialog(CaptureActivity.this, PermissionRequest.deniedPermissionToMsg(permissions));
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes the camera open only once per surface even if the callback repeats.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume registers for a new surface instead of opening the camera
        // on a dead one.
        hasSurface = false;

    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Routes decoded text by priority. A web launch with a registered web listener gets the text
     * first; otherwise a plugin listener can claim it by returning true. Only unclaimed text is
     * then handled by mode.
     */
    private void handleResultAction(Result rawResult, Bitmap barcode) {
        if (launchType == TYPE_SCAN_FROM_WEB && MXUIEngine.getInstance().getWebManager().getScanListener() != null) {
            MXUIEngine.getInstance().getWebManager().getScanListener().onScanResult(rawResult.getText());
            // super.finish() skips this class's finish override, so the web listener is not told
            // the scan was cancelled after receiving a result.
            super.finish();
        } else {
            // default
            MXDataPlugin.MXScanListener scanListener = MXDataPlugin.getInstance().getMXScanListener();
            boolean isHandled = false;
            if (scanListener != null) {
                isHandled = scanListener.onScanSuccessed(this, rawResult.getText());
            }
            if (!isHandled) {

                String urlString = rawResult.getText();

                if (barcodeMode) {
                    //Barcode
                    contentsTextView.setText(urlString);
                    // In barcode mode the text is shown in the sliding panel. Tapping the dimmed
                    // area restarts scanning, and the panel's own empty click listener keeps taps
                    // on it from reaching the dimmed view.
                    showResult();
                    noColorView.setVisibility(View.VISIBLE);
                    noColorView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            restartScan();
                        }
                    });
                    resultLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //没有任何响应
                        }
                    });
                } else if (!(barcodeMode) && urlString != null && !"".equals(urlString)) {
                    //QR code,二维码
                    if (URLUtil.isValidUrl(urlString) && urlString.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
                        // Links on the configured server host open through ACTION_VIEW; the
                        // application-id extra lets a browser reuse one window for this app.
                        Uri uri = Uri.parse(urlString);
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                        myIntent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                        startActivity(myIntent);
                        finish();
                    } else if (urlString.startsWith("native://")) {
                        NativeOperation nativeOperation = new NativeOperation();
                        nativeOperation.construct(urlString);
                        nativeOperation.setScenarioId(1201);
                        if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(this, nativeOperation, urlString, null, false)) {
                            finish();
                        }
                    } else if (urlString.startsWith("launchApp://")) {
                        NativeOperation nativeOperation = new NativeOperation();
                        nativeOperation.construct(urlString);
                        if (UrlAppLaunchHelper.getInstance().launch(this, nativeOperation, null)) {
                            finish();
                        }
                    } else {
                        viewfinderView.setVisibility(View.GONE);
                        String data = rawResult.getText();
                        boolean valid = false;
                        if (!URLUtil.isValidUrl(data)) {
                            // Text starting with "/" is treated as a server path: "/app/page"
                            // becomes server host + "/app/page". Any other text that is not a URL
                            // is shown in a toast.
                            if (data.startsWith(File.separator)) {
                                data = MXKit.getInstance().getKitConfiguration().getServerHost() + data;
                                if (URLUtil.isValidUrl(data)) {
                                    valid = true;
                                }
                            } else
                                KitCommonUtils.showToast(this, data, Toast.LENGTH_LONG);
                        } else {
                            valid = true;
                        }
                        if (valid) {
                            if (data.contains("native_redirect=auto")) {
                                URL url = null;
                                try {
                                    url = new URL(data);
                                    data = MXKit.getInstance().getKitConfiguration().getServerHost() + url.getFile();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                            Intent intent = new Intent(this, MXWebActivity.class);
                            intent.putExtra("MXKIT_WEB_LAUNCH_URL", data);
                            this.startActivity(intent);
                            this.finish();
                        }
                    }
                }

            }
        }

    }

    /**
     * Starts the slide-up; the show listener makes the panel visible as it begins.
     */
    private void showResult() {
        resultLayout.startAnimation(slideUpAnimation);
        resultShown = true;
    }

    /**
     * The source of the scan.
     */
    private enum Source {
        NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
    }

    /**
     * Every launch through here is marked as from the web, so a result goes to the web scan
     * listener if one is registered; type 1 opens in barcode mode, type 0 in QR mode.
     */
    public static void startScan(Context context, int type) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra(INTENT_LAUNCH_TYPE_KEY, TYPE_SCAN_FROM_WEB);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

}
