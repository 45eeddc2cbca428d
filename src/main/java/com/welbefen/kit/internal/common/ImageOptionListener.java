package com.welbefen.kit.internal.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.qr.QRIdentifyResultActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.io.File;

import unnamed.ChatDatabase;

/**
 * Holds everything one menu needs: the activity, the labels exactly as shown, the pressed image
 * and the decoded QR text, which may be null.
 */
class ImageOptionListener implements DialogInterface.OnClickListener {
    final ImageDetailsActivity activity;
    final CharSequence[] sequences;
    final ImageUrl imageUrl;
    final String qrText;

    ImageOptionListener(ImageDetailsActivity activity, CharSequence[] sequences, ImageUrl imageUrl,
                        String qrText) {
        this.activity = activity;
        this.sequences = sequences;
        this.imageUrl = imageUrl;
        this.qrText = qrText;
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "StringBufferReplaceableByString"})
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the same array the dialog displays, so the label text identifies the
        // action regardless of item order.
        String selected = sequences[which].toString();
        if (TextUtils.equals(selected, activity.getString(R.string.mx_conversation_image_select_forward))) {
            // cm is non-null whenever the forward item was offered, because showLongPressDialog
            // adds it only when a message exists.
            activity.forwardSingleMessage(activity.cm);
        } else if (TextUtils.equals(selected, activity.getString(R.string.mx_collection))) {
            CollectionService collectionService = new CollectionService();
            // Collects by message id; the callback shows a progress dialog with the warning title
            // and in-progress message, then a toast on success.
            collectionService.addMessageToCollection(imageUrl.getMessage_id(), new FavoriteCallback(this, activity, true, activity.getResources().getString(R.string.mx_warning_dialog_title), activity.getResources().getString(R.string.mx_warning_dialog_in_progress)));
        } else if (TextUtils.equals(selected, activity.getString(R.string.mx_save_album))) {
            ThreadPoolManager.getGlobalSingleThreadPool().execute(new SaveAlbumTask(this));
        } else if (TextUtils.equals(selected, activity.getString(R.string.mx_storage_save))) {
            // Starts at 1000 with no message or conversation. A found conversation gives 1002 if
            // multi-user and 1001 otherwise.
            int workspaceType = 1000;
            if (activity.cm != null) {
                Conversation conversation = ChatDatabase.getInstance(activity).getConversation(activity.cm.getConversation_id(), activity.cm.getCurrent_user_id());
                if (conversation != null) {
                    workspaceType = conversation.isMultiUser() ? 1002 : 1001;
                }
            }
            UrlAppLaunchHelper.getInstance().launchCloudDriveApp(activity, activity.mFileId, workspaceType);
        } else if (TextUtils.equals(selected, activity.getString(R.string.mx_identify_qrcode))) {
            // Only reached when a QR entry was shown, which requires non-empty qrText.
            boolean isUrl = URLUtil.isValidUrl(qrText);
            if (isUrl) {
                // URLs under the configured server host open through an ACTION_VIEW intent tagged
                // with this package as the application id. Other URLs open in the kit's web
                // activity. Both paths close the viewer.
                if (qrText.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
                    Uri uri = Uri.parse(qrText);
                    Intent data = new Intent(Intent.ACTION_VIEW, uri);
                    data.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
                    activity.startActivity(data);
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, MXWebActivity.class);
                    intent.putExtra("MXKIT_WEB_LAUNCH_URL", qrText);
                    activity.startActivity(intent);
                    activity.finish();
                }
            } else {
                // Both scheme branches close the viewer only when the helper reports a successful
                // launch; otherwise the viewer stays open.
                if (qrText.startsWith("native://")) {
                    NativeOperation nativeOperation = new NativeOperation();
                    nativeOperation.construct(qrText);
                    nativeOperation.setScenarioId(1202);
                    if (UrlAppLaunchHelper.getInstance().launchAnyUrl(activity, nativeOperation, qrText, null, false)) {
                        activity.finish();
                    }
                } else if (qrText.startsWith("launchApp://")) {
                    NativeOperation nativeOperation = new NativeOperation();
                    nativeOperation.construct(qrText);
                    if (UrlAppLaunchHelper.getInstance().launch(activity, nativeOperation, null)) {
                        activity.finish();
                    }
                } else {
                    String url = qrText;
                    // isUrl is always false on this branch, so the check always runs. For example,
                    // "/path" becomes the server host followed by "/path" and is validated again.
                    if (!isUrl) {
                        // relative paths are resolved against the server host
                        if (qrText.startsWith(File.separator)) {
                            url = MXKit.getInstance().getKitConfiguration().getServerHost() + qrText;
                        }
                        isUrl = URLUtil.isValidUrl(url);
                    }
                    if (isUrl) {
                        Intent intent = new Intent(activity, MXWebActivity.class);
                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // Unrecognised text opens a result screen carrying the raw text, and the
                        // viewer stays open behind it.
                        Intent intent = new Intent(activity, QRIdentifyResultActivity.class);
                        intent.putExtra("qr_identify_result", true);
                        intent.putExtra("result", qrText);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }
}
