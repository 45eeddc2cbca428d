/*
 * Shows the detail card of one public account (the ocuOwner) inside a LinearLayout, and sets up
 * its buttons, share entry, history link and notification switch according to two flags.
 * showFullActions comes from the host activity's following check, and autoSubscribed comes from
 * the cached ocu info read in the constructor. The constructor stores its arguments first, then
 * inflates the layout and binds data, because bindData reads those fields. Changes to the
 * notification switch go through saveNotifySetting. That method also writes hasConversation and
 * conversation on the hosting ContactDetailPublicActivity, so the activity's back handling can
 * return the conversation. openConversation reuses a local conversation when one exists and
 * otherwise queries the server for one.
 */
package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.utils.ResourceUtils;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

/**
 * 无切换公众号详情
 */
public class ContactDetailPublicAccountScreen extends LinearLayout {

	private ContactDetailPublicActivity screenActivity;

	private ConversationService personService = null;

	private ConversationOCUOwner ocuOwner;

	private View rootView = null;

	private ImageView avatarView = null;

	private TextView nameView = null;

	private TextView functionView = null;

	private Switch notifySwitch = null;

	private View notifyLayout = null;

	private View historyLayout = null;

	private Button operationButton = null;

	private Button cancelTopicButton;

	private Button enterButton = null;

	/**
	 * Conversation used for the notify switch; it may arrive null from the activity and is then
	 * looked up lazily in bindActions and cached here.
	 */
	private Conversation conversation;

	/**
	 * True when the host activity judged the account as followed; it selects which branch of
	 * bindData runs.
	 */
	private boolean showFullActions = false;

	/**
	 * Defaults to true and keeps that value when the cache holds no ocu info for this owner.
	 */
	private boolean autoSubscribed = true;

	/**
	 * Ocu id from the cache; it stays null when no cached info exists, and it is used to build the
	 * history URL and in the file_helper check.
	 */
	private String ocuId = null;

	private String originId = null;

	/**
	 * Forwarded as the "conversation_back" extra when a conversation is opened; the activity sets
	 * it right after construction, before any click can happen.
	 */
	private boolean needBackToRoot;

	private View shareOcuLayout;

