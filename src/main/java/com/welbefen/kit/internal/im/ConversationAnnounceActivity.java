/*
 * Shows a group conversation's announcement and lets the user publish a new one or clear it. The
 * launch helpers put the conversation and creator ids in the intent, plus either a flag asking the
 * screen to fetch the announcement or the text, message id and update time the caller already has.
 * onCreate builds the views, and it wires the listeners and reads the intent only when a current
 * user with an identity exists. refreshAnnounce then shows either a read-only view with the
 * publisher, when text exists, or an open editor. Publishing asks for confirmation, calls
 * ConversationService, stores the returned message locally, broadcasts a refresh and finishes with
 * the new text as the result.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.ThemeUtils;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;
import unnamed.AccountHolder;
import unnamed.MessageCache;
import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import io.reactivex.functions.Function;
import unnamed.ChatDatabase;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.MessageParser;
import unnamed.ChatCache;
import io.reactivex.functions.Consumer;

public class ConversationAnnounceActivity extends BaseActivity {
	private TextView titleView;
	private MXThemeTitleBarButton cancelButton, rightButton;
	private ConversationEditText contentEditText;
	private SpannableTextView valueTextView;
	private ImageButton backButton;
	private MXVariableTextView bottomHintView;
	private MXVariableTextView nameView;
	private MXVariableTextView updatedAtView;
	private RelativeLayout adminInfoLayout;
	private ImageView avatarView;
	private View dividerView;
	private ConversationService conversationService = null;
	/**
	 * True while the published announcement is shown read-only, false while the editor is open.
	 * The title button, the back button and the back key all branch on it, and only the false
	 * state asks before leaving.
	 */
	private boolean editing = false;
	private String announceContent,updatedAtText;
	/**
	 * senderId and announceMessageId start at -1 so refreshAnnounce can tell when neither is known
	 * and fall back to the creator's profile.
	 */
	private int conversationId, creatorId, identityId, currentIdentityId, senderId = -1,announceMessageId = -1;
	/**
	 * Holds the subscription of the background lookup of the sender's profile, started from
	 * refreshAnnounce.
	 */
	private io.reactivex.disposables.Disposable loadDisposable;
	private boolean requestAnnounce;

	/**
	 * Opens the screen so it fetches the announcement itself. The extra keys must match the ones
	 * read in initData.
	 */
	public static void startRequest(Context context, int conversation_id, int creator_id) {
		Intent intent = new Intent(context, ConversationAnnounceActivity.class);
		intent.putExtra("Conversation_id", conversation_id);
		intent.putExtra("Conversation_creator_id", creator_id);
		intent.putExtra("request_announce", true);
		context.startActivity(intent);
	}

	/**
	 * Opens the screen with an announcement already known, so no fetch is made. updatedAt may be a
	 * digits-only number or a localized date text, and refreshAnnounce parses both.
	 */
	public static void startWithAnnounce(Context context, int conversation_id, int creator_id, int messageId,String updatedAt,String announceText) {
		Intent intent = new Intent(context, ConversationAnnounceActivity.class);
		intent.putExtra("Conversation_id", conversation_id);
		intent.putExtra("Conversation_creator_id", creator_id);
		intent.putExtra("Conversation_updated_at", updatedAt);
		intent.putExtra("announce_msg_id", messageId);
		intent.putExtra("announce_content", announceText);
		context.startActivity(intent);
	}

	/**
	 * Same extras as startRequest, but the caller gets the published text, update time and message
	 * id back in onActivityResult when publishing succeeds.
	 */
	public static void startRequestForResult(Activity activity,int conversationId,int creatorId,int requestCode){
		Intent intent = new Intent(activity,ConversationAnnounceActivity.class);
		intent.putExtra("Conversation_id", conversationId);
		intent.putExtra("Conversation_creator_id", creatorId);
		intent.putExtra("request_announce", true);
		activity.startActivityForResult(intent,requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_conversation_announce);
		// Created before initView because the publish handler wired there calls this instance.
		conversationService = new ConversationService();
		initView();
	}

	private void initView() {
		cancelButton = (MXThemeTitleBarButton) findViewById(R.id.btn_mx_system_title_cancel);
		rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		contentEditText = (ConversationEditText) findViewById(R.id.et_mx_conversation_announce_content);
		valueTextView = (SpannableTextView) findViewById(R.id.et_mx_conversation_announce_value);
		titleView = (TextView) findViewById(R.id.title_name);
		bottomHintView = (MXVariableTextView) findViewById(R.id.tv_mx_conversation_announce_bottom);
		nameView = (MXVariableTextView) findViewById(R.id.tv_mx_conversation_announce_name);
		updatedAtView = (MXVariableTextView) findViewById(R.id.tv_mx_conversation_announce_updated_at);
		adminInfoLayout = (RelativeLayout) findViewById(R.id.rl_mx_conversation_announce_admin_info);
		avatarView = (ImageView) findViewById(R.id.iv_mx_conversation_announce_avatar);
		dividerView = findViewById(R.id.view_divider);
		titleView.setText(R.string.mx_label_group_announce);
		rightButton.setVisibility(View.VISIBLE);
		UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
		// Without a current user and identity, no listeners are attached and the intent is never
		// read, so the buttons do nothing.
		if (userAccount != null && userAccount.getCurrentIdentity() != null) {
			// Used later to look up the conversation row and its admin authority in the local
			// database.
			currentIdentityId = userAccount.getCurrentIdentity().getId();
			initListeners();
			initData();
		}
	}

	private void initListeners() {
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				contentEditText.setFocusable(true);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only enables the button on non-blank text and never disables it here. Text
				// cleared after typing therefore still reaches the publish handler, which then
				// offers the clear prompt.
				if (s.toString().trim().length() != 0) {
					rightButton.setEnabled(true);
					rightButton.setTextColor(ThemeUtils.getThemeGroupColorInteger(ConversationAnnounceActivity.this, "group-1"));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The cancel button is only visible in the editor, so it always asks before discarding the
		// input.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MXDialog.Builder dialogBuilder = new MXDialog.Builder(ConversationAnnounceActivity.this);
				dialogBuilder.setMessage(R.string.mx_conversation_announce_edit_exit);
				dialogBuilder.setPositiveButton(R.string.mx_quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ConversationAnnounceActivity.this.finish();
					}
				});

				dialogBuilder.setNegativeButton(R.string.mx_conversation_announce_edit_continue, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
				dialogBuilder.create().show();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With editing false the button publishes the field. With editing true it switches
				// the read-only view to the editor.
				if (editing == false) {
					// Unchanged text is not sent again: if the loaded announcement equals the
					// field, the click does nothing. With no loaded announcement, even empty text
					// goes on to the dialog.
					if (!TextUtils.isEmpty(announceContent)) {
						if (announceContent.equals(contentEditText.getText().toString()))
							return;
					}

					String dialogShowTitle;
					String rightTip;
					// Empty text picks the clear wording for both the message and the confirm
					// button instead of the publish wording.
					if (TextUtils.isEmpty(contentEditText.getText().toString())) {
						dialogShowTitle = getString(R.string.mx_conversation_announce_publish_detail_empty);
						rightTip = getString(R.string.mx_conversation_announce_clear);
					} else {
						dialogShowTitle = getString(R.string.mx_conversation_announce_publish_detail);
						rightTip = getString(R.string.mx_conversation_announce_publish);
					}

					MXDialog.Builder dialogBuilder = new MXDialog.Builder(ConversationAnnounceActivity.this);
					dialogBuilder.setMessage(dialogShowTitle);
					dialogBuilder.setPositiveButton(rightTip, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Captured at confirm time and later used to decide whether the
							// new-notice broadcast is sent.
							final String content = contentEditText.getText().toString();
							conversationService.updateConversationAnnounce(conversationId, contentEditText.getText().toString(),
									new ServiceCallback(ConversationAnnounceActivity.this, true, getString(R.string.mx_warning_dialog_title),
											getString(R.string.mx_warning_dialog_in_progress)) {
										@Override
										public void failure(MXError error) {
											super.failure(error);
										}

										@Override
										public void success(Object result) {
											super.success(result);
											// The server result is parsed as a conversation
											// message. messageId stays -1 when parsing yields
											// null, and that -1 is passed back to the caller.
											JSONObject jsonObject = (JSONObject) result;
											MessageParser parser = new MessageParser();
											ConversationMessage conversationMessage = parser.parseMessage(jsonObject);
											int messageId = conversationMessage == null ? -1 : conversationMessage.getMessage_id();
											ChatCache.getInstance().removeUpComingRemote(getContext(), conversationId);
											String updateTime = null;
											// A parsed message is written to the database under
											// the current account, set as the conversation's last
											// message, put in the memory cache, and its time is
											// formatted for the result.
											if (conversationMessage != null && !"".equals(conversationMessage)) {
												ChatDatabase.getInstance(ConversationAnnounceActivity.this).insertMessage(
														conversationMessage,
														CacheManager.getInstance()
																.getCurrentUser()
																.getAccount_id(),
														false);
												ChatDatabase.getInstance(mContext).updateLastMessage(conversationMessage,
														conversationId,
														conversationMessage.getCurrent_user_id());
												// 处理完成以后要把服务器返回的数据保存在内存缓存中
												MessageCache.getInstance().addOrReplaceMessage(conversationMessage);
												updateTime = DateUtils
														.formatIsoDateTime(Long.parseLong(conversationMessage.getCreated_at()));
												ChatCache.getInstance().setLastMessageId(conversationId,
														conversationMessage.getMessage_id());
											}else {
												// Without a returned message the conversation's last
												// message id is reset to -1.
												ChatCache.getInstance().setLastMessageId(conversationId,-1);
											}

											// Only a non-empty announcement is broadcast as a new
											// notice, carrying the parsed message. Receivers must
											// hold the app signature permission.
											if(!TextUtils.isEmpty(content)){
												Intent updateNoticeIntent = new Intent("com.welbefen.action.notice.message.refresh");
												updateNoticeIntent.putExtra("is_new_notice",true);
												updateNoticeIntent.putExtra("notice_message",conversationMessage);
												sendBroadcast(updateNoticeIntent, MXKit.getInstance().getAppSignaturePermission());
											}

											// updateTime is null when no message came back, so
											// callers must accept a null time.
											Intent intent = new Intent();
											intent.putExtra("Conversation_announce", contentEditText.getText().toString());
											intent.putExtra("Conversation_update_time", updateTime);
											intent.putExtra("conversation_message_id",messageId);
											setResult(Activity.RESULT_OK,intent);
											ConversationAnnounceActivity.this.finish();
										}
									});
							// Dismisses the dialog as soon as the request is started; the callback
							// runs later and closes the screen on success.
							dialog.dismiss();
						}
					});

					dialogBuilder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
					dialogBuilder.create().show();

				} else {
					// Entering the editor: the field already holds the announcement appended in
					// refreshAnnounce, so the cursor is placed at its end before the keyboard is
					// toggled.
					editing = false;
					contentEditText.setEnabled(true);
					contentEditText.setFocusable(true);
					contentEditText.setFocusableInTouchMode(true);
					contentEditText.setSelection(contentEditText.getText().length());
					contentEditText.setVisibility(View.VISIBLE);
					valueTextView.setVisibility(View.GONE);
					contentEditText.requestFocus();
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					// From now on the same button publishes, because editing is false.
					rightButton.setText(R.string.mx_tip_complete);
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors onKeyDown: the editor asks before quitting, while the read-only view
				// closes at once.
				if (editing == false) {
					MXDialog.Builder dialogBuilder = new MXDialog.Builder(ConversationAnnounceActivity.this);
					dialogBuilder.setMessage(R.string.mx_conversation_announce_edit_exit);
					dialogBuilder.setPositiveButton(R.string.mx_quit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							ConversationAnnounceActivity.this.finish();
						}
					});

					dialogBuilder.setNegativeButton(R.string.mx_conversation_announce_edit_continue,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});
					dialogBuilder.create().show();
				} else {
					ConversationAnnounceActivity.this.finish();
				}
			}
		});
	}

	private void initData() {
		// -999 marks a missing id. Returning here leaves the layout untouched and skips both
		// fetching and display.
		conversationId = getIntent().getIntExtra("Conversation_id", -999);
		creatorId = getIntent().getIntExtra("Conversation_creator_id", -999);
		requestAnnounce = getIntent().getBooleanExtra("request_announce",false);
		if (conversationId == -999) {
			return;
		}
		// request_announce is set only by the startRequest helpers; otherwise the announcement
		// comes from the intent extras.
		if (requestAnnounce){
			fetchAnnounce();
		}else{
			announceContent = getIntent().getStringExtra("announce_content");
			updatedAtText = getIntent().getStringExtra("Conversation_updated_at");
			announceMessageId = getIntent().getIntExtra("announce_msg_id",-1);
			refreshAnnounce();
		}
	}

	/**
	 * Fetches body, updated_at and sender_id for the conversation. Once they are stored in the
	 * fields, refreshAnnounce redraws with the known sender.
	 */
	public void fetchAnnounce() {
		new ConversationService().fetchAnnounce(conversationId, new ServiceCallback(this) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
			}

			@Override
			public void success(Object result) {
				super.success(result);
				JSONObject jsonObject = (JSONObject) result;
				announceContent = jsonObject.getString("body");
				updatedAtText = jsonObject.getString("updated_at");
				senderId = jsonObject.getIntValue("sender_id");
				refreshAnnounce();
			}
		});
	}

	// 有公告时显示公告内容及发布人，否则直接进入编辑状态
	private void refreshAnnounce(){
		// Every refresh first broadcasts that the notice was read, whether or not any text exists.
		Intent intent = new Intent("com.welbefen.action.notice.message.refresh");
		intent.putExtra("is_new_notice",false);
		intent.putExtra("is_notice_read_flag",true);
		sendBroadcast(intent,MXKit.getInstance().getAppSignaturePermission());

		if (!TextUtils.isEmpty(announceContent)) {
			editing = true;
			contentEditText.setFocusable(false);
			contentEditText.setFocusableInTouchMode(false);
			contentEditText.setVisibility(View.GONE);

			// identityId is used only for the message lookup below; the conversation lookup uses
			// currentIdentityId from initView.
			if (CacheManager.getInstance().getCurrentUser() != null && !"".equals(CacheManager.getInstance().getCurrentUser())) {
				identityId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
			}

			// A conversation without admin authority hides the edit button and shows the bottom
			// hint. A conversation missing from the database is treated like an admin one and
			// stays editable.
			Conversation conversationBean = ChatDatabase.getInstance(this).getConversation(conversationId,
					currentIdentityId);

			if (conversationBean != null) {
				if (!conversationBean.hasAdminAuthority()) {
					rightButton.setVisibility(View.GONE);
					bottomHintView.setVisibility(View.VISIBLE);
				} else {
					rightButton.setEnabled(true);
					rightButton.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
					rightButton.setText(R.string.mx_conversation_announce_edit);
					bottomHintView.setVisibility(View.GONE);
				}
			} else {
				rightButton.setEnabled(true);
				rightButton.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
				rightButton.setText(R.string.mx_conversation_announce_edit);
				bottomHintView.setVisibility(View.GONE);
			}

			// The editor gets display-converted text sized to its font, while the visible view
			// gets a spannable version in the group-7 theme color.
			CharSequence text = AccountHolder.toDisplayText(this,announceContent, contentEditText.getTextSize());
			contentEditText.getEditableText().append(text);
			valueTextView.setText(ListLogFormatter.toSpannableText(announceContent), true,
					ThemeUtils.getThemeGroupColorInteger(this, "group-7"), true);
			valueTextView.setVisibility(View.VISIBLE);
			adminInfoLayout.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);

			// A digits-only value such as "12345" is parsed directly; any other text goes through
			// the localized date parser. Any failure leaves the time view unchanged and only
			// prints the stack trace.
			try {
				long updatedAtTime;
				if (!TextUtils.isEmpty(updatedAtText) && TextUtils.isDigitsOnly(updatedAtText)) {
					updatedAtTime = Long.parseLong(updatedAtText);
				} else {
					updatedAtTime = DateUtils.parseLocalizedDateTime(ConversationAnnounceActivity.this, updatedAtText);
				}
				updatedAtView.setText(DateUtils.formatShortDate(this, updatedAtTime));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With neither a message id nor a sender known, the creator is shown. This happens
			// only when the announcement came from the intent without a message id.
			if (announceMessageId == -1 && senderId == -1){
				CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(this,creatorId);
				showPerson(cachePerson);
			}else {
				CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(this,senderId);
				// When the sender is not cached, the announce message is read from the local
				// database to recover its sender id, and the cache is checked again.
				if (cachePerson == null){
					ConversationMessage msg = ChatDatabase.getInstance(this).getMessageByMessageId(String.valueOf(announceMessageId),identityId);
					if (msg != null){
						senderId = msg.getSender_id();
						cachePerson = PersonCacheManager.getInstance().getPerson(this,senderId);
					}
				}

				if (cachePerson != null) {
					showPerson(cachePerson);
				} else {
					// A positive sender id triggers a background lookup. Otherwise the creator's
					// cached profile is shown instead.
					if (senderId > 0) {
						// On an io thread the lookup requests the user's info, then rereads the
						// person cache. When the cache still has nothing, it returns an empty
						// CachePerson so that accept on the main thread still runs.
						loadDisposable = Observable.just(String.valueOf(senderId)).map(new Function<String, CachePerson>() {
							@Override
							public CachePerson apply(String  personId) throws Exception {
								ChatController.getInstance().requestUserInfo(ConversationAnnounceActivity.this, personId);
								CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(ConversationAnnounceActivity.this,senderId);
								if (cachePerson != null){
									return cachePerson;
								}else {
									return new CachePerson();
								}
							}
						}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CachePerson>() {
							@Override
							public void accept(CachePerson person) throws Exception {
								// Only a positive person id counts as a found profile; anything
								// else shows the no-cache name label and the default avatar.
								if (person.getPersonID() > 0) {
									nameView.setText(person.getName());
									if (person.getAvatar_url() != null && !"".equals(person.getAvatar_url())) {
										ImageLoader.getInstance().displayImage(person.getAvatar_url(), avatarView,
												MXKit.getInstance().getAvatarDisplayImageOptions());
									} else {
										avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
									}
								} else {
									nameView.setText(R.string.mx_conversation_announce_user_name_no_cache);
									avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
								}
							}
						});
					} else {
						cachePerson = PersonCacheManager.getInstance().getPerson(this,creatorId);
						showPerson(cachePerson);
					}
				}
			}
		} else {
			// With no announcement the editor opens directly, and cancel replaces back in the
			// title bar, so leaving it asks for confirmation.
			editing = false;
			contentEditText.setFocusable(true);
			contentEditText.setFocusableInTouchMode(true);
			contentEditText.setVisibility(View.VISIBLE);
			valueTextView.setVisibility(View.GONE);
			rightButton.setText(R.string.mx_tip_complete);
			cancelButton.setText(R.string.mx_cancel);
			adminInfoLayout.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			bottomHintView.setVisibility(View.GONE);
			contentEditText.requestFocus();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Shows the name and avatar, falling back to the default avatar icon when the URL is null or
	 * empty.
	 */
	private void showPerson(@NonNull CachePerson person) {
		nameView.setText(person.getName());
		if (person.getAvatar_url() != null && !"".equals(person.getAvatar_url())) {
			ImageLoader.getInstance().displayImage(person.getAvatar_url(), avatarView,
					MXKit.getInstance().getAvatarDisplayImageOptions());
		} else {
			avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
		}
	}

	/**
	 * Handles the hardware back key the same way as the back button and returns true so the
	 * default finish does not also run. Other keys pass to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (editing == false) {
				MXDialog.Builder dialogBuilder = new MXDialog.Builder(ConversationAnnounceActivity.this);
				dialogBuilder.setMessage(R.string.mx_conversation_announce_edit_exit);
				dialogBuilder.setPositiveButton(R.string.mx_quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ConversationAnnounceActivity.this.finish();
					}
				});

				dialogBuilder.setNegativeButton(R.string.mx_conversation_announce_edit_continue,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
				dialogBuilder.create().show();
			} else {
				this.finish();
			}
			return true;
		}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
