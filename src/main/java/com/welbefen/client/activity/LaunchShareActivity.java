/*
 * Takes content that other apps share or open with this app (text, images, files, office documents
 * and app link shares) and hands it to chat sharing. onCreate first requires a network connection.
 * On Android 11 and later it also requires a persisted grant on the primary storage Android/data
 * tree; if that is missing it shows a dialog that opens the document-tree picker, and
 * onActivityResult persists the grant before continuing. dispatchShareIntent picks a handler from
 * the intent's action and MIME type. Each handler stores its payload in the App2AppDataStore
 * singleton, calls shareByType with an integer code and finishes. shareByType reads the payload
 * back and casts it by that code, so the stored type must match the code.
 */
package com.welbefen.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welbefen.client.LoginActivity;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.App2AppDataStore;
import com.welbefen.kit.internal.common.util.FileUtil;
import unnamed.AppUtils;
import unnamed.ShareUriTask;

/**
 * 处理第三方分享过来的数据
 */
public class LaunchShareActivity extends RootActivity {

    /**
     * Kept in fields because dispatchShareIntent can run later from onActivityResult, after the
     * picker returns, rather than straight from onCreate.
     */
    private String action;
    private String mimeType;
    private Intent intent;

    /**
     * Returns true only when a persisted grant's URI string exactly equals the Android/data tree
     * URI. An empty list, or a grant on any other tree or subtree, gives false.
     */
    public boolean hasDataTreePermission(Context ctx) {
        List<UriPermission> list = ctx.getContentResolver().getPersistedUriPermissions();
        boolean hasTree = false;
        for (UriPermission p : list) {
            Uri u = p.getUri();
            if (u.toString().equals("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata")) {
                hasTree = true;
                break;
            }
        }
        return hasTree;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any RESULT_OK result is treated as the picker's
        // answer. Persisting read and write access lets the grant survive restarts, so
        // hasDataTreePermission passes on later launches. On any other result this method does
        // nothing and does not finish the activity.
        if (resultCode == Activity.RESULT_OK) {
            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
            ShareUriTask.fromUri(this, data.getData()).execute();
            dispatchShareIntent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The network check runs before the intent is read, so without a connection nothing is
            // dispatched.
            if (!AppUtils.isNetworkConnected(this)) {
                AppUtils.showToastMessage(this, this.getString(R.string.error_no_network), 0);
                finish();
                return;
            }
            Intent intent = getIntent();
            this.intent = intent;
            action = intent.getAction();
            mimeType = intent.getType();
            // On Android 11 and later without the grant, dispatching waits for the dialog and
            // picker. Older releases, or an existing grant, dispatch at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!hasDataTreePermission(LaunchShareActivity.this)) {
                    MXDialog.Builder builder = new MXDialog.Builder(this);
                    builder.setTitle(getString(R.string.mx_launch_share_request_permission_title));
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View greetingDialog = inflater.inflate(R.layout.share_request_sys_permission, null);
                    TextView tips = (TextView) greetingDialog.findViewById(R.id.tv_launch_share_permission_tips);
                    String originStr = getString(R.string.mx_launch_share_request_permission);
                    SpannableString spannableString = new SpannableString(originStr);
                    // Colours characters 28 to 33 of the string resource; the end offset is
                    // exclusive. The offsets are fixed, so changing the resource text moves the
                    // highlight. A string shorter than 34 characters throws, and the outer catch
                    // then only prints the error, so the dialog is never shown.
                    spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.launch_share_permission_tips)),
                            28, 34, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tips.setText(spannableString);

