/*
 * Lets the user reshare an existing circle message, passed in the launching intent under
 * "message", to a chosen group with an optional comment. onCreate reads that message and fills a
 * preview header inside the plugin view that initView inflated. publishMessage resolves the target
 * group and sends the share through serviceHelper, and its callback hands the created messages
 * back to the caller. The comment is kept as a per-identity draft: initView restores it, onPause
 * saves it once, and a successful share clears it and stops further saving.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.ArrayList;

import unnamed.AccountHolder;
import unnamed.PersonCacheManager;

public class NewMessageShareActivity extends NewMessageTextActivity {

    private MessagePO messagePO = null;
    private View pluginView = null;

    @Override
    protected void publishMessage(ArrayList<String> attachmentIds) {
        String text = messageEditText.getText().toString().trim();
        // -1 marks "no group chosen". When needSendContact is set and a group object was picked,
        // that group's id wins; otherwise the remembered selectedGroupId is used, which may still
        // be -1.
        int groupID = -1;

        if (needSendContact && this.selectedGroup != null)
            groupID = this.selectedGroup.getId();
        else
            groupID = this.selectedGroupId;

        if (groupID == -1) {
            String notification_message = getResources().getString(R.string.mx_toast_receiver_select);
            KitCommonUtils.showToast(NewMessageShareActivity.this, notification_message, Toast.LENGTH_SHORT);
            return;
        }

        ServiceCallback serviceCallback = new ServiceCallback(
                NewMessageShareActivity.this,
                true,
                getResources().getString(
                        R.string.mx_warning_dialog_title),
                getResources().getString(
                        R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object messagePOs) {
                // A null result skips the result intent and the draft clearing but still reaches
                // finish below, so the caller gets no RESULT_OK data.
                if (messagePOs != null) {
                    String share_success_message = getResources().getString(R.string.mx_toast_share_share_success);
                    KitCommonUtils.showToast(NewMessageShareActivity.this, share_success_message, Toast.LENGTH_SHORT);
                    saveSelectedGroup();
                    Intent data = new Intent();
                    data.putExtra("share", (ArrayList) messagePOs);
                    // The caller receives the created messages under "share" and the original
                    // thread id, as a string, under "messageID".
                    data.putExtra("messageID", String.valueOf(messagePO.getThreadVO().getId()));
                    setResult(RESULT_OK, data);
                    // Turning draft saving off before finish matters because the following onPause
                    // would otherwise store the text that was just sent.
                    shouldSaveDraft = false;//不保存草稿
                    if (currentIdentityId != -1) {
                        MXPreferenceEngine.getInstance(mContext).clearCircleShareDraft(currentIdentityId);
                    }
                }
                finish();
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        };

        // The original item id is passed as the shared message reference and no link object is
        // given, unlike the link share screen.
        serviceHelper.sendShareMessage(groupID, String.valueOf(messagePO.getMessageItemPO().getId()), null, text, attachmentIds, selectedTopics, "share", serviceCallback);
    }


    @Override
    protected void initView() {
        RelativeLayout pluginLayout = (RelativeLayout) rootView.findViewById(R.id.plugin);
        pluginView = LayoutInflater.from(this).inflate(R.layout.mx_new_message_sub_share, null);
        pluginLayout.addView(pluginView);
        messageEditText = (ConversationEditText) pluginView.findViewById(R.id.text);
        leftTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setText(R.string.mx_share);

        // A saved draft is appended, formatted through AccountHolder.formatText at the edit box's
        // text size; it stays in preferences until a share succeeds.
        if (currentIdentityId != -1) {
            String cacheText = MXPreferenceEngine.getInstance(this).getCircleShareDraft(currentIdentityId);
            if (cacheText != null && !"".equals(cacheText)) {
                messageEditText.getEditableText().append(AccountHolder.formatText(this, cacheText, messageEditText.getTextSize()));
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messagePO = (MessagePO) getIntent().getSerializableExtra("message");
        // bindMessageHeader reads pluginView and messagePO, so initView must already have run
        // inside super.onCreate and the message must be read first.
        bindMessageHeader();
    }

    private void bindMessageHeader() {
        ImageView avatar = (ImageView) pluginView.findViewById(R.id.avatar);
        TextView name = (TextView) pluginView.findViewById(R.id.name);
        TextView group_name = (TextView) pluginView.findViewById(R.id.group_name);
        TextView content = (TextView) pluginView.findViewById(R.id.content);

        // Name and avatar come from the person cache by sender id and stay unset when the cache
        // has no entry.
        CachePerson cachePerson = PersonCacheManager.getInstance().getCachePerson(NewMessageShareActivity.this, messagePO.getMessageItemPO().getSender_id());
        if (cachePerson != null) {
            name.setText(cachePerson.getName());
            KitCommonUtils.displayAvatar(cachePerson.getAvatar_url(), avatar);
        }

        group_name.setText(messagePO.getGroupPO().getName());

        // With no body, rich stays "" and the content view shows empty HTML; only a body whose
        // rich text is null leaves the content view untouched.
        String rich = "";
        WBTextBodyPO bodyPO = messagePO.getMessageItemPO().getBody();
        if (bodyPO != null) rich = bodyPO.getRich();
        if (rich != null) {
            content.setText(Html.fromHtml(rich));
        }

    }

    @Override
    protected void onPause() {
        String text = messageEditText.getText().toString().trim();
        // Saves the trimmed text at most once per screen while shouldSaveDraft is true, then
        // clears the flag so later pauses write nothing.
        if (currentIdentityId != -1 && shouldSaveDraft) {
            MXPreferenceEngine.getInstance(this).saveCircleShareDraft(text, currentIdentityId);
            shouldSaveDraft = false;//保存过了。不再保存
        }
        super.onPause();
    }
}
