/*
 * Entry screen for searching a conversation's chat history by date, by member or by keyword. It
 * reads the conversation id from the "Conversation_id" extra, and a single onClick routes each tap
 * to the matching activity and passes the id on. The date and keyword screens receive the id under
 * "conversation_id", while the member screen gets "Conversation_id". The member option is hidden
 * unless the conversation resolves to a multi-user MXConversation.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.plugin.web.model.MXConversation;

import java.util.Calendar;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;

/**
 * 查找聊天记录
 */

public class ConversationSearchChatRecordActivity extends BaseActivity
		implements View.OnClickListener {
	private TextView titleView;
	private LinearLayout searchByMemberLayout;
	private LinearLayout searchByDateLayout;
	private LinearLayout searchBtnLayout;
	private int conversationId;
	private Calendar calendar;
	private ImageButton backButton;

	private void handleIntent() {
		// -999 marks a missing extra and is forwarded unchanged to the next screen.
		conversationId = getIntent().getIntExtra("Conversation_id", -999);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all four views and dispatches by view id.
		if (v.getId() == R.id.mx_conversation_search_by_date) {
			Intent intent = new Intent(this,
					ConversationSearchByDate.class);
			intent.putExtra("conversation_id", conversationId);
			startActivity(intent);
		} else if (v.getId() == R.id.mx_conversation_search_by_member) {
			Intent intent = new Intent(this,
					ConversationSearchByMember.class);
			intent.putExtra("Conversation_id", conversationId);
			startActivity(intent);
		} else if (v.getId() == R.id.title_left_button) {
			finish();
		} else if (v.getId() == R.id.search_btn) {
			Intent intent = new Intent(this,
					ConversationChatRecordSearchActivity.class);
			intent.putExtra("conversation_id", conversationId);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_conversation_search_chat_record_layout);
		boolean isSecrecy = ChatMessageHelper
				.isSecrecyConversation(MXUIEngine.getInstance().getChatManager()
						.getCurrentOpenConversation());
		if (isSecrecy) {
			findViewById(R.id.mx_conversation_water).setVisibility(View.VISIBLE);
			KitCommonUtils.addWaterMark(findViewById(R.id.mx_conversation_water),
					WindowUtils.getDisplayMetrics(this).density);
		} else {
			findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
		}
		titleView = (TextView) findViewById(R.id.title_name);
		searchByMemberLayout = (LinearLayout) findViewById(R.id.mx_conversation_search_by_member);
		searchByDateLayout = (LinearLayout) findViewById(R.id.mx_conversation_search_by_date);
		searchBtnLayout = (LinearLayout) findViewById(R.id.search_btn);
		titleView.setText(R.string.mx_conversation_search_chat_record_title);
		searchByDateLayout.setOnClickListener(this);
		searchByMemberLayout.setOnClickListener(this);
		handleIntent();
		// identityId stays 0 when no user or identity is cached, and that 0 is still used for the
		// lookups below.
		int identityId = 0;
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		if (account != null && account.getCurrentIdentity() != null) {
			identityId = account.getCurrentIdentity().getId();
		}
		// Loads the time of the conversation's first message for this identity from the chat
		// database.
		calendar = ChatDatabase.getInstance(this).getFirstMessageTime(
				conversationId, identityId);

		backButton = (ImageButton) findViewById(R.id.title_left_button);
		backButton.setOnClickListener(this);
		searchBtnLayout.setOnClickListener(this);

		MXConversation conversation = MXUIEngine.getInstance()
				.getChatManager()
				.getMXConversation(this, identityId, conversationId);
		// A conversation that cannot be found is treated like a one-to-one chat and gets no member
		// search.
		if (conversation == null || !conversation.isMultiUser()) {
			searchByMemberLayout.setVisibility(View.GONE);
		}
	}

}
