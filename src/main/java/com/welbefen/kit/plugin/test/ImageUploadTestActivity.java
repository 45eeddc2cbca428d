/*
 * Test screen that uploads every entry in the image_upload_test folder under the download root as
 * an image message. Each file becomes a ConversationMessage submitted to a cached thread pool.
 * There, a worker starts the upload and waits on that message's monitor until the listener reports
 * completion or failure. Completion lines go through the static OutputPrint, which posts them to
 * the main thread to append to the log view and scroll it. onCreate must run first, since it
 * creates both the executor and the printer that upload relies on.
 */
package com.welbefen.kit.plugin.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AttachmentItem;
import unnamed.CacheManager;
import unnamed.FileUploader;

public class ImageUploadTestActivity extends Activity {

    private TextView log_layout;
    private EditText segmentLength;
    private Button segmentLengthChange;
    private Button upload;
    private Button clear_log;
    private ScrollView scroll_view;
    private LinearLayout parent_layout;

    /**
     * Returns null until onCreate has set the printer. It exposes that printer so other classes
     * can write into this screen's log.
     */
    public static OutputPrint getOutputPrint() {
        return print;
    }

    private final Object mLock = new Object();

    /**
     * Blocks the calling thread on the object's monitor until another thread calls notifyAll on
     * the same object. An interrupt is logged and ends the wait.
     */
    private void lockThread(Object object) {
        synchronized (object) {
            try {
                object.wait();
            } catch (InterruptedException e) {
                MXLog.e("mx_app_warning", e);
            }
        }

    }

    private void unlockThread(Object object) {
        synchronized (object) {
            object.notifyAll();
        }
    }

    /**
     * Both fields are static, so upload and every click share one pool, and each onCreate replaces
     * it with a new cached pool.
     */
    private static ExecutorService mSenderExecutor;
    private static OutputPrint print;

    private void upload(final String filePath, final String name) {
        UserAccount ua = CacheManager.getInstance().getUserAccount();
        // Without a logged-in identity, the file is skipped silently.
        if (ua == null || ua.getCurrentIdentity() == null)
            return;
        final ConversationMessage cm = new ConversationMessage();
        cm.setMessage_type("image");
        cm.setConversation_id(0);
        List<UploadFile> uploadFiles = new ArrayList<>();
        File file = new File(filePath);
        UploadFile uploadFile = new UploadFile(file.getName(), file);
        // A non-empty name overrides the file name taken from the path.
        if (name != null && !"".equals(name)) {
            uploadFile.setFileName(name);
        }
        uploadFiles.add(uploadFile);
        cm.setUploadFiles(uploadFiles);
        cm.convertUploadFilesJson();
        cm.setCurrent_user_id(ua.getCurrentIdentity().getId());
        cm.setSender_id(ua.getCurrentIdentity().getId());
        cm.setCreated_at(String.valueOf(System.currentTimeMillis()));
        cm.setMessageSendState(1);
        cm.setMessage_id(cm.hashCode());
        cm.setThumbnail_url("file://" + filePath);
        cm.setOpen_preview_url("file://" + filePath);
        cm.setOriginal_image(false);
        // A cached pool gives a thread to each blocked task, so files upload concurrently while
        // each worker waits only for its own message.
        mSenderExecutor.submit(new Runnable() {

            @Override
            public void run() {
                final FileUploader.UploadListener listener = new FileUploader.UploadListener() {

                    @Override
                    public void onProgress(AttachmentItem item) {
                        String uploadFileName = item.getUploadFile().getFileName();
                        int progress = item.getProgress();
                        String sessionId = item.getSessionId();
                        // Progress goes only to the system log, not to the on-screen log.
                        MXLog.e("apptunnel", "=======" + uploadFileName + "======sessionId=======" + sessionId + "======progress=====" + progress + "======");
                    }

                    @Override
                    public void onFail(AttachmentItem item, MXError error) {
                        // Releases the worker without printing anything, so a failed file leaves
                        // no line in the on-screen log.
                        unlockThread(cm);
                    }

                    @Override
                    public void onSingleComplete(AttachmentItem item, String url) {

                    }

                    @Override
                    public void onReupload(AttachmentItem item) {

                    }

                    @Override
                    public void onComplete(AttachmentItem item) {
                        unlockThread(cm);
                        String uploadFileName = item.getUploadFile().getFileName();
                        MXLog.e("apptunnel", "=============" + uploadFileName + "======complete=====");
                        // The printer posts to the main looper, so it can be called from any
                        // thread.
                        print.print("===time==" + DateUtils.formatIsoDateTime(System.currentTimeMillis()) + "=============" + uploadFileName + "======complete=====");
                    }
                };
                ConversationService conversationService = new ConversationService();
                conversationService.uploadMessageFile(ImageUploadTestActivity.this, cm, listener);
                // Blocks this worker until the upload completes or fails
                lockThread(cm);
            }
        });

    }

    public interface OutputPrint {
        void print(String log);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_upload_image);
        segmentLength = (EditText) findViewById(R.id.segmentLength);
        segmentLengthChange = (Button) findViewById(R.id.change_segmentLength);
        upload = (Button) findViewById(R.id.upload_btn);
        log_layout = (TextView) findViewById(R.id.log_layout);
        clear_log = (Button) findViewById(R.id.clear_log);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        parent_layout = (LinearLayout) findViewById(R.id.parent_layout);
        synchronized (mLock) {
            mSenderExecutor = Executors.newCachedThreadPool();
        }
        segmentLengthChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String length = segmentLength.getText().toString().trim();
                if (TextUtils.isEmpty(length)) {
                    return;
                }
                // parseInt throws NumberFormatException on non-numeric text. Zero or negative
                // values return before the toast, and the value is not stored anywhere in this
                // class.
                int segment = Integer.parseInt(length);
                if (segment <= 0)
                    return;
                KitCommonUtils.showToast(ImageUploadTestActivity.this, "图片上传分片大小设置而成功", Toast.LENGTH_SHORT);
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log_layout.setText("执行日志：");
                String imageRoot = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
                // imageRoot is concatenated directly, so it must end with a path separator for the
                // folder to resolve inside it.
                File file = new File(imageRoot + "image_upload_test");
                if (!file.exists()) {
                    KitCommonUtils.showToast(ImageUploadTestActivity.this, file.getAbsolutePath() + "   目标文件夹不存在", Toast.LENGTH_SHORT);
                    return;
                }
                String[] fileNames = file.list();
                // Each entry, including any subfolder, is passed to upload, which queues it and
                // returns at once.
                for (int i = 0; i < fileNames.length; i++) {
                    String name = fileNames[i];
                    File item = new File(file + File.separator + name);
                    String fileName = item.getName();
                    upload(item.getAbsolutePath(), fileName);
                }
            }
        });
        clear_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log_layout.setText("执行日志：");
            }
        });
        print = new OutputPrint() {
            @Override
            public void print(final String log) {
                // Posting to the main looper lets workers call print while the TextView is only
                // touched on the UI thread.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Log lines containing [WARN] also raise a toast before they are appended.
                        if (log.contains("[WARN]")) {
                            KitCommonUtils.showToast(ImageUploadTestActivity.this, "出现超时", Toast.LENGTH_SHORT);
                        }
                        String sourceLog = log_layout.getText().toString();
                        sourceLog += "\r\n" + log;
                        log_layout.setText(sourceLog);
                        // Scrolls by the container height so the newest line at the bottom stays
                        // visible.
                        scroll_view.scrollTo(0, parent_layout.getHeight());
                    }
                });

            }
        };
    }
}
