/*
 * Runs a download-speed test in one of two modes, a tunnel mode against a server image and a
 * direct mode against a URL passed in the launch bundle, and lists each round's speed in that
 * mode's container. A click on a mode starts round zero; each round's callback counts the round,
 * shows a row and starts the next round, until five rounds end in an average row and a reset. The
 * callbacks share currentState, count, speed and speeds, and the click handlers refuse a second
 * test while one is running. Pausing cancels the active download, and resuming repeats that round.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.downloader.DownloadCallback.DownloadCallbackAdapter;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class InternetSpeedDetailUi extends BaseActivity {
    public static final String START_PARAMS = "start_params";
    /**
     * Path resolved through PathUtils.buildServerUrl; the file at it is what tunnel mode downloads
     * in each round.
     */
    private static final String TUNNEL_URL = "/images/help.png";
    /**
     * Per-download timeout in milliseconds (ten seconds), handed to the downloader through the
     * callback's timeout().
     */
    private static final int TIMEOUT = 10 * 1000;
    /**
     * The mode value also appears in each round's URL query and temp file name, so the two modes
     * never share a name.
     */
    private static final int STATE_NONE = 1;
    private static final int STATE_DIRECT = 2;
    private static final int STATE_TUNNEL = 4;
    /**
     * Rounds per test; also the size of speeds and the divisor of the average.
     */
    private static final int LIMIT = 5;
    private LinearLayout directContainer;
    private LinearLayout tunnelContainer;
    private String directUrl;
    /**
     * Rounds finished in the running test: -1 when idle, set to 0 by a click, raised by one as
     * each round ends; the test stops when it reaches LIMIT.
     */
    private int count = -1;
    private int currentState = STATE_NONE;
    /**
     * Per-round speeds in KB/s, indexed by count - 1, so round one lands in slot 0.
     */
    private float[] speeds = new float[5];
    private final Object mLock = new Object();
    private long start;
    private float speed;
    private long elapsedTime;
    /**
     * URLs of downloads in flight, which onPause cancels.
     */
    private final List<String> mTaskUrls = new ArrayList<>();
    private boolean mPaused;
    /**
     * Base URL of a round cut off by a pause, rerun by onResume.
     */
    private String mInterruptedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_speed);
        handleIntent();
        initView();
        // Starts with no tracked tasks and removes any .tmp files left in the download root.
        mTaskUrls.clear();
        deleteTempFile();
    }

    private void handleIntent() {
        Bundle bundle = getIntent().getBundleExtra(START_PARAMS);
        if (bundle != null) {
            directUrl = bundle.getString("direct_url");
        }
    }

    private void initView() {
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText("带宽测试");

        directContainer = (LinearLayout) findViewById(R.id.directContainer);
        tunnelContainer = (LinearLayout) findViewById(R.id.tunnelContainer);

        // Direct mode is offered only when the launch bundle carried a non-empty direct_url;
        // otherwise its section is hidden and the smaller traffic figure is quoted.
        boolean directMode = !TextUtils.isEmpty(directUrl);
        String number = directMode ? "15" : "7.5";
        TextView cost = (TextView) findViewById(R.id.speedCost);
        cost.setText(getString(R.string.mx_speed_test_cast_flow, number));
        View vDirectSpeed = findViewById(R.id.directSpeed);
        vDirectSpeed.setVisibility(directMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancels every tracked download, removing URLs from the end of the list backwards so the
     * index stays valid as it shrinks; mPaused is set first so that cancelDownload keeps the round
     * for onResume instead of counting it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        int size = mTaskUrls.size();
        if (size != 0) {
            size--;
            for (; size >= 0; size--) {
                DownloaderManager.getInstance(getApplication()).cancelTask(mTaskUrls.remove(size));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        // Reruns the interrupted round with the same base URL; count was not raised, so the round
        // number is unchanged.
        if (mInterruptedUrl != null) {
            String url = mInterruptedUrl;
            mInterruptedUrl = null;
            downloadWithTimeout(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTaskUrls.clear();
        deleteTempFile();
    }

    public void onTunnelClick(View view) {
        // A running test (state not NONE) only shows the wait dialog, so two tests never share the
        // counters.
        if(currentState != STATE_NONE){
            //正在测试
            makeDialog();
            return;
        }

        tunnelContainer.removeAllViews();
        currentState = STATE_TUNNEL;
        // Resets to round zero and clears old temp files before the first download.
        count = 0;
        deleteTempFile();
        downloadWithTimeout(PathUtils.buildServerUrl(TUNNEL_URL));
    }

    public void onDirectClick(View view) {
        if(currentState != STATE_NONE){
            //正在测试
            makeDialog();
            return;
        }

        directContainer.removeAllViews();
        currentState = STATE_DIRECT;
        count = 0;
        deleteTempFile();
        downloadWithTimeout(directUrl);
    }

    /**
     * Starts one round, or ends the test once LIMIT rounds are done. Each callback path calls this
     * again, so rounds run one after another until count reaches LIMIT.
     */
    private void downloadWithTimeout(final String url) {
        // The fifth round's callback has raised count to 5: count is set to -1 first, then the
        // average row is shown, and speed and speeds are reset so another test can start.
        if (count == LIMIT) {
            count = -1;
            updateUi(false, true);
            currentState = STATE_NONE;
            speed = 0f;
            speeds = new float[5];
            start = 0;
            deleteTempFile();
            return;
        }

        // Mode and round number make a distinct name and URL; for example, tunnel mode (4) in
        // round 2 gives internet_speed_test_4_2.tmp and the query ?count=42.
        final String name = "internet_speed_test_" + currentState + "_" + count + ".tmp";
        final String operatedUrl = url + "?count=" + currentState + count;
        String downloadFileRoot = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
        mTaskUrls.add(operatedUrl);
        // Start time and speed are reset per round; if the download never reports completion,
        // speed stays 0.
        start = System.currentTimeMillis();
        speed = 0f;
        DownloaderManager.getInstance(getApplication()).downloadFromUrl(operatedUrl, name, downloadFileRoot, false,
                new DownloadCallbackAdapter() {
                    @Override
                    public void updateProcess(DownloadTask task) {
                        // Speed is computed only once all bytes are in: for example, 1,048,576
                        // bytes in 2000 ms gives 1,048,576 / 1024 / 2.0 = 512 KB/s.
                        if (task.getCompletedBytes() == task.getTotalSize()) {
                            elapsedTime = System.currentTimeMillis() - start;
                            //KB/s
                            speed = task.getCompletedBytes() / 1024 / (elapsedTime / 1000f);
                        }
                    }

                    @Override
                    public void errorDownload(DownloadTask task, MXError e) {
                        // A failed round still counts, its row shows 0, and the test moves on to
                        // the next round.
                        mTaskUrls.remove(operatedUrl);
                        checkAndIncrease();
                        updateUi(true, false);
                        downloadWithTimeout(url);
                    }

                    @Override
                    public void cancelDownload(DownloadTask task) {
                        mTaskUrls.remove(operatedUrl);
                        if (mPaused) {
                            // The round is run again when the screen resumes.
                            mInterruptedUrl = url;
                            return;
                        }
                        // A cancel not caused by a pause is handled as a finished round, with
                        // speed taken from whatever the task reports.
                        updateProcess(task);
                        finishDownload(task);
                    }

                    @Override
                    public void finishDownload(DownloadTask task) {
                        mTaskUrls.remove(operatedUrl);
                        checkAndIncrease();
                        updateUi(false, false);
                        downloadWithTimeout(url);
                    }

                    @Override
                    public long timeout() {
                        return TIMEOUT;
                    }
                });
    }

    /**
     * Raises count by one but never past LIMIT, so a late callback cannot push it beyond the last
     * speeds slot.
     */
    private void checkAndIncrease() {
        if (count >= LIMIT)
            return;

        synchronized (mLock) {
            count++;
        }
    }

    /**
     * Deletes every .tmp file in the download root on the global thread pool, off the UI thread;
     * the path is read before the task is queued.
     */
    private void deleteTempFile() {
        final String path = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                File[] tempFiles = new File(path).listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".tmp");
                    }
                });
                // listFiles returns null when the directory does not exist
                if (tempFiles == null) {
                    return;
                }

                for (File tempFile : tempFiles) {
                    FileUtil.deleteFile(tempFile);
                }
            }
        });
    }

    /**
     * Adds one result row to the running mode's container. With avg set it shows the five-round
     * average; otherwise it stores speed in speeds[count - 1] and shows this round's speed, or 0
     * when redownload marks a failed round.
     */
    private void updateUi(boolean redownload, boolean avg) {
        // In the average call count is already -1, so nothing is stored and temp files are deleted
        // instead.
        if (avg || count - 1 < 0) {
            deleteTempFile();
        } else {
            speeds[count - 1] = speed;
        }

        String state = "";
        View view = null;
        // With STATE_NONE no row is inflated and view stays null, so the text is dropped.
        switch (currentState) {
            case STATE_DIRECT:
                view = getLayoutInflater().inflate(R.layout.mx_speed_item_layout, directContainer, false);
                directContainer.addView(view);
                state = "直连";
                break;
            case STATE_TUNNEL:
                view = getLayoutInflater().inflate(R.layout.mx_speed_item_layout, tunnelContainer, false);
                tunnelContainer.addView(view);
                state = "隧道";
                break;
        }

        String result;
        if (avg) {
            result = getString(R.string.mx_speed_avg_with_format, state, LIMIT,
                    avgSpeed(speeds));
        } else {
            result = getString(R.string.mx_speed_with_format, state, count, redownload ? 0f : speed);
        }
        // The text is set only if the inflated row's root is a TextView.
        if (view != null && view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(result);
        }
    }

    /**
     * Sums all five slots and divides by LIMIT, so rounds that recorded 0 still count; for
     * example, 500, 0, 400, 600 and 500 give 2000 / 5 = 400 KB/s.
     */
    private float avgSpeed(float[] speeds) {
        float total = 0f;
        for (float speed : speeds) {
            total += speed;
        }
        return total / LIMIT;
    }

    /**
     * Shows a dismissible notice asking the user to wait for the running test to end.
     */
    private void makeDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(getString(R.string.mx_wait_for_testing));
        builder.setPositiveButton(R.string.mx_dialog_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