	public ContactDetailPublicAccountScreen(ContactDetailPublicActivity screenActivity, ConversationOCUOwner ocuOwner,
	        Conversation conversation, boolean showFullActions, String originId) {
		super(screenActivity);
		this.screenActivity = screenActivity;
		this.personService = new ConversationService();
		this.ocuOwner = ocuOwner;
		this.conversation = conversation;
		this.showFullActions = showFullActions;
		this.originId = originId;
		// Cached ocu info is keyed by the current user id as a string plus the owner's ocu id.
		ConversationOcuInfo ocuInfo = CacheManager.getInstance().getOcu(String.valueOf(ocuOwner.getCurrent_user_id()),
		        ocuOwner.getOcuID());
		if (ocuInfo != null) {
			autoSubscribed = ocuInfo.isAuto_subscribed();
			ocuId = ocuInfo.getOcu_id();
		}
		// Must run after every field above is assigned, because initViews calls bindData, which
		// reads ocuOwner, showFullActions, autoSubscribed and ocuId.
		initViews();
		this.addView(rootView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	private void loadAvatar(String avatarUrl, ImageView imageView) {
		ImageLoader.getInstance().displayImage(avatarUrl, imageView, MXKit.getInstance().getAvatarDisplayImageOptions());
	}

	/**
	 * Fills in avatar, name and signature, then picks the visible actions. When followed, enter is
	 * always shown, and cancel appears only if the account is not auto subscribed. When not
	 * followed, an auto subscribed account still gets enter, while any other account gets only the
	 * subscribe button.
	 */
	private void bindData() {
		this.loadAvatar(this.ocuOwner.getAvatar_url(), this.avatarView);
		this.nameView.setText(this.ocuOwner.getPerson_name());
		this.functionView.setText(this.ocuOwner.getSignature());

		if (this.showFullActions) {
			// bindActions(true) runs first, so the history listener set below replaces the one
			// bindActions installed; the replacement also adds the scenario id extra.
			this.bindActions(true);
			// 已经关注
			enterButton.setVisibility(View.VISIBLE);
			enterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openConversation();
				}
			});

			// The file_helper ocu and the account whose name matches the personal info string
			// never show a history link.
			if ("file_helper".equalsIgnoreCase(ocuId)
			        || ocuOwner.getPerson_name().equals(
			                this.getContext().getString(R.string.contact_detail_public_personal_infoe))) {
				historyLayout.setVisibility(View.GONE);
			}
			historyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = MXKit.getInstance().getKitConfiguration().getServerHost() + "/ocus/" + ocuId
					        + "/messages?mxLayout=1";
					Intent intent = new Intent(screenActivity, MXWebActivity.class);
					intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
					intent.putExtra("mxkit_event_scenario_id", 1103);
					screenActivity.startActivity(intent);
				}
			});
			// Auto subscribed accounts cannot be cancelled from here, so both the subscribe and
			// cancel buttons are hidden.
			if (this.autoSubscribed) {
				operationButton.setVisibility(View.GONE);
				cancelTopicButton.setVisibility(View.GONE);

			} else {
				operationButton.setVisibility(View.GONE);
				cancelTopicButton.setVisibility(View.VISIBLE);
				cancelTopicButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCancelTopDialog();
					}
				});
			}
		} else {
			historyLayout.setVisibility(View.GONE);
			notifyLayout.setVisibility(View.GONE);
			cancelTopicButton.setVisibility(View.GONE);
			// An account that is auto subscribed but not judged followed still gets the enter
			// button and the followed-only rows.
			if (autoSubscribed) {
				bindActions(true);
				enterButton.setVisibility(View.VISIBLE);
				operationButton.setVisibility(View.GONE);
			} else {
				bindActions(false);
				enterButton.setVisibility(View.GONE);
				operationButton.setVisibility(View.VISIBLE);
				operationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Subscribes on the server behind a progress dialog. On success it saves
						// the owner locally and opens ContactPublicGridActivity with NEW_TASK and
						// CLEAR_TOP, which clears the activities above it in the stack.
						personService.setOcusSubscribed(true, ocuOwner.getPublic_person_id(),
						        new ServiceCallback(screenActivity, true, screenActivity.getResources().getString(
						                R.string.mx_warning_dialog_title), screenActivity.getResources().getString(
						                R.string.mx_warning_dialog_in_progress)) {
							        @Override
							        public void failure(MXError error) {
								        super.failure(error);
							        }

							        @Override
							        public void success(Object data) {
								        ChatDatabase.getInstance(screenActivity).saveOcuOwner(ocuOwner);
								        Intent intent = new Intent(screenActivity, ContactPublicGridActivity.class);
								        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								        screenActivity.startActivity(intent);
							        }
						        });

					}
				});
			}
		}
	}

	private void initViews() {
		LayoutInflater factory = LayoutInflater.from(screenActivity);
		// Inflated with a null parent; the constructor then adds the view with FILL_PARENT params.
		this.rootView = factory.inflate(R.layout.mx_person_detail_simple_public, null);
		this.avatarView = (ImageView) this.rootView.findViewById(R.id.avatar);
		this.nameView = (TextView) this.rootView.findViewById(R.id.name);
		this.functionView = (TextView) this.rootView.findViewById(R.id.function);
		this.historyLayout = this.rootView.findViewById(R.id.history_layout);
		this.operationButton = (Button) this.rootView.findViewById(R.id.operation_btn);
		this.cancelTopicButton = (Button) this.rootView.findViewById(R.id.btn_cancel_topic);
		this.enterButton = (Button) this.rootView.findViewById(R.id.enter_btn);
		this.notifyLayout = this.rootView.findViewById(R.id.conversatin_notify_layout);
		this.notifySwitch = (Switch) this.rootView.findViewById(R.id.conversatin_notify_check);
		this.shareOcuLayout = this.rootView.findViewById(R.id.ll_share_ocu);

		// Called only after every findViewById above, because bindData and bindActions use these
		// views.
		bindData();
	}

	/**
	 * Followed-state button setup. Unlike the dialog path in showCancelTopDialog, its cancel
	 * button unsubscribes at once, without asking.
	 */
	private void setupFollowButtons() {
		enterButton.setVisibility(View.VISIBLE);
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openConversation();
			}
		});

		operationButton.setVisibility(View.GONE);
		cancelTopicButton.setVisibility(View.VISIBLE);
		cancelTopicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				personService.setOcusSubscribed(
				        false,
				        ocuOwner.getPublic_person_id(),
				        new ServiceCallback(screenActivity, true, screenActivity.getResources().getString(
				                R.string.mx_warning_dialog_title), screenActivity.getResources().getString(
				                R.string.mx_warning_dialog_in_progress)) {
					        @Override
					        public void failure(MXError error) {
						        super.failure(error);
					        }

					        @Override
					        public void success(Object data) {
						        // After the unsubscribe succeeds, deletes the local conversation
						        // (with its count) for this owner and current user, then returns
						        // to the main screen.
						        personService.deleteConversationWithCount(screenActivity, ocuOwner.getCurrent_user_id(),
						                ocuOwner.getPublic_person_id());
						        MXKit.getInstance().switchToMainScreen(screenActivity);
					        }
				        });
			}
		});
		bindActions(true);

	}

	/**
	 * Shows a confirmation dialog whose emphasized line is drawn entirely in red; confirming
	 * unsubscribes and then does the same cleanup as setupFollowButtons.
	 */
	private void showCancelTopDialog() {

		String spanStr = getContext().getString(R.string.mx_delete_star_to_personal_contact);

		SpannableString spannableString = new SpannableString(spanStr);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
		// The span covers the whole string, from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps text
		// inserted at either edge from taking the color.
		spannableString.setSpan(colorSpan, 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		KitCommonUtils.showCharSequenceDialog(getContext(), getContext().getString(R.string.mx_alert),
		        getContext().getString(R.string.mx_cancel_top_ocu_tip), spannableString,
		        getContext().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        personService.setOcusSubscribed(
				                false,
				                ocuOwner.getPublic_person_id(),
				                new ServiceCallback(screenActivity, true, screenActivity.getResources().getString(
				                        R.string.mx_warning_dialog_title), screenActivity.getResources().getString(
				                        R.string.mx_warning_dialog_in_progress)) {
					                @Override
					                public void failure(MXError error) {
						                super.failure(error);
					                }

					                @Override
					                public void success(Object data) {
						                personService.deleteConversationWithCount(screenActivity,
						                        ocuOwner.getCurrent_user_id(), ocuOwner.getPublic_person_id());
						                MXKit.getInstance().switchToMainScreen(screenActivity);
					                }
				                });
			        }
		        }, null, true);
	}

	/**
	 * With isFollowed true, shows the share row (if the resource flag allows it), the notify row
	 * and the history row, and primes the notify switch. With false, all three rows are hidden.
	 */
	private void bindActions(boolean isFollowed) {
		if (isFollowed) {
			// Share is gated by a boolean resource looked up by name, so apps can turn it off
			// without code changes.
			if (ResourceUtils.getBooleanByName(screenActivity, "mx_share_ocu_card_enabled")) {
				shareOcuLayout.setVisibility(View.VISIBLE);
				shareOcuLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String pic = ocuOwner.getAvatar_url();
						String name = ocuOwner.getPerson_name();
						// The card payload carries name, avatar_url and the public person id as a
						// string, wrapped as an "ocu_card" plugin message for the conversation
						// picker with data type 9.
						JSONObject json = new JSONObject();
						json.put("name", name);
						json.put("avatar_url", pic);
						json.put("id", String.valueOf(ocuOwner.getPublic_person_id()));
						MXChatPluginMessge msg = new MXChatPluginMessge(json.toJSONString(), "ocu_card");
						Intent intent = new Intent(screenActivity, ConversationSelecterActivity.class);
						intent.putExtra("MXKIT_PLUGIN_MESSAGE", msg);
						intent.putExtra("app2app_data_type", 9);
						screenActivity.startActivity(intent);
					}
				});
			} else {
				shareOcuLayout.setVisibility(View.GONE);
			}

			notifyLayout.setVisibility(View.VISIBLE);
			if ("file_helper".equalsIgnoreCase(ocuId)
			        || ocuOwner.getPerson_name().equals(
			                this.getContext().getString(R.string.contact_detail_public_personal_infoe))) {
				historyLayout.setVisibility(View.GONE);
			} else {
				historyLayout.setVisibility(View.VISIBLE);
				historyLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = MXKit.getInstance().getKitConfiguration().getServerHost() + "/ocus/" + ocuId
						        + "/messages?mxLayout=1";
						Intent intent = new Intent(screenActivity, MXWebActivity.class);
						intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
						screenActivity.startActivity(intent);
					}
				});
			}

			// Looks up the conversation by ocu key and current user and caches it in the field, so
			// the switch listener can reuse it.
			if (conversation == null) {
				int currentUserId = MXAPI.getInstance(screenActivity).currentUser().getId();
				conversation = ChatDatabase.getInstance(screenActivity).findConversationByOcuKey(
				        String.valueOf(ocuOwner.getPublic_person_id()), currentUserId);
			}
			if (this.conversation != null) {
				boolean notify = this.conversation.isNotify();
				notifySwitch.setChecked(notify);
			} else {
				// With no conversation found, the switch starts checked.
				notifySwitch.setChecked(true);
			}
			// Attached after setChecked, so setting the initial state does not trigger a save.
			notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					// Without network the switch keeps its new position, but nothing is stored
					// locally or remotely.
					if (!KitCommonUtils.isNetworkAvailable(screenActivity)) {
						KitCommonUtils.showToastResId(screenActivity, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
						return;
					}
					// Resolution order is the cached field, then lookup by ocu key, then lookup by
					// interlocutor, then a server query. Only a non-null result is saved, and this
					// path does not write the result back into the field.
					if (conversation == null) {
						int currentUserId = MXAPI.getInstance(screenActivity).currentUser().getId();
						Conversation localconversation = ChatDatabase.getInstance(screenActivity)
						        .findConversationByOcuKey(String.valueOf(ocuOwner.getPublic_person_id()),
						                currentUserId);
						if (localconversation == null) {
							localconversation = ChatDatabase.getInstance(screenActivity.getBaseContext())
							        .findConversationByInterlocutor(ocuOwner.getPublic_person_id(), currentUserId, null,
							                false);
							if (localconversation != null) {
								saveNotifySetting(localconversation);
							} else {
								ConversationService service = new ConversationService();
								service.queryConversationByOcu(ocuOwner.getPublic_person_id(), new ServiceCallback(
								        screenActivity, false, screenActivity.getResources().getString(
								                R.string.mx_warning_dialog_title), screenActivity.getResources()
								                .getString(R.string.mx_warning_dialog_in_progress)) {
									@Override
									public void failure(MXError error) {
										super.failure(error);
									}

									@Override
									public void success(Object data) {
										Conversation localconversation = (Conversation) data;
										if (localconversation != null) {
											saveNotifySetting(localconversation);
										}
									}
								});
							}
						} else {
							saveNotifySetting(localconversation);
						}
					} else {
						saveNotifySetting(conversation);
					}
				}
			});
		} else {
			shareOcuLayout.setVisibility(View.GONE);
			notifyLayout.setVisibility(View.GONE);
			historyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies only the conversation id, current user id and notify value into a fresh Conversation
	 * for the database update. It then updates the passed object and sends the remind setting to
	 * the server. The notify value is the switch state as the string "true" or "false".
	 */
	private void saveNotifySetting(Conversation conversation) {
		// Flags the host activity so its back button and back key return a conversation with
		// RESULT_OK; the first conversation saved is the one kept.
		this.screenActivity.hasConversation = true;
		if (this.screenActivity.conversation == null) {
			this.screenActivity.conversation = conversation;
		}
		String isNotify = String.valueOf(this.notifySwitch.isChecked());
		Conversation c = new Conversation();
		c.setConversation_id(conversation.getConversation_id());
		c.setCurrent_user_id(conversation.getCurrent_user_id());
		c.setNotify(isNotify);
		ChatDatabase.getInstance(this.screenActivity).updateNotify(c);
		AppSessionState.getInstance().enterFullScreen();

		conversation.setNotify(isNotify);
		this.personService.updateRemindSetting(isNotify, conversation.getConversation_id(), new ServiceCallback(
		        screenActivity));

	}

	/**
	 * Returns silently when no cached user exists. A null owner opens ContactQueryByStarActivity
	 * instead. Otherwise it opens ConversationActivity with a local conversation when one is
	 * found, or with one fetched from the server.
	 */
	protected void openConversation() {
		UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
		int currentUserId;
		if (userAccount == null) {
			return;
		} else {
			currentUserId = userAccount.getCurrentIdentity().getId();
		}
		if (ocuOwner == null) {
			Intent intent = new Intent(screenActivity, ContactQueryByStarActivity.class);
			screenActivity.startActivity(intent);
		} else {
			Conversation localconversation_old = ChatDatabase.getInstance(screenActivity.getBaseContext())
			        .findConversationByInterlocutor(this.ocuOwner.getPublic_person_id(), currentUserId, null, false);

			// Declared final so the server callback below can fill in and start the same intent.
			final Intent intent = new Intent(screenActivity, ConversationActivity.class);
			intent.putExtra("conversation_back", this.needBackToRoot);
			if (localconversation_old != null) {
				intent.putExtra("conversation_object", localconversation_old);
				KitCommonUtils.refreshConversation(screenActivity, localconversation_old, intent);
				// CLEAR_TOP reuses an existing ConversationActivity in the task instead of
				// stacking a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				screenActivity.startActivity(intent);
			} else {
				ConversationService service = new ConversationService();

				service.queryConversationByOcu(ocuOwner.getPublic_person_id(), new ServiceCallback(screenActivity, false,
				        screenActivity.getResources().getString(R.string.mx_warning_dialog_title), screenActivity
				                .getResources().getString(R.string.mx_warning_dialog_in_progress)) {
					@Override
					public void failure(MXError error) {
						super.failure(error);
					}

					@Override
					public void success(Object data) {
						Conversation localconversation = (Conversation) data;
						if (localconversation != null) {
							// A server-fetched conversation has its draft value set to "true"
							// before it is passed on; a null result opens nothing.
							localconversation.setDraft("true");
							intent.putExtra("conversation_object", localconversation);
							screenActivity.startActivity(intent);
						}
					}

				});
			}
		}
	}

	public void setNeedBackToRoot(boolean needBackToRoot) {
		this.needBackToRoot = needBackToRoot;
	}
}
