/*
 * Loads a public account's details and hosts ContactDetailPublicAccountScreen to show them. A
 * non-empty ocu id extra selects the load by ocu id; otherwise the person id extra is used. The
 * following state is true if either the local conversation check or the server's flag says so. The
 * screen writes the package-private hasConversation and conversation fields, and both the back
 * button and the back key then finish with that conversation as RESULT_OK.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import unnamed.CacheManager;

@SuppressLint("UseSparseArrays")
public class ContactDetailPublicActivity extends BaseActivity {

	public static final String PERSON_ID_EXTRA = "person_id";

	public static final String PUBLIC_OCU_ID_EXTRA = "public_ocu_id";

	private ContactDetailPublicAccountScreen accountScreen = null;

	/**
	 * -999 marks that no person id extra was given.
	 */
	private int personId = -999;

	private String publicOcuId = null;

	private ConversationOCUOwner ocuOwner = null;

	private boolean isFollowing = false;

	private LinearLayout contentLayout = null;

	private ImageButton backButton = null;

	private TextView titleView = null;

	private ConversationService personService = null;

	private boolean needBackToRoot = false;

	private LinearLayout noDataLayout;

	private ProgressBar progressBar;

	/**
	 * Set by the screen's saveNotifySetting; the back handlers check it together with
	 * conversation.
	 */
	boolean hasConversation = false;

	Conversation conversation = null;

	/**
	 * Optional conversation from the "setting_org_conversation" extra; it is handed to the screen
	 * as its starting conversation.
	 */
	private Conversation settingConversation = null;
	private int currentUserId = -999;

	private int resultCode = 0;

	/**
	 * One result intent is reused, so the conversation extra is added to it just before finishing.
	 */
	private Intent resultIntent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mx_contact_noswitch_detail);
		needBackToRoot = this.getIntent().getBooleanExtra("conversation_back", false);
		settingConversation = (Conversation) this.getIntent().getSerializableExtra("setting_org_conversation");
		contentLayout = (LinearLayout) this.findViewById(R.id.contact_detail_content);
		personId = this.getIntent().getIntExtra(PERSON_ID_EXTRA, -999);
		publicOcuId = this.getIntent().getStringExtra(PUBLIC_OCU_ID_EXTRA);
		currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
		personService = new ConversationService();
		initView();
		// An ocu id takes priority; the person id is used only when the ocu id extra is null or
		// empty.
		if (!TextUtils.isEmpty(publicOcuId))
			loadByOcuId(publicOcuId);
		else
			loadByPersonId();
	}

	private void loadByPersonId() {
		progressBar.setVisibility(View.VISIBLE);
		// On failure, hides the progress bar and content and shows the no-data layout; on success,
		// the screen is built only after the following state is computed.
		personService.fetchOcuDetailByUserId(personId, currentUserId, new ServiceCallback(this) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
				progressBar.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void success(Object data) {
				super.success(data);
				ocuOwner = (ConversationOCUOwner) data;
				isFollowing = personService.checkConversationState(ContactDetailPublicActivity.this, currentUserId,
				        personId);
				// Followed if a local conversation exists or the server reports isFollowing.
				isFollowing = isFollowing || ocuOwner.isFollowing();
				initScreen();
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private void loadByOcuId(String ocuId) {
		progressBar.setVisibility(View.VISIBLE);
		personService.fetchOcuDetailByOcuId(ocuId, currentUserId, new ServiceCallback(this) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
				progressBar.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void success(Object data) {
				super.success(data);
				ocuOwner = (ConversationOCUOwner) data;
				isFollowing = personService.checkConversationState(ContactDetailPublicActivity.this, currentUserId,
				        personId);
				// This path uses the owner's isFollowed_by_current flag instead of isFollowing.
				isFollowing = isFollowing || ocuOwner.isFollowed_by_current();
				initScreen();
				progressBar.setVisibility(View.GONE);
			}
		});

	}

	private void finishWithConversation(Conversation conversation) {
		resultCode = RESULT_OK;
		resultIntent.putExtra("conversation_object", conversation);
		setResult(resultCode, resultIntent);
		finish();
	}

	private void finishWithAnim() {
		setResult(resultCode);
		finish();
	}

	private void initScreen() {
		titleView.setText(ocuOwner.getPerson_name());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.FILL_PARENT);
		// The screen is built only once; later calls re-add the same instance, and removeAllViews
		// keeps it the only child.
		if (accountScreen == null) {
			accountScreen = new ContactDetailPublicAccountScreen(this, ocuOwner, settingConversation, isFollowing,
			        publicOcuId);
			accountScreen.setNeedBackToRoot(needBackToRoot);
		}
		contentLayout.removeAllViews();
		contentLayout.addView(accountScreen, params);
	}

	private void initView() {
		titleView = (TextView) this.findViewById(R.id.title_name);
		backButton = (ImageButton) this.findViewById(R.id.title_left_button);
		backButton.setVisibility(View.VISIBLE);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a conversation recorded through the screen's notify setting is returned;
				// otherwise the activity finishes with the current result code, 0 unless
				// sendSuccessIntent set RESULT_OK.
				if (hasConversation && conversation != null) {
					finishWithConversation(conversation);
				} else {
					finishWithAnim();
				}
			}
		});
		progressBar = (ProgressBar) this.findViewById(R.id.firstloading);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (hasConversation && conversation != null) {
					finishWithConversation(conversation);
				} else {
					finishWithAnim();
				}
				// The back key is consumed so the result is always set before finishing.
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes with RESULT_OK and no conversation extra.
	 */
	public void sendSuccessIntent() {
		resultCode = RESULT_OK;
		finishWithAnim();
	}

}
