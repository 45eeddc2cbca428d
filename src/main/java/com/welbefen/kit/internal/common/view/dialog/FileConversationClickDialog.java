/*
 * Offers actions for a file message in a chat in a bottom menu, laid out like the collection
 * variant: tag picks the preview and download rows, isShowSaveToCloud equal to 5 adds a
 * save-to-cloud row, and the download label switches to look for files already on the device.
 * Unlike that variant, opening the file or finishing its download marks the message read, through
 * ChatController for multi-user chats or MessageReadMarker otherwise. setMultiUser and
 * setOCUConversation feed that choice and must be called before a row is tapped; both default to
 * false.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.DownloadHelper;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.io.File;
import java.util.List;

import unnamed.ChatDatabase;

public class FileConversationClickDialog extends ContentVerticalBaseBottomDialog {

    /**
     * The message every row acts on; onCreate reads its download URL and name, so it must be
     * non-null by then.
     */
    private ConversationMessage mCm;
    private Context mContext;
    private PermissionRequest mPermissionRequest;
    private int isShowSaveToCloud;
    private int tag;
    private boolean isMultiUser = false;
    /**
     * Defaults to false until setOCUConversation is called.
     */
    private boolean isOCUConversation;

    public FileConversationClickDialog(Context context, ConversationMessage cm, int maxSize, int isShowSaveToCloud, int tag) {
        super(context);
        mContext = context;
        // Requires an Activity context; anything else throws ClassCastException.
        mPermissionRequest = new PermissionRequest((Activity) mContext);
        mCm = cm;
        this.isShowSaveToCloud = isShowSaveToCloud;
        this.tag = tag;
    }

    private void addPreviewTextView() {
        addTextView(R.string.mx_ask_file_remote_view, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionRequest.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        String url = mCm.getOwa_url();
                        // Relative paths get the server host prefixed; http and https URLs, and
                        // null or empty ones, are used unchanged.
                        if (!TextUtils.isEmpty(mCm.getOwa_url()) && !mCm.getOwa_url().startsWith("http")) {
                            url = MXKit.getInstance().getKitConfiguration().getServerHost() + mCm.getOwa_url();
                        }
                        MXWebActivity.loadUrl(getContext(), url);
                        // Marks the message read as soon as the web view is launched, without
                        // waiting for the page.
                        if (isMultiUser) {
                            ChatController.getInstance().markReadMultiConversationMessage(getContext(), String.valueOf(mCm.getMessage_id()), null);
                        } else {
                            // isMultiUser is false on this branch, so the marker always receives
                            // false for it.
                            MessageReadMarker.getInstance().markRead(mContext, mCm, isMultiUser, mCm.isSecretChat(), isOCUConversation);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(getContext(), PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
                // Dismisses right after starting the request, whatever the user answers.
                dismiss();
            }
        });
    }

    private void addStorageTextView() {
        addTextView(R.string.mx_storage_save, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default code, used when there is no message or its conversation is not found in
                // ChatDatabase.
                int source = 1000;
                if (mCm != null) {
                    Conversation conversation = ChatDatabase.getInstance(getContext()).getConversation(mCm.getConversation_id(), mCm.getCurrent_user_id());
                    if (conversation != null) {
                        boolean isGroup = conversation.isMultiUser();
                        // For example, a found group conversation gives 1002 and a found
                        // single-user one gives 1001.
                        source = isGroup ? 1002 : 1001;
                    }
                }
                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(getContext(), mCm.getFile_id(), source);
                dismiss();
            }
        });
    }

    private boolean isExistLocalFile(String name) {
        // Plain concatenation of download root and name; only existence is checked.
        String pathString = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + name;
        File file = new File(pathString);
        return file.exists();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView dwnlTextView = makeTextView();
        dwnlTextView.setText(R.string.mx_ask_file_download);
        //如果文件已经下载则显示看文件操作
        if ((FileDbService.getInstance(getContext()).existsByDownloadUrl(mCm.getDownload_url()) && isExistLocalFile(mCm.getName())) || mCm.getDownload_url().startsWith("file://")) {
            dwnlTextView.setText(R.string.mx_chat_file_look);
        }
        // tag 1 gives preview then download, 2 preview only, 3 download only, and 4 download with
        // the look label; other values add neither row.
        if (tag == 1) {
            addPreviewTextView();
            addView(dwnlTextView);
        } else if (tag == 2) {
            addPreviewTextView();
        } else if (tag == 3) {
            addView(dwnlTextView);
        } else if (tag == 4) {
            addView(dwnlTextView);
            dwnlTextView.setText(R.string.mx_chat_file_look);
        }

        // The save row follows the tag rows.
        if (isShowSaveToCloud == 5) {
            addStorageTextView();
        }

        dwnlTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        FileOpener fo = new FileOpener(getContext());
                        if (mCm.getDownload_url().startsWith("file://")) {
                            fo.openMessageFile(mCm.getDownload_url().replaceFirst("file://", ""), mCm, getContext());
                            if (isMultiUser) {
                                ChatController.getInstance().markReadMultiConversationMessage(getContext(), String.valueOf(mCm.getMessage_id()), null);
                            } else {
                                MessageReadMarker.getInstance().markRead(getContext(), mCm, isMultiUser, mCm.isSecretChat(), isOCUConversation);
                            }
                            dismiss();
                        } else {
                            //提示下载
                            KitCommonUtils.downloadChatFile(mContext, mCm, true, true, 0, 0, new DownloadHelper.DownloadListener() {
                                @Override
                                public void onProgress(long total, long downlad) {

                                }

                                @Override
                                public void onComplete(File path) {
                                    if (isMultiUser) {
                                        ChatController.getInstance().markReadMultiConversationMessage(getContext(), String.valueOf(mCm.getMessage_id()), null);
                                    } else {
                                        MessageReadMarker.getInstance().markRead(mContext, mCm, isMultiUser, mCm.isSecretChat(), isOCUConversation);
                                    }
                                }

                                @Override
                                public void onDuplicate(FilePO filePO, File path) {

                                }

                                @Override
                                public void onError(String error) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(getContext(), PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });

                dismiss();
            }
        });
    }

    /**
     * Chooses the read-marking route used by preview, local open and completed download.
     */
    public void setMultiUser(boolean multiUser) {
        isMultiUser = multiUser;
    }

    /**
     * Forwarded only to MessageReadMarker, so it has no effect on multi-user chats.
     */
    public void setOCUConversation(boolean OCUConversation) {
        isOCUConversation = OCUConversation;
    }
}