                    builder.setView(greetingDialog);
                    builder.setPositiveButton(getString(R.string.go_to_permission), (dialog, which) -> {
                        try {
                            // The initial URI opens the picker at the Android/data folder. The
                            // persistable flag is what lets onActivityResult persist the returned
                            // grant.
                            Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AAndroid%2Fdata");
                            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            startActivityForResult(i, 6666);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The dialog is dismissed whether or not the picker could be started.
                        dialog.dismiss();
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        // Cancelling ends the activity without sharing anything.
                        finish();

                        dialog.dismiss();
                    });

                    builder.create().show();
                } else {
                    dispatchShareIntent();
                }
            } else {
                dispatchShareIntent();
            }
        } catch (Exception e) {
            // Any failure in onCreate is only printed; the activity is not finished here.
            e.printStackTrace();
        }
    }

    private void dispatchShareIntent() {
        if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
            if (mimeType.startsWith("text/")) {
                // Handle text being sent
                handleSharedText(intent);
            } else if (mimeType.startsWith("image/")) {
                // Handle single image being sent
                handleImageStream(intent);
            } else if ("application/mx-share".equals(mimeType)) {
                // Handle app share being sent
                handleAppShare(intent);
            } else {
                // Every other single-item MIME type is treated as a file stream.
                handleUriStream(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null) {
            // Handle multiple items being sent
            if (mimeType.startsWith("image/")) {
                handleMultipleImages(intent);
            } else {
                handleMultipleStreams(intent);
            }
        } else if (("com.welbefen.intent.action.SHARE".equals(action) || "com.welbefen.intent.action.share.CHAT".equals(action)) && mimeType != null) {
            // Handle app share being sent
            if ("application/mx-share".equals(mimeType)) {
                handleAppShare(intent);
            }
        } else if (Intent.ACTION_VIEW.equals(action) && mimeType != null) {
            // Handle document view being opened
            if ("application/msword".equals(mimeType) || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType) || "text/plain".equals(mimeType) || "application/vnd.ms-powerpoint".equals(mimeType) || "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType) || "application/vnd.ms-excel".equals(mimeType) || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType) || "application/pdf".equals(mimeType)) {
                handleDocumentView(intent);
            }
        }
    }

    /**
     * Starts from the URI's raw path, which is used as is for non-content schemes. For content
     * URIs it tries getPathFromUri and, if that gives no existing file, getPathFromUriCompat. Code
     * 9 makes shareByType send the String path through shareFileToChat.
     */
    private void handleDocumentView(Intent intent) {
        Uri document = intent.getData();
        String path = document == null ? null : document.getPath();
        if (document != null && "content".equals(document.getScheme())) {
            path = FileUtil.getPathFromUri(this, document);
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                path = FileUtil.getPathFromUriCompat(this, document);
            }
        }
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            App2AppDataStore.getInstance().setData(path);
            int type = 9;
            shareByType(type);
        } else {
            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), 0);
        }
        finish();
    }

    private void handleAppShare(Intent intent) {
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        if (user != null) {
            String title = intent.getStringExtra("com.welbefen.intent.action.data.share.TITLE");
            String url = intent.getStringExtra("com.welbefen.intent.action.data.share.URL");
            String description = intent.getStringExtra("com.welbefen.intent.action.data.share.DESCRIPTION");
            String thumbnail = intent.getStringExtra("com.welbefen.intent.action.data.share.THUMBNAIL_URL");
            String appName = intent.getStringExtra("com.welbefen.intent.share.APP_NAME");
            String appId = intent.getStringExtra("com.welbefen.intent.share.APP_ID");
            int conversationId = intent.getIntExtra("com.welbefen.intent.share.CONVERSATION_ID", -1);
            int fileId = intent.getIntExtra("com.welbefen.intent.share.FILE_ID", -1);
            ShareLink shareLink = new ShareLink();
            shareLink.setTitle(title);
            shareLink.setThumbnail(thumbnail);
            shareLink.setUrl(url);
            shareLink.setDesc(description);
            if (!TextUtils.isEmpty(appId)) {
                StringBuilder appUrl = new StringBuilder("launchApp://" + appId);
                if (fileId != -1) {
                    appUrl.append("?file_id=" + fileId);
                }
                shareLink.setAppUrl(appUrl.toString());
            }
            if (conversationId != -1) {
                MXAPI.getInstance(this).shareToChatAuto(this, shareLink, conversationId, new MXJsonCallBack.SimpleJsonCallback());
            } else {
                MXAPI.getInstance(this).shareToChat(this, shareLink, appName, true);
            }
        } else {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("start_type_app2app", true);
            startActivity(i);
        }
        finish();
    }

    private void handleImageStream(Intent intent) {
        // Code 1 stores the Uri itself, and shareByType casts the payload back to Uri.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            App2AppDataStore.getInstance().setData(imageUri);
            int type = 1;
            shareByType(type);
        } else {
            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), 0);
        }
        finish();
    }

    private void handleMultipleStreams(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // 过滤图片，将图片及文件分开
        ArrayList<Uri> files = new ArrayList<>();
        // stays true until a non-image file is found, then the list is shared as files
        boolean sendAsImages = true;
        for (Uri imageUri : imageUris) {
            if (imageUri.toString().startsWith("content://")) {
                Uri uri = Uri.parse(imageUri.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String path = FileUtil.getPathFromUri(this, uri);
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        path = FileUtil.getPathFromUriCompat(this, uri);
                    }
                    if (path != null && new File(path).exists()) {
                        if (FileUtil.isWordFile(path, null)
                                || FileUtil.isExcelFile(path, null)
                                || FileUtil.isPptFile(path, null)
                                || FileUtil.isPdfFile(path, null)
                                || FileUtil.isTxtFile(path, null)
                                || !String.valueOf(getContentResolver().getType(uri)).startsWith("image/")) {
                            sendAsImages = false;
                        }
                        files.add(Uri.parse("file://" + path));
                    }
                } else {
                    String[] filePathColumn = {MediaStore.Images.Media.MIME_TYPE};
                    Cursor cursor = this.managedQuery(uri, filePathColumn, null, null, null);
                    if (cursor.moveToFirst()) {
                        String mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                        if (mime_type.startsWith("image/")) {
                            files.add(imageUri);
                        }
                    }
                }
            } else if (imageUri.toString().startsWith("file://")) {
                try {
                    String url = URLDecoder.decode(imageUri.toString().replaceAll("file://", ""), "UTF-8");
                    // The canonical form resolves ".." and symbolic links before the comparison.
                    // The appended separator stops a sibling folder whose name merely starts with
                    // the data directory's name from matching. Files inside the app's own data
                    // directory are not added.
                    if (new File(url).exists() && !new File(url).getCanonicalPath().startsWith(
                            new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator)) {
                        files.add(imageUri);
						sendAsImages = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // The list can be empty when every item was dropped; then only a toast is shown.
        if (!files.isEmpty()) {
            App2AppDataStore.getInstance().setData(files);
            if (sendAsImages) {
                int type = 2;
                shareByType(type);
            } else {
                int mixed = 12;
                shareByType(mixed);
            }

        } else {
            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), 0);
        }
        finish();
    }

    /**
     * The list is stored exactly as received, with no check of each item, and shared with code 2.
     */
    private void handleMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null && !imageUris.isEmpty()) {
            App2AppDataStore.getInstance().setData(imageUris);
            int type = 2;
            shareByType(type);
        } else {
            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), 0);
        }
        finish();
    }

    /**
     * When there is no EXTRA_TEXT, for example a text/plain share carrying only a stream, handling
     * falls back to handleUriStream, which calls finish itself before the finish call here.
     */
    private void handleSharedText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            App2AppDataStore.getInstance().setData(sharedText);
            int type = 0;
            shareByType(type);
        } else {
            handleUriStream(intent);
        }
        finish();
    }

	private void handleUriStream(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            try {
                if (uri.toString().startsWith("content://")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Takes the last URI segment and decodes it. Then File.getName keeps only
                        // the text after any slash that decoding produced. For example,
                        // ".../document/report%20v2.pdf" becomes "report v2.pdf".
                        String fileName = new File(Uri.decode(uri.toString().substring(uri.toString().lastIndexOf("/") + 1))).getName();
                        boolean validName = !TextUtils.isEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName);
                        // The decoded root and the name are joined with no separator added, so the
                        // configured root is expected to end with one.
                        String target = Uri.decode(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot()) + fileName;

                        InputStream inputStream = null;
                        if (validName) {
                            try {
                                inputStream = getContentResolver().openInputStream(uri);
                                FileUtil.writeStreamToFile(new File(target), inputStream);
                            } catch (Exception e) {
                                // A failed copy is only logged; the existence check below then
                                // decides whether anything is shared.
                                MXLog.e("mx_app_warning", e);
                            } finally {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            }
                        }

                        // The file's existence after the copy decides between sharing and the
                        // unsupported-content toast.
                        if (validName && new File(target).exists()) {
                            App2AppDataStore.getInstance().setData(target);
                            int type = 9;
                            shareByType(type);
                        } else {
                            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), 0);
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String path = FileUtil.getPathFromUri(this, uri);
                        if (null == path || !new File(path).exists()) {
                            path = FileUtil.getPathFromUriCompat(this, uri);
                        }
                        if (path != null && new File(path).exists()) {
                            App2AppDataStore.getInstance().setData(path);
                            int type = 9;
                            shareByType(type);
                        } else {
                            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), 0);
                        }
                    } else {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            // A negative column index, meaning the column is not present, is
                            // treated as no path.
                            String path = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                            if (path != null && new File(path).exists()) {
                                App2AppDataStore.getInstance().setData(path);
                                int type = 9;
                                shareByType(type);
                            } else {
                                AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), 0);
                            }
                        } else {
                            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), 0);
                        }
                    }
                } else if (uri.toString().startsWith("file://")) {
                    String url = java.net.URLDecoder.decode(uri.toString().replaceAll("file://", ""), "UTF-8");
                    if (new File(url).exists() && !new File(url).getCanonicalPath().startsWith(
                            new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator)) {
                        App2AppDataStore.getInstance().setData(url);
                        int type = 9;
                        shareByType(type);
                    } else {
                        AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), 0);
                    }
                }
            } catch (Exception e) {
                // Failures, including a failed stream close, are only printed; finish below still
                // runs.
                e.printStackTrace();
            }
        } else {
            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), 0);
        }
        finish();
    }

    /**
     * The code selects the payload's cast and the chat API: 0 is a String of text, 1 is an image
     * Uri, 9 is a String file path, 2 is a List of images and 12 is a List of files. An unknown
     * code shares nothing. With no signed-in user, login opens with the code so the stored payload
     * can be shared after sign-in. When a password entry is required, it also receives the code.
     */
    private void shareByType(int type) {
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        if (user != null) {
            boolean shouldUnlock = MXKit.getInstance().needShowPwdEntry(this, user.getLoginName());
            if (shouldUnlock) {
                // The unlock screen is skipped only when the background detector is set up and has
                // not timed out. In every other case showPasswordEntry is shown with the type.
                boolean isTimesOut = BackgroundDetector.getInstance().isOverTimes();
                //如果没有超时 则继续检测可以否 自动解锁
                if (!isTimesOut && BackgroundDetector.getInstance().isInitDetector()) {
                    switch (type) {
                        case 0:
                            MXAPI.getInstance(this).shareTextToChat(this, (String) App2AppDataStore.getInstance().getData());
                            break;
                        case 1:
                            MXAPI.getInstance(this).shareImageToChat(this, (Uri) App2AppDataStore.getInstance().getData());
                            break;
                        case 9:
                            MXAPI.getInstance(this).shareFileToChat(this, (String) App2AppDataStore.getInstance().getData());
                            break;
                        case 2:
                            MXAPI.getInstance(this).shareImagesToChat(this, (List) App2AppDataStore.getInstance().getData());
                            break;
                        case 12:
                            MXAPI.getInstance(this).shareFilesToChat(this, (List) App2AppDataStore.getInstance().getData());
                            break;
                    }
                } else {
                    MXKit.getInstance().showPasswordEntry(this, user.getLoginName(), -1, type);
                }
            } else {
                // With no lock required, the payload is shared at once, using the same code
                // mapping as the unlocked branch above.
                switch (type) {
                    case 0:
                        MXAPI.getInstance(this).shareTextToChat(this, (String) App2AppDataStore.getInstance().getData());
                        break;
                    case 1:
                        MXAPI.getInstance(this).shareImageToChat(this, (Uri) App2AppDataStore.getInstance().getData());
                        break;
                    case 9:
                        MXAPI.getInstance(this).shareFileToChat(this, (String) App2AppDataStore.getInstance().getData());
                        break;
                    case 2:
                        MXAPI.getInstance(this).shareImagesToChat(this, (List) App2AppDataStore.getInstance().getData());
                        break;
                    case 12:
                        MXAPI.getInstance(this).shareFilesToChat(this, (List) App2AppDataStore.getInstance().getData());
                }
            }
        } else {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("start_type_app2app", true);
            i.putExtra("app2app_data_type", type);
            startActivity(i);
        }
    }

}
