/*
 * Shares a web link, received in the intent under "MXKIT_WEB_SHARE_GRAPH", to a circle group with
 * a comment of at most maxWords characters. onCreate reads the link and the calling app's name,
 * then draws a thumbnail and title preview in the plugin view built by initView. publishMessage
 * sends the link through serviceHelper. On success it notifies a registered web page share
 * listener, or else reports ocu forwards itself; it also broadcasts a home refresh and clears the
 * draft. The screen then closes or, when isConfirmAfterShare is true, asks whether to return to
 * the calling app or stay.
 */
package com.welbefen.kit.internal.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;

import unnamed.AccountHolder;

public class NewMessageShareGraphActivity extends NewMessageTextActivity {

    private ShareLink shareLink = null;
    private View pluginView = null;
    /**
     * Label of the app that started the share, shown on the return button; replaced by "" when the
     * intent carries none.
     */
    private String appName = null;

    /**
     * Reports the forwarding of a link whose source type is "ocu",
     * passing the link's extra value as the forward id.
     */
    private void reportOcuShare(Context ctx, ShareLink shareLink) {
        if (shareLink == null) {
            return;
        }
        // TextUtils.equals accepts a null source type and treats it as not "ocu".
        if (!TextUtils.equals("ocu", shareLink.getSource_type())) {
            return;
        }
        // For "ocu" links the extra field holds the id sent as the forward id. Both callbacks are
        // empty, so the report's outcome is ignored.
        String forward_id = shareLink.getExtra();

        UserService userService = new UserService();
        userService.reportOcuArticleForward(forward_id, new ServiceCallback(ctx) {
            @Override
            public void success(Object object) {
            }

            @Override
            public void failure(MXError error) {
            }
        });

    }

    private void bindLinkPreview() {
        if (shareLink == null) {
            return;
        }
        ImageView avatar = (ImageView) pluginView.findViewById(R.id.avatar);
        SpannableTextView title = (SpannableTextView) pluginView.findViewById(R.id.title);
        // The link color matches the plain text color, and the movement method is removed below,
        // so the title shows without clickable links.
        title.setLinkColor(title.getCurrentTextColor());
        // An empty or missing thumbnail uses the default link background. A value starting with
        // "http" is loaded as is, and anything else is treated as a server path: for example,
        // "/img/a.png" becomes the configured server host followed by "/img/a.png".
        if (shareLink.getThumbnail() == null || "".equals(shareLink.getThumbnail()))
            avatar.setBackgroundResource(R.drawable.mx_bg_link_avatar);
        else {
            if (shareLink.getThumbnail().startsWith("http"))
                KitCommonUtils.displayAvatar(shareLink.getThumbnail(), avatar);
            else
                KitCommonUtils.displayAvatar(MXKit.getInstance().getKitConfiguration().getServerHost() + shareLink.getThumbnail(), avatar);
        }
        title.setRichText(shareLink.getTitle());
        title.setPlainText(shareLink.getTitle());
        title.setMovementMethod(null);
    }

