/*
 * Shows one chat message's text full screen and, unless the caller turns it off, attaches a popup
 * action menu for copying, collecting, forwarding and contact actions. onCreate reads the message
 * and two flags from the launching intent, renders the text and then calls showMessageMenu. The
 * menu callbacks route to favoriteMessage and to confirmForward, which reaches the conversation
 * picker through openForwardSelector. Tapping the background, or the text when no menu is
 * attached, finishes the activity through the shared closeClickListener.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.io.Serializable;
import java.util.Collections;

import unnamed.ActionMenuPopup;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.MessageActionCallback;

public class ConversationChatDetailActivity extends BaseActivity {

    /**
     * Deserialized from the intent in handleIntent, and read by every other method, so it must be
     * set before onCreate renders the text.
     */
    private ConversationMessage message;
    /**
     * When true, notice messages are prefixed with "@", the mx_target_all string and a space.
     * Defaults to true when the extra is absent.
     */
    private boolean           showAtAll           = true;
    /**
     * When false, showMessageMenu attaches no action menu, and tapping the text only closes the
     * screen.
     */
    private boolean           showOperationWindow = true;
    public static final String SHOW_AT_ALL           = "show_at_all";
    public static final String SHOW_OPERATION_WINDOW = "show_operation_window";

    /**
     * Asks CollectionService to add the message by its server message id. The callback is given
     * the warning title and in-progress strings, and it shows the collected toast only in success.
     */
    private void favoriteMessage(ConversationMessage message) {
        new CollectionService().addMessageToCollection(message.getMessage_id(), new ServiceCallback(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(Object obj) {
                KitCommonUtils.showToastResId(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Launches ConversationSelecterActivity with data type 5 and a one-element list under
     * forward_messages. The cast works because the list from Collections.singletonList is
     * serializable.
     */
    private void openForwardSelector(ConversationMessage aMessage) {
        Intent intent = new Intent(this, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 5);

        Bundle bundle = new Bundle();
        bundle.putSerializable("forward_messages", (Serializable) Collections.singletonList(aMessage));
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Gives the message a new local id, "a_" plus a random key generated with length 15, so the
     * forward does not reuse the original's local id. It then either asks for confirmation first
     * or goes straight to the picker. Null input is ignored.
     */
    private void confirmForward(final ConversationMessage message) {
        if (null == message) {
            return;
        }

        message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        // Only the dialog's confirm button opens the picker; the cancel button just dismisses the
        // dialog.
        if (ChatMessageHelper.needsForwardConfirm(this, message)) {
            KitCommonUtils.showTextButtonsDialog(this, getString(R.string.mx_conversation_topic_message_forword_dialog_title), getString(R.string.mx_conversation_topic_message_forword_dialog_content), getString(R.string.mx_conversation_topic_message_forword_dialog_confirm), getString(R.string.mx_conversation_topic_message_forword_dialog_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int witch) {
                    openForwardSelector(message);
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int witch) {
                    dialog.dismiss();
                }
            }, false);

        } else {
            openForwardSelector(message);
        }
    }

    /**
     * Looks up the stored conversation for the current identity to test it for secrecy. The menu
     * is offered only when neither the message nor the conversation is secret and the caller
     * allowed the operation window.
     */
    private void showMessageMenu(TextView aTextView) {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            int identityId = user.getCurrentIdentity().getId();
            int conversationId = message.getConversation_id();
            Conversation conv = ChatDatabase.getInstance(this).getConversation(conversationId, identityId);

            if (!message.isSecretChat() && showOperationWindow && !ChatMessageHelper.isSecrecyConversation(conv)) {

                MessageActionCallback callback = new MessageActionCallback() {

                    @Override
                    public void onAddContact(View view, String aText) {
                        String log = "we're adding this number to our contacts -> " + aText;

                        if (!TextUtils.isEmpty(aText)) {
                            KitCommonUtils.showContactActions(view.getContext(), "", aText);
                        }
                    }

                    @Override
                    public void onCollect(View view, CharSequence aText) {
                        String log = "we're going to collect this message -> " + aText;
                        ConversationChatDetailActivity.this.favoriteMessage(message);
                    }

                    @Override
                    public void onCopy(View view, CharSequence aText) {
                        KitCommonUtils.showToastResId(view.getContext(), R.string.mx_toast_have_copy_to_clipboard, Toast.LENGTH_SHORT);
                        String log = "we copied the text -> " + aText;
                    }

                    @Override
                    public void onForward(View view, CharSequence aText) {
                        String log = "we're going to forward this message -> " + aText;
                        // Forwards a clone of the message whose body text is set to the text the
                        // menu hands over, then sends it through the same confirmation path as
                        // other forwards.
                        ConversationMessage forwardMessage = message.clone();
                        forwardMessage.setBody_text(aText.toString());
                        ConversationChatDetailActivity.this.confirmForward(forwardMessage);
                    }

                    @Override
                    public void onClose(View view) {
                        // Reuses the activity-wide close listener, so closing the menu also
                        // finishes the activity.
                        closeClickListener.onClick(view);
                    }
                };

                ActionMenuPopup.ActionMenuBuilder aActionBuilder = new ActionMenuPopup.ActionMenuBuilder(aTextView);
                // The copy entry is enabled only when the chat manager allows copying messages.
                aActionBuilder.setOffset(20.0F).setCopyEnabled(MXUIEngine.getInstance().getChatManager().isAllowCopyMessageEnabled()).setCallback(callback).show();

            } else {
                // No action menu: tapping the text just closes the detail view
                aTextView.setMovementMethod(null);
                aTextView.setOnClickListener(closeClickListener);
            }
        }
    }

    private void handleIntent() {
        message = (ConversationMessage) getIntent().getSerializableExtra("mx_conversation_show_detail_msg");
        showOperationWindow = getIntent().getBooleanExtra(SHOW_OPERATION_WINDOW, true);
        showAtAll = getIntent().getBooleanExtra(SHOW_AT_ALL, true);
    }

    /**
     * A field initializer runs at construction, so this listener already exists when onCreate and
     * the menu callback use it.
     */
    private final View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_chat_text_detail_layout);
        SpannableTextView tv = (SpannableTextView) this.findViewById(R.id.message_text);
        View viewGroup = findViewById(R.id.mx_conversation_chat_detail);

        // Must run before the message is read below, because message stays null until the intent
        // is parsed.
        handleIntent();

        float density = WindowUtils.getDisplayMetrics(this).density;
        KitCommonUtils.addWaterMark(viewGroup, density);

        // Prefers the converted content and falls back to the raw body text when the converted
        // content is null or empty.
        String result = TextUtils.isEmpty(message.convertCurrentContent()) ? message.getBody_text() : message.convertCurrentContent();
        // Example: with showAtAll true and type notice_message, the text is "@", the mx_target_all
        // string, a space and the formatted result. Blank text is set as it is, without
        // formatting.
        if (showAtAll && "notice_message".equals(message.getMessage_type())) {
            tv.setText("@" + getResources().getString(R.string.mx_target_all) + " " + ListLogFormatter.toDisplayText(result));
        } else if (ListLogFormatter.isBlankText(result)) {
            tv.setText(result);
        } else {
            tv.setText(ListLogFormatter.toDisplayText(result));
        }

        viewGroup.setOnClickListener(closeClickListener);
        // Runs last, so the menu or click handling is bound to the text view after its content is
        // set.
        this.showMessageMenu(tv);
    }

}
