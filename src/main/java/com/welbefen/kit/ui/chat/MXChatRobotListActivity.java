/*
 * Lists the chat robots of one conversation and lets an admin switch them on or off and open their
 * settings pages. onCreate reads the conversation id from the intent and looks up admin rights and
 * the open id in the local database. requestChatRobot then fetches the robots, and handleRobotData
 * splits them into the single inlay robot (con_tpl 2) and the custom list backed by the adapter.
 * Toggles from the inlay switch, or from adapter rows via EventHandler, go through
 * changeRobotStatus to putRequestRobotStatus, whose callbacks update add_type and redraw. Each
 * time the inlay row is drawn it also reloads its skill strip through requestInnerRobotSkill.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.MXChatRobot;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatRobotAdapter;
import unnamed.ItemClickListener;

public class MXChatRobotListActivity extends BaseActivity {

    /**
     * Read from the launching intent and set to -1 when the extra is missing; it is passed as is
     * to every service call and to the settings page.
     */
    private int                 conversationId;

    private ImageButton         leftBtn;
    private TextView            titleView;

    private LinearLayout        inlayRobotLayout;
    private TextView            inlayRobotNameView;
    private TextView            inlayRobotDesView;
    private RoundedImageView    inlayRobotAvatarView;

    private ImageView           inlayRightArrowView;
    private View                inlayRightLineView;
    private Switch              inlayRightSwitchView;

    private LinearLayout        inlayRobotSkillHeaderLayout;
    private LinearLayout        inlayRobotSkillLayout;
    private View                inlayRobotSkillLineView;

    private RecyclerView        customRobotView;
    private EventHandler        eventHandler;

    private ChatRobotAdapter    customRobotAdapter;
    /**
     * The same list instance is handed to ChatRobotAdapter in onCreate, so handleRobotData and
     * putRequestRobotStatus change it in place and then notify the adapter; assigning a new list
     * here would leave the adapter showing the old one.
     */
    private List<MXChatRobot>   customRobotList = new ArrayList<>();
    /**
     * Taken from the local conversation in onCreate or, when that is empty, set by
     * refreshConversation; it is sent to settings pages, where String.valueOf turns a null into
     * the text "null".
     */
    private String              conversationOpenId;

    /**
     * The robot with con_tpl 2, drawn in its own row above the list; null hides that row.
     */
    private MXChatRobot         inlayRobot      = null;
    /**
     * True when the local conversation grants admin authority; it gates the switch, the settings
     * arrow and the click handlers, and stays false when no local conversation is found.
     */
    private boolean             creator;

    /**
     * Receives toggle events posted by ChatRobotAdapter. The activity is held only weakly so a
     * queued message does not keep the screen in memory, and messages are dropped once the
     * activity is finishing or destroyed.
     */
    static class EventHandler extends Handler {

        WeakReference<MXChatRobotListActivity> activityRef;

        EventHandler(MXChatRobotListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MXChatRobotListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Only what 1 is handled; any other code is ignored.
            switch (msg.what) {
                case 1:
                    MXChatRobot chatRobot = (MXChatRobot) msg.obj;
                    if (chatRobot == null) {
                        return;
                    }
                    // The robot's current add_type is sent as the status, and success then stores
                    // the opposite; for example add_type 0 sends 0 and becomes 1, so each message
                    // flips the robot once.
                    activity.changeRobotStatus(chatRobot, chatRobot.getAdd_type());
                    break;
            }
        }
    }

    /**
     * Messages with what 1 carry the robot that was acted on, and its current add_type is passed
     * through as the status to send. A robot whose contain_tpl is 1 needs a confirmation dialog
     * first. Cancelling redraws the inlay row or the list so they show the stored state again.
     */
    private void changeRobotStatus(final MXChatRobot chatRobot, final int status) {
        if (chatRobot.getContain_tpl() == 1) {
            KitCommonUtils.showTextButtonsDialog(this,
                    null,
                    getString(R.string.mx_chat_robot_not_contain_tpl_tip),
                    getString(R.string.mx_chat_robot_not_contain_tpl_ok_tip),
                    getString(R.string.mx_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            putRequestRobotStatus(chatRobot, status);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel sends no request, so a redraw is enough to move the control
                            // back: handleInlayRobot resets the inlay switch from add_type, and a
                            // list row is rebound.
                            if (chatRobot.getCon_tpl() == 2) {
                                handleInlayRobot();
                            } else if (customRobotAdapter != null) {
                                customRobotAdapter.notifyDataSetChanged();
                            }
                        }
                    },
                    false);
        } else {
            putRequestRobotStatus(chatRobot, status);
        }
    }

    /**
     * Draws the inlay robot row from inlayRobot, or hides it when null. The switch shows only for
     * an admin and only when the robot can be removed, with checked meaning add_type 0. Every call
     * also fetches the skill strip again.
     */
    private void handleInlayRobot() {
        if (inlayRobot != null) {
            inlayRobotLayout.setVisibility(View.VISIBLE);
            inlayRobotNameView.setText(inlayRobot.getName());
            inlayRobotDesView.setText(inlayRobot.getDescribe());
            String avatarUrl = inlayRobot.getAvatar_url();
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(avatarUrl), inlayRobotAvatarView);
            boolean canChange = inlayRobot.isCan_remove();
            if (canChange && creator) {
                inlayRightSwitchView.setVisibility(View.VISIBLE);
                inlayRightLineView.setVisibility(View.VISIBLE);
                int addType = inlayRobot.getAdd_type();
                if (addType == 0) {
                    inlayRightSwitchView.setChecked(true);
                } else {
                    inlayRightSwitchView.setChecked(false);
                }
                // A new listener is registered on every redraw, after setChecked. It removes
                // itself after its first change, so one flip sends one request. The redraw from
                // the request's callback or from a cancelled dialog attaches a fresh listener.
                inlayRightSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checked sends 1 and unchecked sends 0; on success add_type becomes 0 for
                        // 1 and 1 for 0, so the stored state matches the switch.
                        changeRobotStatus(inlayRobot, isChecked ? 1 : 0);
                        inlayRightSwitchView.setOnCheckedChangeListener(null);
                    }
                });
            } else {
                inlayRightSwitchView.setVisibility(View.GONE);
                inlayRightLineView.setVisibility(View.GONE);
            }
            String customSettingUrl = inlayRobot.getCustom_setting_url();
            // The settings arrow appears only for an admin, and only when the robot has a settings
            // URL.
            if (!creator || TextUtils.isEmpty(customSettingUrl)) {
                inlayRightArrowView.setVisibility(View.GONE);
            } else {
                inlayRightArrowView.setVisibility(View.VISIBLE);
            }
            requestInnerRobotSkill();
        } else {
            inlayRobotLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list returns before anything changes, so earlier data and view visibility
     * stay as they are. Otherwise the custom list is rebuilt and null entries are skipped. A robot
     * with con_tpl 2 becomes inlayRobot, and if several have it, the last one wins.
     */
    private void handleRobotData(List<MXChatRobot> robotList) {
        if (robotList == null || robotList.isEmpty()) {
            return;
        }

        customRobotList.clear();

        for (MXChatRobot chatRobot : robotList) {
            if (chatRobot == null) {
                continue;
            }
            boolean isInlay = chatRobot.getCon_tpl() == 2;
            if (isInlay) {
                inlayRobot = chatRobot;
            } else {
                customRobotList.add(chatRobot);
            }
        }

        handleInlayRobot();

        // With no custom robots, the list view keeps whatever visibility the layout gave it and
        // the adapter is not notified.
        if (customRobotList.isEmpty()) {
            return;
        }
        customRobotView.setVisibility(View.VISIBLE);
        if (customRobotAdapter != null) {
            customRobotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a NativeOperation from the URL, adds the robot avatar and the conversation's open id
     * and id as extra params, and tries to launch it as an app. When launchAnyUrl returns false,
     * the URL and the same params open in MXWebActivity instead. An empty URL does nothing.
     */
    private void openCustomSetting(String settingUrl, String robotAvatarUrl) {
        if (TextUtils.isEmpty(settingUrl)) {
            return;
        }
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(settingUrl);
        Map<String, String> extParamsMap = nativeOperation.getExtParamMap();
        extParamsMap.put("robot_avatar_url", robotAvatarUrl);
        extParamsMap.put("conversation_openid", String.valueOf(conversationOpenId));
        extParamsMap.put("conversation_id", String.valueOf(conversationId));
        nativeOperation.setScenarioId(1002);

        boolean launchApp = UrlAppLaunchHelper.getInstance().launchAnyUrl(this, nativeOperation, settingUrl, null, true);
        if (!launchApp) {
            Intent in = new Intent(this, MXWebActivity.class);
            in.putExtra("MXKIT_WEB_LAUNCH_URL", settingUrl);
            in.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", nativeOperation.getExtParamForUrl());
            startActivity(in);
        }
    }

    /**
     * Sends the new status for one robot. On failure nothing is stored and the row is redrawn from
     * the old state. On success add_type is set to the opposite of status. A robot whose
     * contain_tpl is 1 is then taken off the screen: inlayRobot is cleared, which hides its row,
     * or the custom robot is removed from the list.
     */
    private void putRequestRobotStatus(final MXChatRobot chatRobot, final int status) {
        ConversationService service = new ConversationService();
        service.changeRobotStatus(conversationId, String.valueOf(chatRobot.getId()), status, new ServiceCallback(MXChatRobotListActivity.this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                boolean isInlay = chatRobot.getCon_tpl() == 2;
                if (isInlay) {
                    handleInlayRobot();
                } else {
                    if (customRobotAdapter != null) {
                        customRobotAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void success(Object object) {
                super.success(object);
                // Holds contain_tpl, read before add_type changes; below, it decides whether the
                // robot leaves the screen.
                int oldAddType = chatRobot.getContain_tpl();
                chatRobot.setAdd_type(status == 1 ? 0 : 1);
                boolean isInlay = chatRobot.getCon_tpl() == 2;
                if (isInlay) {
                    if (oldAddType == 1) {
                        inlayRobot = null;
                    }
                    handleInlayRobot();
                } else {
                    if (customRobotAdapter != null) {
                        if (oldAddType == 1) {
                            customRobotList.remove(chatRobot);
                        }
                        customRobotAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Fetches the conversation from the server with the current identity's network id, keeps its
     * open id for settings pages, and broadcasts the updated conversation only to receivers
     * holding the app signature permission. Nothing runs without a current user or identity, and a
     * failure leaves conversationOpenId unchanged.
     */
    private void refreshConversation() {
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int user_id = currentUser.getCurrentIdentity().getNetwork_id();
            new ConversationService().fetchOcuList(conversationId, user_id, new ServiceCallback(MXChatRobotListActivity.this) {

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object object) {
                    if (object instanceof Conversation) {
                        Conversation conversation = (Conversation) object;
                        conversationOpenId = conversation.getConversation_openid();
                        Intent intent = new Intent("com.welbefen.action.conversation.update");
                        intent.putExtra("updatedConversation", conversation);
                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                    }
                }
            });
        }
    }

    /**
     * Requests this conversation's robots with 0 as the second argument; a non-null result is cast
     * to a robot list and passed to handleRobotData.
     */
    private void requestChatRobot() {
        ConversationService service = new ConversationService();
        service.getRobotList(conversationId, 0, new ServiceCallback(MXChatRobotListActivity.this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                if (object != null) {
                    List<MXChatRobot> robotList = (List<MXChatRobot>) object;
                    handleRobotData(robotList);
                }
            }
        });
    }

    /**
     * Uses the open id of the locally stored conversation, not the field. It returns without
     * touching the skill views when the user, identity, conversation or open id is missing.
     */
    private void requestInnerRobotSkill() {
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        int identityId = currentUser.getCurrentIdentity().getId();
        Conversation conversation = ChatDatabase.getInstance(this).getConversation(conversationId, identityId);
        if (conversation == null) {
            return;
        }
        String conversationOpenId = conversation.getConversation_openid();
        if (TextUtils.isEmpty(conversationOpenId)) {
            return;
        }
        ConversationService service = new ConversationService();
        service.fetchRobotSkill(conversationOpenId, new ServiceCallback(MXChatRobotListActivity.this) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                // The header, strip and divider are hidden unless the reply has code 200 and a
                // non-empty data array.
                boolean needHide = true;
                if (object != null) {
                    JSONObject result = (JSONObject) object;
                    int code = result.getIntValue("code");
                    if (code == 200) {
                        JSONArray dataArray = result.getJSONArray("data");
                        if (dataArray != null && !dataArray.isEmpty()) {
                            needHide = false;
                            // Clearing first stops repeated calls, one per redraw of the inlay
                            // row, from stacking duplicate skill items.
                            inlayRobotSkillLayout.removeAllViews();
                            inlayRobotSkillHeaderLayout.setVisibility(View.VISIBLE);
                            inlayRobotSkillLayout.setVisibility(View.VISIBLE);
                            inlayRobotSkillLineView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < dataArray.size(); i++) {
                                JSONObject skillObject = dataArray.getJSONObject(i);
                                String skillName = skillObject.getString("name");
                                String skillIconUrl = skillObject.getString("icon");
                                LinearLayout itemLayout = new LinearLayout(MXChatRobotListActivity.this);
                                // Zero width with weight 1 splits the row evenly; for example,
                                // four skills each take a quarter of the strip's width.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.weight = 1;
                                itemLayout.setOrientation(LinearLayout.VERTICAL);
                                params.gravity = Gravity.CENTER_HORIZONTAL;
                                View itemView = View.inflate(MXChatRobotListActivity.this,
                                        R.layout.mx_chat_inlay_robot_skill_layout,
                                        null);
                                TextView skillNameView = itemView.findViewById(R.id.mx_chat_robot_skill_name_view);
                                ImageView skillImageView = itemView.findViewById(R.id.mx_chat_robot_skill_icon_view);
                                skillNameView.setText(skillName);
                                ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(skillIconUrl), skillImageView);
                                itemLayout.addView(itemView);
                                inlayRobotSkillLayout.addView(itemLayout, params);
                            }
                        }
                    }
                }
                if (needHide) {
                    inlayRobotSkillHeaderLayout.setVisibility(View.GONE);
                    inlayRobotSkillLayout.setVisibility(View.GONE);
                    inlayRobotSkillLineView.setVisibility(View.GONE);
                    inlayRobotSkillLayout.removeAllViews();
                }
            }
        });
    }

    /**
     * Opens this screen for a conversation; the id travels as the conversation_id extra that
     * onCreate reads.
     */
    public static void start(Context context, int conversationId) {
        Intent intent = new Intent(context, MXChatRobotListActivity.class);
        intent.putExtra("conversation_id", conversationId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_chat_robot_list_layout);

        leftBtn = findViewById(R.id.title_left_button);
        titleView = findViewById(R.id.title_name);
        leftBtn.setOnClickListener(v -> finish());
        titleView.setText(R.string.mx_chat_robot_list_title);

        conversationId = getIntent().getIntExtra("conversation_id", -1);
        inlayRobotLayout = findViewById(R.id.mx_chat_inlay_robot_layout);
        inlayRobotNameView = findViewById(R.id.mx_chat_inlay_robot_name);
        inlayRobotDesView = findViewById(R.id.mx_chat_inlay_robot_des);
        inlayRobotAvatarView = findViewById(R.id.mx_chat_inlay_robot_icon);
        inlayRobotSkillLayout = findViewById(R.id.mx_chat_robot_skill_layout);
        inlayRobotSkillHeaderLayout = findViewById(R.id.mx_chat_robot_skill_head_layout);
        inlayRobotSkillLineView = findViewById(R.id.mx_chat_robot_skill_line);

        inlayRightArrowView = findViewById(R.id.mx_chat_inlay_robot_right_arrow);
        inlayRightLineView = findViewById(R.id.mx_chat_inlay_robot_right_line_view);
        inlayRightSwitchView = findViewById(R.id.mx_chat_inlay_robot_switch_view);

        customRobotView = findViewById(R.id.mx_custom_robot_layout);
        customRobotView.setLayoutManager(new LinearLayoutManager(MXChatRobotListActivity.this));
        eventHandler = new EventHandler(this);

        // Without a current user or identity, onCreate stops here: no adapter is set and no robots
        // are requested, which is why other methods check customRobotAdapter for null.
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        int identityId = currentUser.getCurrentIdentity().getId();
        Conversation conversation = ChatDatabase.getInstance(this).getConversation(conversationId, identityId);
        if (conversation != null) {
            creator = conversation.hasAdminAuthority();// 能否操作的前提
            conversationOpenId = conversation.getConversation_openid();
        }
        // If the local record has no open id, it is fetched from the server while the robots load.
        if (TextUtils.isEmpty(conversationOpenId)) {
            refreshConversation();
        }

        customRobotAdapter = new ChatRobotAdapter(customRobotList);
        customRobotAdapter.setCreator(creator);
        customRobotAdapter.setEventHandler(eventHandler);
        customRobotView.setAdapter(customRobotAdapter);
        if (creator) {
            // Shown for admins before any robot is loaded; handleInlayRobot later hides it when
            // the inlay robot has no settings URL.
            inlayRightArrowView.setVisibility(View.VISIBLE);
            customRobotAdapter.setOnItemClickListener(new ItemClickListener() {

                @Override
                public void onItemClick(BaseQuickAdapter mAdapter, View view, int position) {
                    // position indexes the shared customRobotList directly.
                    MXChatRobot chatRobot = customRobotList.get(position);
                    if (chatRobot == null) {
                        return;
                    }
                    String settingUrl = chatRobot.getCustom_setting_url();
                    String robotAvatarUrl = chatRobot.getAvatar_url();
                    if (TextUtils.isEmpty(settingUrl)) {
                        return;
                    }
                    openCustomSetting(settingUrl, robotAvatarUrl);
                }
            });
            // The inlay row reads inlayRobot at click time, so it follows later updates;
            // openCustomSetting ignores an empty URL.
            inlayRobotLayout.setOnClickListener(v -> {
                if (inlayRobot == null) {
                    return;
                }
                String settingUrl = inlayRobot.getCustom_setting_url();
                String robotAvatarUrl = inlayRobot.getAvatar_url();
                openCustomSetting(settingUrl, robotAvatarUrl);
            });
        } else {
            inlayRightArrowView.setVisibility(View.GONE);
        }
        requestChatRobot();
    }

}