    @Override
    protected void publishMessage(ArrayList<String> attachments) {
        final String text = messageEditText.getText().toString().trim();
        int groupID = -1;

        // -1 means no receiver group. A picked group object wins when needSendContact is set;
        // otherwise the remembered selectedGroupId is used.
        if (needSendContact && this.selectedGroup != null)
            groupID = this.selectedGroup.getId();
        else
            groupID = this.selectedGroupId;

        if (groupID == -1) {
            String notification_message = getResources().getString(R.string.mx_toast_receiver_select);
            KitCommonUtils.showToast(NewMessageShareGraphActivity.this, notification_message, Toast.LENGTH_SHORT);
            return;
        }

        ServiceCallback serviceCallback = new ServiceCallback(
                NewMessageShareGraphActivity.this,
                true,
                getResources().getString(
                        R.string.mx_warning_dialog_title),
                getResources().getString(
                        R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object messagePOs) {
                if (messagePOs != null) {
                    MXJsonCallBack shareJSListener = MXUIEngine.getInstance().getWebManager().getShareJSListener();
                    if (shareJSListener != null) {
                        shareJSListener.onResult("share to circle succeed!");
                    }
                    String share_success_message = getResources().getString(R.string.mx_toast_share_share_success);
                    KitCommonUtils.showToast(NewMessageShareGraphActivity.this, share_success_message, Toast.LENGTH_SHORT);
                    saveSelectedGroup();
                    // A web page's listener reports the forward itself when told of the success.
                    if (shareJSListener == null) {
                        reportOcuShare(NewMessageShareGraphActivity.this, shareLink);
                    }
                    // Tells receivers of this action to reload after a successful share.
                    Intent receiver = new Intent("com.welbefen.refreshhome");
                    sendBroadcast(receiver);
                    // Disabling the draft before the screen closes stops the following onPause
                    // from saving the text that was just sent.
                    shouldSaveDraft = false;//不保存草稿
                    if (currentIdentityId != -1) {
                        MXPreferenceEngine.getInstance(mContext).clearCircleShareDraft(currentIdentityId);
                    }
                }

                // Runs whether or not a result came back, so a null result still closes the screen
                // or shows the dialog.
                if (isConfirmAfterShare()) {//app2app
                    showShareSuccessDialog();
                } else {
                    finish();
                }

            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        };

        // No original message id is passed; the link object itself is the shared content.
        serviceHelper.sendShareMessage(groupID, null, shareLink, text, attachments, selectedTopics, "share", serviceCallback);
    }

    /**
     * Uploaded attachment ids go straight to publishing, with no call to the superclass's
     * handling.
     */
    @Override
    public void appendUploadedIds(ArrayList<String> attachments) {
        publishMessage(attachments);
    }

    private void showShareSuccessDialog() {

        MXDialog.Builder builder = new MXDialog.Builder(NewMessageShareGraphActivity.this);
        builder.setMessage(getString(R.string.mx_share_message_success));
        if (appName == null) {
            appName = "";
        }
        // The return button names the calling app and only finishes this screen.
        builder.setPositiveButton(getString(R.string.mx_share_message_success_app2app_return, appName),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(
                getString(R.string.mx_share_message_success_stay, getString(R.string.mx_app_name)),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Staying opens the kit's main screen, sends the same home refresh
                        // broadcast, then closes the share screen.
                        MXKit.getInstance().switchToMainScreen(NewMessageShareGraphActivity.this);
                        Intent intent = new Intent("com.welbefen.refreshhome");
                        sendBroadcast(intent);
                        finish();
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        // Not cancelable, so the dialog can only be closed by one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void initView() {
        RelativeLayout pluginLayout = (RelativeLayout) rootView.findViewById(R.id.plugin);
        pluginView = LayoutInflater.from(this).inflate(R.layout.mx_new_message_sub_share_graph, null);
        pluginLayout.addView(pluginView);
        messageEditText = (ConversationEditText) pluginView.findViewById(R.id.text);
        messageEditText.setHint(R.string.mx_share_message_hint);
        leftTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setText(R.string.mx_share);

        countTips = (TextView) pluginView.findViewById(R.id.count_tips);
        // Unlike the message share screen, the restored draft replaces any existing text and is
        // removed from preferences at once, so it survives only if onPause saves it again.
        if (currentIdentityId != -1) {
            String cacheText = MXPreferenceEngine.getInstance(this).getCircleShareDraft(currentIdentityId);
            if (cacheText != null && !"".equals(cacheText)) {
                Editable ss = messageEditText.getEditableText();
                ss.clear();
                ss.append(AccountHolder.formatText(this, cacheText, messageEditText.getTextSize()));
                MXPreferenceEngine.getInstance(this).clearCircleShareDraft(currentIdentityId);
            }
        }
        // The counter shows the current length over the limit; for example, a 12-character draft
        // with maxWords of 140 reads "12/140".
        String s = String.valueOf(messageEditText.getText());
        if (s.length() == 0) {
            countTips.setText("0/" + maxWords);
        } else {
            countTips.setText(s.length() + "/" + maxWords);
        }
        // The length filter limits further typing to maxWords characters, and attachments are
        // hidden for link shares.
        messageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWords)});
        attachmentLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindLinkPreview needs the pluginView from initView, which must already have run within
        // super.onCreate; it returns early when no link came in.
        shareLink = (ShareLink) getIntent().getSerializableExtra("MXKIT_WEB_SHARE_GRAPH");
        appName = getIntent().getStringExtra("com.welbefen.intent.share.APP_NAME");
        bindLinkPreview();
    }

    @Override
    protected void onPause() {
        String text = messageEditText.getText().toString().trim();
        // Writes the draft at most once while shouldSaveDraft is true, then clears the flag so
        // later pauses save nothing.
        if (currentIdentityId != -1 && shouldSaveDraft) {
            MXPreferenceEngine.getInstance(this).saveCircleShareDraft(text, currentIdentityId);
            shouldSaveDraft = false;//保存过了。不再保存
        }
        super.onPause();
    }
}
