/*
 * Lets a user manage a group conversation's settings: invite confirmation, admin-only renaming,
 * saving files to a folder, the quick bar, scene escalation, dissolving the group and the admin
 * list. The conversation arrives in the launching intent. onCreate reads it and builds admin
 * contacts from cached people, then binds views and listeners, then fills the admin grid, so
 * handleIntentData must run before initViews and initData. Switch changes update the local
 * database and call ConversationService, and picker screens report back through onActivityResult,
 * which sends admin add, remove or transfer requests. On closing, the activity returns the
 * conversation id, plus the removed admin or dissolved id where relevant.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.ConversationSettingGridView;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ChatMessageHelper;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ConversationMessageHelper;
import unnamed.MemberGridAdapter;
import unnamed.MessageParser;
import unnamed.PersonCacheManager;

public class ConversationManagementActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell which
     * picker screen replied.
     */
    private static final int REQUEST_ADD_ADMIN      = 1000;
    private static final int REQUEST_TRANSFER_ADMIN = 1001;
    private static final int REQUEST_ESCALATE       = 1002;
    /**
     * Holds the same value, 1002, as REQUEST_ESCALATE, and only this name appears as a case, so
     * results from screens started with REQUEST_ESCALATE reach the updated-conversation case.
     */
    private static final int REQUEST_ESCALATE_ALT   = 1002;
    private static final int REQUEST_VIP_SELECT     = 1003;

    /**
     * Marker person ids for the two extra cells refreshAdminList appends after the admin contacts:
     * the add cell and the remove cell.
     */
    public static int ADD_PLACEHOLDER_ID    = -10003;
    public static int REMOVE_PLACEHOLDER_ID = -10004;

    /**
     * The conversation being managed. It is package-private so AdminTransferCallback and
     * ChatRefreshTransferCallback can read its id, and it is replaced when the escalate screen or
     * a quick bar or folder reply returns an updated copy.
     */
    Conversation               conversation;

    private ImageButton        titleLeftButton;
    private TextView           titleView;
    private Switch             inviteSwitch;
    private Switch             nameModifySwitch;
    private LinearLayout       adminTransferLayout;
    private RelativeLayout     dissolveGroupLayout;
    private View               inviteDoneView;
    private TextView           inviteTipView;
    private View               changeNameView;
    private LinearLayout       adminManageContainer;
    private LinearLayout  changeNameLayout;
    private LinearLayout quickPluginLayout;
    private Switch              quickPluginSwitch;
    private TextView           quickPluginTipView;
    private TextView adminCountView;

    private LinearLayout       fileSaveCloudLayout;
    private TextView           fileSaveCloudTipView;
    private Switch             fileSaveCloudSwitch;

    private ConversationSettingGridView adminGridView      = null;
    private MemberGridAdapter           adminAdapter       = null;
    /**
     * adminIds holds admin user ids as strings: it is filled from the intent and later replaced by
     * the server's reply in updateAdmins. adminContacts holds the matching people, and
     * adminDisplayList is what the grid shows: at most three admins plus the add and remove cells.
     */
    private ArrayList<String>           adminIds           = new ArrayList<>();
    private List<ContactPeople>         adminContacts      = new ArrayList<>();
    private List<ContactPeople>         adminDisplayList   = new ArrayList<>();
    /**
     * Stays -999 until handleIntentData reads the signed-in identity's id.
     */
    private int                         currentUserId      = -999;
    private int                         membersCount;
    private LinearLayout escalateLayout;
    private TextView escalateValueView;

    /**
     * Order matters: handleIntentData sets conversation and the admin lists, initViews
     * dereferences conversation right away, and initData builds the grid through the adapter that
     * initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_management);
        handleIntentData();
        initViews();
        initData();
    }

    /**
     * True only for a multi-user conversation marked fixed; a missing conversation or a one-to-one
     * chat counts as not fixed. A fixed group has its invite, rename and dissolve controls hidden
     * in initViews.
     */
    private boolean isFixedGroup() {
        if (conversation == null) return false;
        if (!conversation.isMultiUser()) return false;
        return conversation.isFixed();
    }

    /**
     * Any result without an intent is ignored whatever its result code, and resultCode itself is
     * never checked for the other cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_ADD_ADMIN:
            case REQUEST_VIP_SELECT:
                // Both pickers return the chosen people under the same extra. The request code
                // decides whether they are added as admins (REQUEST_ADD_ADMIN) or removed
                // (REQUEST_VIP_SELECT), and an empty or missing list sends nothing.
                List<ContactPeople> replyResult = (List<ContactPeople>) data
                        .getSerializableExtra("conversation_people_result");
                if (replyResult != null && !replyResult.isEmpty()) {
                    updateAdmins(requestCode == REQUEST_ADD_ADMIN, replyResult);
                }
                break;
            case REQUEST_TRANSFER_ADMIN:
                // Both ids come from the same extra, defaulting to 0, so targetUserId and userId
                // carry the same value into AdminTransferCallback.
                int targetUserId = data.getIntExtra("contact_user_id", 0);
                int userId = data.getIntExtra("contact_user_id", 0);
                // Starts the transfer chain: setNewAdmin, then AdminTransferCallback, which may
                // call changeGroupAdmin and ChatRefreshTransferCallback, and which ends in
                // removeAdminAndFinish, or in finish on failure.
                new ConversationService().setNewAdmin(conversation.getConversation_id(), Integer.toString(targetUserId),
                        new AdminTransferCallback(this, this, targetUserId, userId));
                break;
            case REQUEST_ESCALATE_ALT:
                {
                    // The escalate screen returns an updated conversation, which replaces the held
                    // one, is saved to the database and has its scene settings reapplied to the
                    // views; without that extra nothing changes.
                    Conversation updateConversation = (Conversation) data.getSerializableExtra("conversation_update");
                    if (updateConversation != null) {
                        conversation = updateConversation;
                        ChatDatabase.getInstance(this).saveConversation(conversation, false);
                        refreshSceneSettings();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the comma-separated admin id list without userId, keeping the other ids in order
     * (for example, '3,7,9' with 7 removed gives '3,9'), and saves it. It then returns the
     * conversation id and userId to the caller and finishes. An empty admin list skips the rebuild
     * but still returns and finishes.
     */
    final void removeAdminAndFinish(int userId) {
        String adminIds = conversation.getAdmin_user_ids();
        if (!TextUtils.isEmpty(adminIds)) {
            StringBuilder sb = new StringBuilder();
            for (String adminId : adminIds.split(",")) {
                // Every entry equal to userId is dropped, not only the first; a comma is written
                // only between kept ids, so no leading or trailing comma appears.
                if (!adminId.equals(String.valueOf(userId))) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(adminId);
                }
            }
            conversation.setAdmin_user_ids(sb.toString());
            ChatDatabase.getInstance(this).updateAdminUserIds(conversation);
        }

        Intent dataIntent = new Intent();
        dataIntent.putExtra("conversation_id", conversation.getConversation_id());
        dataIntent.putExtra("contact_user_id", userId);

        setResult(RESULT_OK, dataIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the conversation id with RESULT_OK, the same result as the title back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent dataIntent = new Intent();
            dataIntent.putExtra("conversation_id", conversation.getConversation_id());
            setResult(RESULT_OK, dataIntent);
            finish();
        }
        return false;
    }

    /**
     * Applies the conversation's scene state to the views: a secrecy conversation locks the invite
     * switch on, and a scene conversation with a config shows its template name and makes the
     * escalate row inert. The quick bar switch is set from the config, or from
     * ChatTplConfigHelper's callback when there is none. Called from initViews and after an
     * escalate result.
     */
    private void refreshSceneSettings() {
        // adjust secrecy chat option.
        if (ChatMessageHelper.isSecrecyConversation(conversation)) {
            inviteSwitch.setChecked(true);
            inviteSwitch.setEnabled(false);
        }
        // adjust scene group option.
        ChatScenesConfig chatSceneConfig = conversation.getConv_scene_config();
        if (ChatMessageHelper.isSceneConversation(conversation) && chatSceneConfig != null) {
            escalateValueView.setText(chatSceneConfig.getConv_scene_template_name());
            escalateValueView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Removing the trailing drawable and the click listener leaves the escalate row
            // showing only the template name, with no way to open the escalate screen from it.
            escalateLayout.setOnClickListener(null);
        }

        if (chatSceneConfig == null) {
            ChatTplConfigHelper.getInstance().isIs_dis_quickbar(this, conversation, result -> quickPluginSwitch.setChecked(result));
        } else {
            quickPluginSwitch.setChecked(chatSceneConfig.isIs_dis_quickbar());
        }
        // Each toggle needs a network connection; otherwise only a toast is shown and the switch
        // stays in its new position.
        quickPluginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (KitCommonUtils.isNetworkAvailable(ConversationManagementActivity.this)) {
                    EscalateChatParams escalateChatParams = new EscalateChatParams(conversation.getConversation_id());
                    escalateChatParams.setIs_dis_quickbar(isChecked);
                    new ConversationService().updateQuickbarSetting(escalateChatParams,
                            new ViewCallBack(ConversationManagementActivity.this) {
                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }

                                @Override
                                public void success(Object data) {
                                    super.success(data);
                                    // A non-null reply is parsed into a fresh Conversation, saved,
                                    // and broadcast with the app signature permission, so only
                                    // receivers holding that permission get it; the parsed
                                    // conversation then replaces the held one. A null reply
                                    // changes nothing.
                                    if (data == null) return;
                                    JSONObject json = (JSONObject) data;
                                    Conversation conv = new MessageParser().parseConversation(mContext, json);
                                    ChatDatabase.getInstance(ConversationManagementActivity.this).updateSceneConfig(conv);
                                    AppSessionState.getInstance().enterFullScreen();
                                    Intent intent = new Intent("com.welbefen.action.conversation.update");
                                    intent.putExtra("updatedConversation", conv);
                                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                                    conversation = conv;
                                }
                            });
                } else {
                    KitCommonUtils.showToastResId(ConversationManagementActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        inviteSwitch = (Switch) findViewById(R.id.conversatin_invite_check);
        nameModifySwitch = (Switch) findViewById(R.id.conversatin_name_modify);
        adminTransferLayout = (LinearLayout) findViewById(R.id.conversatin_admin_right_transfer);
        inviteDoneView = findViewById(R.id.conversatin_invite_done);
        inviteTipView = (TextView) findViewById(R.id.mx_label_group_invite_tip);
        changeNameView = findViewById(R.id.mx_label_management_change_name);
        dissolveGroupLayout = (RelativeLayout) findViewById(R.id.conversatin_admin_dissolve_group);
        escalateLayout = (LinearLayout) findViewById(R.id.conversatin_escalate_layout);
        escalateValueView = (TextView) findViewById(R.id.conversatin_escalate_value);
        fileSaveCloudLayout = (LinearLayout) findViewById(R.id.conversation_file_save_cloud);
        fileSaveCloudTipView = (TextView) findViewById(R.id.mx_label_group_file_save_cloud_tip);
        fileSaveCloudSwitch = (Switch) findViewById(R.id.conversatin_file_save_cloud_check);
        quickPluginLayout = (LinearLayout) findViewById(R.id.conversation_quick_plugin_layout);
        quickPluginTipView = (TextView) findViewById(R.id.mx_label_chat_quick_plugin_tip);
        quickPluginSwitch = (Switch) findViewById(R.id.conversation_quick_plugin_check);

        // Converts the stored scene config before reading it, then sets the folder switch from its
        // enable-folder flag, so a missing config leaves the switch off. The folder switch's
        // listener is attached only later in initViews, so this sends nothing.
        if (this.conversation != null) {
            conversation.convertChatSceneConfig();
            ChatScenesConfig enable_folder_conversation_template = conversation.getConv_scene_config();
            if (enable_folder_conversation_template != null && enable_folder_conversation_template.isIs_enable_folder()) {
                fileSaveCloudSwitch.setChecked(true);
            } else {
                fileSaveCloudSwitch.setChecked(false);
            }
        }

        changeNameLayout = (LinearLayout) findViewById(R.id.mx_label_management_change_name);

        adminCountView = (TextView) findViewById(R.id.tv_admin_count);
        adminManageContainer = (LinearLayout) findViewById(R.id.mx_conversation_admin_manage_container);
        adminGridView = (ConversationSettingGridView) findViewById(R.id.gv_admin);
        // The adapter is built over adminDisplayList, which is still empty here; initData fills
        // it. AdminPickerHandler handles messages sent to the handler given to the adapter: 0
        // opens the add picker and 5 the remove picker.
        adminAdapter = new MemberGridAdapter(this, adminDisplayList);
        adminAdapter.setHandler(new AdminPickerHandler());
        adminAdapter.setConversation(conversation);
        adminAdapter.setAdminMode(true);
        adminGridView.setAdapter(adminAdapter);
        adminAdapter.notifyDataSetChanged();

        titleLeftButton.setVisibility(View.VISIBLE);
        // Starting switch values are set before the listeners below are attached, so setting them
        // triggers no database writes or network calls.
        inviteSwitch.setChecked(conversation.isInvite());
        nameModifySwitch.setChecked(conversation.isOnlyAdminChangeName());

        titleView.setText(R.string.mx_label_group_management);

        // Fixed groups hide the invite, rename and dissolve controls. Otherwise a department
        // conversation hides invite and dissolve but keeps rename, and any other group shows all
        // of them.
        if (isFixedGroup()) {
            inviteDoneView.setVisibility(View.GONE);
            inviteTipView.setVisibility(View.GONE);
            changeNameView.setVisibility(View.GONE);
            dissolveGroupLayout.setVisibility(View.GONE);
        } else {
            if (conversation.isIs_dept_conv()) {
                ///部门讨论组要隐藏邀请权限
                inviteDoneView.setVisibility(View.GONE);
                inviteTipView.setVisibility(View.GONE);
                dissolveGroupLayout.setVisibility(View.GONE);
            } else {
                inviteDoneView.setVisibility(View.VISIBLE);
                inviteTipView.setVisibility(View.VISIBLE);
                dissolveGroupLayout.setVisibility(View.VISIBLE);
            }
            changeNameView.setVisibility(View.VISIBLE);
        }
        ConversationMessageHelper conversationHelper = ConversationMessageHelper.getInstance();
        // When isAdmin reports true for the conversation's current user id, the transfer,
        // dissolve, invite and admin-management controls are hidden, overriding the visibility set
        // just above.
        if (conversationHelper.isAdmin(conversation, conversation.getCurrent_user_id())) {
            adminTransferLayout.setVisibility(View.GONE);
            dissolveGroupLayout.setVisibility(View.GONE);
            inviteDoneView.setVisibility(View.GONE);
            adminManageContainer.setVisibility(View.GONE);
            inviteTipView.setVisibility(View.GONE);
        }

        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent dataIntent = new Intent();
                dataIntent.putExtra("conversation_id", conversation.getConversation_id());
                setResult(RESULT_OK, dataIntent);
                finish();
            }
        });

        // Same flow as the quick bar switch but for the folder flag: with a network connection it
        // sends updateFolderSetting, and a non-null reply is saved, broadcast and adopted as the
        // held conversation.
        fileSaveCloudSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (KitCommonUtils.isNetworkAvailable(ConversationManagementActivity.this)) {
                    EscalateChatParams escalateChatParams = new EscalateChatParams(conversation.getConversation_id());
                    escalateChatParams.setIs_enable_folder(isChecked);
                    new ConversationService().updateFolderSetting(escalateChatParams,
                            new ViewCallBack(ConversationManagementActivity.this) {
                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }

                                @Override
                                public void success(Object data) {
                                    super.success(data);
                                    if (data == null) return;
                                    JSONObject json = (JSONObject) data;
                                    Conversation conv = new MessageParser().parseConversation(mContext, json);
                                    ChatDatabase.getInstance(ConversationManagementActivity.this).updateSceneConfig(conv);
                                    AppSessionState.getInstance().enterFullScreen();
                                    Intent intent = new Intent("com.welbefen.action.conversation.update");
                                    intent.putExtra("updatedConversation", conv);
                                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                                    conversation = conv;
                                }
                            });
                } else {
                    KitCommonUtils.showToastResId(ConversationManagementActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                }
            }
        });

        inviteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (KitCommonUtils.isNetworkAvailable(ConversationManagementActivity.this)) {
                    // The flag is stored locally as the string 'true' or 'false' and written to
                    // the database first; syncInviteConfirm then sends it with a plain
                    // ViewCallBack, so this screen handles no reply.
                    String invite = String.valueOf(inviteSwitch.isChecked());

                    conversation.setInvite_confirm(invite);
                    ChatDatabase.getInstance(ConversationManagementActivity.this).updateInviteConfirm(conversation);
                    AppSessionState.getInstance().enterFullScreen();
                    new ConversationService().syncInviteConfirm(invite, conversation.getConversation_id(),
                            new ViewCallBack(ConversationManagementActivity.this));
                } else {
                    KitCommonUtils.showToastResId(ConversationManagementActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                }
            }
        });

        nameModifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (KitCommonUtils.isNetworkAvailable(ConversationManagementActivity.this)) {

                    // Same order as the invite switch: the local value and database row first,
                    // then modifyConversationName sends the flag string.
                    String nameModify = String.valueOf(nameModifySwitch.isChecked());
                    conversation.setOnly_admin_change_name(nameModify);
                    ChatDatabase.getInstance(ConversationManagementActivity.this).updateOnlyAdminChangeName(conversation);
                    AppSessionState.getInstance().enterFullScreen();
                    new ConversationService().modifyConversationName(nameModify, conversation.getConversation_id(),
                            new ViewCallBack(ConversationManagementActivity.this));
                } else {
                    KitCommonUtils.showToastResId(ConversationManagementActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                }
            }
        });

        // Opens the person picker in new-admin mode; its result arrives as REQUEST_TRANSFER_ADMIN
        // carrying the chosen contact_user_id.
        adminTransferLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationManagementActivity.this, ConversationAtPersonActivity.class);
                intent.putExtra("conversation_id", conversation.getConversation_id());
                intent.putExtra("new_admin", true);
                intent.putExtra("conversation_at_conversation", conversation);
                intent.putExtra("contact_peoples_title",
                        getString(R.string.mx_label_group_select_new_admin));
                startActivityForResult(intent, REQUEST_TRANSFER_ADMIN);
            }
        });

        // Dissolving asks for confirmation first. Only on server success is the conversation
        // deleted locally, the chat list refreshed and 'dissove_id' returned before finishing, and
        // a failure leaves the screen open.
        dissolveGroupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MXDialog.Builder builder = new MXDialog.Builder(ConversationManagementActivity.this);
                builder.setTitle(getResources().getString(R.string.mx_label_group_management_dialog_title));
                builder.setMessage(getResources().getString(R.string.mx_label_group_management_dialog_message));
                builder.setPositiveButton(getResources().getString(R.string.mx_dialog_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new ConversationService().breakUpConversation(conversation.getConversation_id(),
                                new ViewCallBack(ConversationManagementActivity.this) {

                                    @Override
                                    public void failure(MXError error) {
                                        super.failure(error);
                                    }

                                    @Override
                                    public void success(Object data) {
                                        super.success(data);

                                        ChatDatabase.getInstance(ConversationManagementActivity.this).deleteConversation(conversation);
                                        ChatController.getInstance().refreshChatList(context);
                                        KitCommonUtils.showToast(context, getResources().getString(R.string.mx_delete_converastion_dailog_success),
                                                Toast.LENGTH_SHORT);
                                        Intent dataIntent = new Intent();
                                        dataIntent.putExtra("dissove_id", conversation.getConversation_id());
                                        setResult(RESULT_OK, dataIntent);
                                        finish();
                                    }
                                });
                    }
                }).setNegativeButton(getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        // Both screens start with REQUEST_ESCALATE, whose value matches REQUEST_ESCALATE_ALT, so
        // their results go through the updated-conversation case in onActivityResult.
        escalateLayout.setOnClickListener(v -> ConversationEscalateActivity.start(this, conversation.getConversation_id(), REQUEST_ESCALATE));

        findViewById(R.id.conversation_admin_banned_post).setOnClickListener(v -> {
            ConversationBannedPostActivity.start(this, conversation.getConversation_id(), REQUEST_ESCALATE);
        });

        // Runs only after every view field above is bound, since refreshSceneSettings uses the
        // invite and quick bar switches and the escalate views.
        refreshSceneSettings();

        // The escalate row and quick bar controls show only when the scene group feature is on.
        // This check comes after refreshSceneSettings, so it alone decides their visibility.
        if (FeatureChecker.getInstance(this).isSceneGroupEnabled()) {
            escalateLayout.setVisibility(View.VISIBLE);
            quickPluginLayout.setVisibility(View.VISIBLE);
            quickPluginTipView.setVisibility(View.VISIBLE);
        } else {
            escalateLayout.setVisibility(View.GONE);
            quickPluginLayout.setVisibility(View.GONE);
            quickPluginTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the current list to the adapter; this is needed because refreshAdminList can point
     * adminDisplayList at a new subList object that the adapter would not otherwise see.
     */
    private void refreshAdminGrid() {
        adminAdapter.setContacts(adminDisplayList);
        adminAdapter.notifyDataSetChanged();
    }

    /**
     * Appends adminContacts to adminDisplayList and keeps the first three, then adds the add cell
     * and, when at least one admin is shown, the remove cell. For example, five admins give three
     * people plus add and remove, five cells in all, while no admins give only the add cell. It
     * expects adminDisplayList to be cleared first, as updateAdmins does.
     */
    private void refreshAdminList() {
        adminDisplayList.addAll(adminContacts);
        if (adminDisplayList.size() > 3) {
            adminDisplayList = adminDisplayList.subList(0, 3);
        }

        ContactPeople addTarget = new ContactPeople(IContact.ContactType.PEOPLE);
        addTarget.setPerson_id(ADD_PLACEHOLDER_ID);
        adminDisplayList.add(addTarget);

        if (adminDisplayList.size() > 1) {
            ContactPeople removeTarget = new ContactPeople(IContact.ContactType.PEOPLE);
            removeTarget.setPerson_id(REMOVE_PLACEHOLDER_ID);
            adminDisplayList.add(removeTarget);
        }

        // The count label uses adminIds, which can exceed the three people shown; tapping it opens
        // the full admin list screen, and the label is hidden when there are no admin ids.
        if (adminIds.size() != 0) {
            adminCountView.setVisibility(View.VISIBLE);
            adminCountView.setText(String.format(getString(R.string.mx_conversation_admin_count), adminIds.size()));
            adminCountView.setOnClickListener(v -> {
                Intent intent = new Intent(this, ConversationSettingAllUserActivity.class);
                intent.putExtra("conversation_key", conversation);
                intent.putExtra("admin", true);
                intent.putExtra("conversation_is_admin", conversation.hasAdminAuthority());
                startActivity(intent);
            });

        } else {

            adminCountView.setVisibility(View.GONE);
        }
        refreshAdminGrid();
    }

    /**
     * Sends the chosen people's ids as one comma-separated string (ids 4 and 8 give '4,8'), with
     * add choosing between adding and removing admins. The server replies with the full admin id
     * array, which replaces adminIds and the conversation's admin_user_ids and is saved. The local
     * contact list is then patched with members and the grid rebuilt.
     */
    private void updateAdmins(final boolean add, final List<ContactPeople> members) {
        if (members == null || members.size() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (ContactPeople p : members) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(p.getPerson_id());
        }

        final String admins = sb.toString();

        new ConversationService().setGroupChatAdmins(conversation, add, admins, new ViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                // The reply is treated as the complete admin list, not a change set, so adminIds
                // is cleared and refilled in the server's order.
                JSONArray jsonArray = (JSONArray) data;
                int index = jsonArray.size();
                StringBuilder sb = new StringBuilder();
                int userId = 0;
                adminIds.clear();
                for (int i = 0; i < index; i++) {
                    userId = jsonArray.getIntValue(i);
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(userId);
                    adminIds.add(String.valueOf(userId));
                }

                MXLog.log("mxdebug", "[ConversationAdminActivity](group_chat_admin_ids) update admin_user_ids {} ", sb.toString());
                conversation.setAdmin_user_ids(sb.toString());
                ChatDatabase.getInstance(context).updateAdminUserIds(conversation);
                MXLog.log("mxdebug", "[ConversationAdminActivity](group_chat_admin_ids) add select person with new size {} ", adminIds.size());

                // adminContacts is patched with the picked people rather than rebuilt from the
                // reply, and removeAll matches entries through ContactPeople's equals.
                if (add) {
                    adminContacts.addAll(members);
                } else {
                    adminContacts.removeAll(members);
                }
                // Clearing first is required because refreshAdminList appends to adminDisplayList
                // rather than replacing it.
                adminDisplayList.clear();
                refreshAdminList();
                refreshAdminGrid();
            }
        });
    }

    /**
     * Reads the conversation and member count from the intent and the signed-in user's id, then
     * collects admins. Each id in admin_user_ids that has a cached person is kept; when
     * interlocutor_user_ids is non-empty, an id must also appear there. For example, admins
     * '1,2,3' and interlocutors '2,3,5' keep 2 and 3, provided both are cached.
     */
    private void handleIntentData() {
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        membersCount = getIntent().getIntExtra("mxkit_conversation_members_count", 0);
        currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        MXLog.log("mxdebug", "[ConversationAdminActivity](group_chat_admin_ids) current admin_user_ids {} ", conversation.getAdmin_user_ids());

        if (conversation != null && !TextUtils.isEmpty(conversation.getAdmin_user_ids())) {
            String adminIdList = conversation.getAdmin_user_ids();
            String[] adminIds = adminIdList.split(",");
            for (String adminId : adminIds) {
                CachePerson cp = PersonCacheManager.getInstance().getCachePerson(this, adminId);
                // Admins with no cached person are skipped, so they appear in neither adminIds nor
                // the grid.
                if (cp == null)
                    continue;
                if (TextUtils.isEmpty(conversation.getInterlocutor_user_ids())) {
                    this.adminIds.add(adminId);
                    addPersonToAdminList(cp);
                } else if (Arrays.asList(conversation.getInterlocutor_user_ids().split(",")).contains(adminId)) {
                    this.adminIds.add(adminId);
                    addPersonToAdminList(cp);
                }
            }
        }

        MXLog.log("mxdebug", "[ConversationAdminActivity](group_chat_admin_ids) select person list size {} ", adminIds.size());
    }

    /**
     * Builds the initial admin grid, relying on initViews having created the adapter and on
     * handleIntentData having filled adminContacts and adminIds.
     */
    private void initData() {
        refreshAdminList();
    }

    /**
     * Copies avatar, name and id from the cached person into a new contact appended to
     * adminContacts; it does not touch adminIds or the grid.
     */
    public void addPersonToAdminList(CachePerson cp) {
        ContactPeople person = new ContactPeople();
        person.setAvatar_url(cp.getAvatar_url());
        person.setPerson_name(cp.getName());
        person.setPerson_id(cp.getPersonID());
        adminContacts.add(person);
    }

    /**
     * An inner Handler bound to the looper of the thread that creates it in initViews; the
     * annotation silences lint's warning about a non-static Handler holding the activity.
     */
    @SuppressLint("HandlerLeak")
    private class AdminPickerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // pick admins to add
            case 0:
                // The current adminIds list is passed as preselected ids, and the picked people
                // come back as REQUEST_ADD_ADMIN to be added.
                MXLog.log("mxdebug", "[ConversationAdminActivity](group_chat_admin_ids) already selected person size {} ", adminIds.size());
                Intent intent = new Intent(ConversationManagementActivity.this, ConversationAtPersonActivity.class);
                intent.putExtra("conversation_at_conversation", conversation);
                intent.putExtra("contact_peoples_title", getString(R.string.mx_contact_choice));
                intent.putExtra("choice_mode_multiple", true);
                intent.putExtra("select_conversation_admins", true);
                intent.putStringArrayListExtra("contact_vip_data_id", adminIds);
                startActivityForResult(intent, REQUEST_ADD_ADMIN);
                break;
            // pick admins to remove
            case 5:
                // Passes the interlocutor ids minus the admin ids as 'contact_vip_data_id'; for
                // example, members '1,2,3' with admin '2' pass ['1','3']. The picked people come
                // back under REQUEST_VIP_SELECT, and updateAdmins removes them as admins.
                String adminIdsText = conversation.getAdmin_user_ids();

                Intent removePickerIntent = new Intent(ConversationManagementActivity.this, ConversationAtPersonActivity.class);
                removePickerIntent.putExtra("conversation_at_conversation", conversation);
                removePickerIntent.putExtra("contact_peoples_title", getString(R.string.mx_contact_choice));
                removePickerIntent.putExtra("choice_mode_multiple", true);
                removePickerIntent.putExtra("select_conversation_admins", true);

                ArrayList<String> adminUserIds = new ArrayList<>();
                if (!TextUtils.isEmpty(adminIdsText)) {
                    adminUserIds.addAll(Arrays.asList(adminIdsText.split(",")));
                }

                String interlocutorIdsText = conversation.getInterlocutor_user_ids();

                ArrayList<String> interlocutorIds = new ArrayList<>();
                if (!TextUtils.isEmpty(interlocutorIdsText)) {
                    // An empty interlocutor string leaves an empty list, so no ids are passed to
                    // the picker.
                    interlocutorIds = new ArrayList<>(Arrays.asList(interlocutorIdsText.split(",")));
                }

                interlocutorIds.removeAll(adminUserIds);

                removePickerIntent.putStringArrayListExtra("contact_vip_data_id", interlocutorIds);
                startActivityForResult(removePickerIntent, REQUEST_VIP_SELECT);
                break;
            default:
                break;
            }
        }
    }
}
