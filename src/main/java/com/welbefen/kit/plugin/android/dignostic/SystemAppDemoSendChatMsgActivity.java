/*
 * Sends a run of numbered test text messages into one chat conversation for diagnostics. sendMsg
 * checks the two input fields, looks up the conversation for the signed-in user and starts a
 * worker thread. createTextMsgAndSend sends one message per call and calls itself again from the
 * send callback, so each message goes out only after the previous one has reported back. The send
 * button is disabled while the chain runs and restored once the counter passes the requested
 * total.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

import unnamed.ChatDatabase;
import unnamed.MessageSender;

public class SystemAppDemoSendChatMsgActivity extends BaseActivity {
	private EditText mx_send_msg_to_conversation;
	private EditText mx_send_msg_num;
	private Button mx_send_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_sys_demo_app_send_chat_msg_layout);
		mx_send_msg_num = (EditText) this.findViewById(R.id.mx_send_msg_num);
		mx_send_btn = (Button) this.findViewById(R.id.mx_send_btn);
		mx_send_msg_to_conversation = (EditText) this.findViewById(R.id.mx_send_msg_to_conversation);

		mx_send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});
	}

	/**
	 * Both fields must be non-empty and digits only; on the first field that fails, a toast is
	 * shown and nothing is sent.
	 */
	private void sendMsg(){
		String conversationId_String = mx_send_msg_to_conversation.getText().toString();

		if (TextUtils.isEmpty(conversationId_String) || !TextUtils.isDigitsOnly(conversationId_String)) {
			KitCommonUtils.showToast(this, "会话ID必须是数字", Toast.LENGTH_SHORT);
			return;
		}

		String mx_send_num = mx_send_msg_num.getText().toString();
		if (TextUtils.isEmpty(mx_send_num) || !TextUtils.isDigitsOnly(mx_send_num)) {
			KitCommonUtils.showToast(this, "发送条数必须是数字", Toast.LENGTH_SHORT);
			return;
		}

		int conv_id = Integer.parseInt(conversationId_String);
		final int sendNum = Integer.parseInt(mx_send_num);
		final int currentUserId = MXAPI.getInstance(this).currentUser().getId();
		// The lookup is keyed by both the conversation id and the current user id.
		final Conversation mConversation = ChatDatabase.getInstance(this).getConversation(conv_id, currentUserId);
		// Sending starts at count 1 off the UI thread; a sendNum of 3 produces bodies "1", "2" and
		// "3".
		new Thread(new Runnable() {
			@Override
			public void run() {
				createTextMsgAndSend(mConversation,currentUserId,1,sendNum);
			}
		}).start();

	}

	/**
	 * count is the 1-based number of the message about to go out and totalCount is the last one;
	 * the chain stops once count exceeds totalCount. With totalCount 0 the first call already
	 * stops, so nothing is sent and the button is only restored.
	 */
	private void createTextMsgAndSend(final Conversation mConversation, final int currentUserId, final int count, final int totalCount) {
		if(count>totalCount){
			new Handler(getMainLooper()).post(new Runnable(){

				@Override
				public void run() {
					mx_send_btn.setClickable(true);
					mx_send_btn.setText("发送消息");
				}});
			return;
		}

		// UI changes are posted to the main looper because this method runs on the worker thread
		// or inside the sender's callback.
		new Handler(getMainLooper()).post(new Runnable(){

			@Override
			public void run() {
				mx_send_btn.setClickable(false);
				mx_send_btn.setText("发送中...");
			}});

		final ConversationMessage message = new ConversationMessage();
		message.setMessage_type("text_message");
		message.setConversation_id(mConversation.getConversation_id());
		// The body is just the sequence number, e.g. "2" for the second message.
		message.setBody_text(count + "");
		message.setCurrent_user_id(currentUserId);
		message.setSender_id(currentUserId);
		message.setCreated_at(System.currentTimeMillis() + "");
		// 设置为发送状态
		message.setMessageSendState(1);
		// The message id comes from the new object's hash code, and the local id is "a_" followed
		// by a 15-character random key.
		message.setMessage_id(message.hashCode());
		message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
		message.setUnread(true);
		message.setGroupMessageAllRead(false);
		// The secret-chat flag is copied from the conversation as the string "true" or "false".
		if (mConversation.isSecretChat()) {
			message.setIs_secret_chat("true");
		} else {
			message.setIs_secret_chat("false");
		}
		MessageSender.getInstance().sendMessage(this, mConversation, message, new MessageSender.SendMessageCallback() {
			@Override
			public void onMessageSendFail(MXError error) {
				// A failed send moves the chain on too, so the rest are sent and the button comes back.
				createTextMsgAndSend(mConversation,currentUserId,count+1,totalCount);
			}

			@Override
			public void onMessageReplySuccess(Conversation newConversation, ConversationMessage aMessage) {
				// A success moves on to the next number, the same as a failed send does.
				createTextMsgAndSend(mConversation,currentUserId,count+1,totalCount);

			}

			@Override
			public void onNewConversationSuccess(Conversation conversation) {

			}
		});
	}
}
