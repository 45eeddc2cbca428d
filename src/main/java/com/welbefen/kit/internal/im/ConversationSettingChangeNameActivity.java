/*
 * Lets the user rename a conversation: the screen shows the current name from the intent, and Save
 * sends the new name to the server through ConversationService.renameConversation. Only after
 * success does it finish with RESULT_OK and the new name under "Conversation_name". The title
 * bar's back button and the back key finish without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.welbefen.kit.internal.im;

import unnamed.AccountHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;


/**
 * 会话名称修改界面
 */
public class ConversationSettingChangeNameActivity extends BaseActivity {

    private ConversationEditText nameInput = null;
    private ImageButton leftButton = null;
    private MXThemeTitleBarButton rightButton = null;
    private TextView titleView = null;
    private ConversationService conversationService = null;
    /**
     * -999 is the value kept when the "Conversation_id" extra is absent; initView reads the id
     * with the same default.
     */
    private int conversationId = -999;

    private void initView() {
        setContentView(R.layout.mx_conversation_message_setting_change_name);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_message_setting_change_title);
        String conversationName = getIntent().getStringExtra("Conversation_name");
        nameInput = (ConversationEditText) findViewById(R.id.changed_name);
        // Caps input at 30 characters through the custom edit text.
        nameInput.setMaxLength(30);
        if (conversationName != null && !"".equals(conversationName)) {
            // The existing name is shown through AccountHolder.toDisplayText at the input's text size, with the
            // cursor placed at the end.
            nameInput.setText(AccountHolder.toDisplayText(ConversationSettingChangeNameActivity.this, conversationName, nameInput.getTextSize()));
            nameInput.setSelection(conversationName.length());
        }
        conversationId = getIntent().getIntExtra("Conversation_id", -999);
        rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        rightButton.setText(R.string.mx_save);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameInput.getText().toString();
                // A name of only whitespace is rejected with a toast; a valid name is sent
                // untrimmed.
                if ("".equals(name.trim())) {
                    KitCommonUtils.showToast(ConversationSettingChangeNameActivity.this, getString(R.string.mx_toast_input_group_chat_name), Toast.LENGTH_SHORT);
                    return;
                }
                // The callback shows a progress dialog while the request runs; failure falls back
                // to the base class handling.
                conversationService.renameConversation(conversationId, name, new ServiceCallback(ConversationSettingChangeNameActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object data) {
                        Intent intent = new Intent();
                        // Returns the text exactly as typed, untrimmed.
                        intent.putExtra("Conversation_name", name);
                        ConversationSettingChangeNameActivity.this.setResult(Activity.RESULT_OK, intent);
                        ConversationSettingChangeNameActivity.this.finish();
                    }
                });
            }
        });

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView, whose save handler calls it.
        conversationService = new ConversationService();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back finishes with no result set, the same as the title bar's left button.
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
