/*
 * Shows the detail page of a scene chat template and, in create mode, lets the user escalate a
 * conversation to that template. Callers open it through start or startForResult, passing the
 * template and a create flag; only startForResult also passes a conversation id. onCreate reads
 * these extras, sets the title and binds the template's explanation items to the list. The
 * escalate button asks for confirmation and then calls the service. On success, the returned
 * conversation is parsed, written to the local database, its cached config is cleared, and the
 * activity finishes with RESULT_OK carrying the updated conversation.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.ChatTemplate;
import com.welbefen.kit.internal.im.bean.ChatTemplateDesDetail;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.chat.internal.MXChatQuickAppHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatTemplateDetailAdapter;
import unnamed.MessageParser;

public class EscalateSceneChatDetailActivity extends BaseActivity {

    private ImageButton leftBtn;
    private TextView titleView;
    private RecyclerView detailView;
    private TextView escalateBtn;
    private ChatTemplate chatTemplate;
    private int conversationId;
    private ChatTemplateDetailAdapter adapter;
    /**
     * Defaults to true, matching the default used in onCreate when the "is_create" extra is
     * absent.
     */
    private boolean isCreate = true;

    /**
     * The escalation request runs only after the user confirms. It uses the conversationId and
     * chatTemplate read in onCreate. When the page was opened through start, no id was passed, so
     * the id sent is -1.
     */
    private void showEscalateDialog() {
        KitCommonUtils.showSystemDialog(this, null, getString(R.string.mx_conversation_escalate_warn_dialog_message),
                getString(R.string.mx_conversation_escalate_warn_dialog_ok_message), getString(R.string.mx_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EscalateChatParams escalateChatParams = new EscalateChatParams(conversationId);
                        escalateChatParams.setConv_scene_template_id(chatTemplate.getId());
                        new ConversationService().escalateChat(escalateChatParams,
                                new ServiceCallback(EscalateSceneChatDetailActivity.this) {

                                    @Override
                                    public void failure(MXError mxError) {
                                        super.failure(mxError);
                                    }

                                    @Override
                                    public void success(Object object) {
                                        super.success(object);
                                        // A null result ends the flow quietly: the activity stays
                                        // open and no result is set.
                                        if (object == null) {
                                            return;
                                        }

                                        // The success payload is cast to a fastjson JSONObject, so
                                        // any other payload type would throw here.
                                        JSONObject jsonObject = (JSONObject) object;
                                        MessageParser parser = new MessageParser();
                                        Conversation conversation = parser.parseConversation(mContext, jsonObject);
                                        ChatDatabase conversationDB = ChatDatabase.getInstance(EscalateSceneChatDetailActivity.this);
                                        // The new scene config is stored locally first. Then the
                                        // cached chat config for this user and conversation is
                                        // dropped, and quick-app data is queued to load from the
                                        // server.
                                        conversationDB.updateSceneConfig(conversation);
                                        AppSessionState.getInstance().enterFullScreen();
                                        ChatTplConfigHelper.getInstance().removeChatConfigCache(conversation.getCurrent_user_id(), conversation.getConversation_id());
                                        MXChatQuickAppHelper.getInstance().addLoadDataFromServer(context, conversation.getCurrent_user_id(), conversation.getConversation_id());

                                        // The updated conversation goes back under
                                        // "conversation_update". Only a caller that used
                                        // startForResult receives it.
                                        Intent intent = new Intent();
                                        intent.putExtra("conversation_update", conversation);
                                        EscalateSceneChatDetailActivity.this.setResult(RESULT_OK, intent);
                                        EscalateSceneChatDetailActivity.this.finish();
                                    }
                                });
                    }
                }, null, true);

    }

    /**
     * No conversation id is put in the intent, so conversationId falls back to -1 in onCreate.
     */
    public static void start(Context context, ChatTemplate chatTemplate, boolean isCreate) {
        Intent intent = new Intent(context, EscalateSceneChatDetailActivity.class);
        intent.putExtra("scene_template", chatTemplate);
        intent.putExtra("is_create", isCreate);
        context.startActivity(intent);
    }

    /**
     * The caller gets the result under request code 3003.
     */
    public static void startForResult(Activity activity, int conversationId, ChatTemplate chatTemplate, boolean isCreate) {
        Intent intent = new Intent(activity, EscalateSceneChatDetailActivity.class);
        intent.putExtra("conversation_id", conversationId);
        intent.putExtra("scene_template", chatTemplate);
        intent.putExtra("is_create", isCreate);
        activity.startActivityForResult(intent, 3003);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_escalate_scene_group_chat_detail_layout);

        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        leftBtn.setOnClickListener(v -> finish());
        escalateBtn = (TextView) findViewById(R.id.mx_scene_group_chat_btn);
        // The button background is tinted with the current theme colour. SRC_IN keeps the
        // drawable's shape and replaces its colours.
        Drawable drawable = getResources().getDrawable(R.drawable.mx_create_scene_group_chat_btn_bg);
        drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this), PorterDuff.Mode.SRC_IN);
        escalateBtn.setBackground(drawable);
        escalateBtn.setText(R.string.mx_scene_group_chat_escalate_btn);
        detailView = (RecyclerView) findViewById(R.id.mx_scene_detail_list);
        detailView.setLayoutManager(new LinearLayoutManager(this));
        conversationId = getIntent().getIntExtra("conversation_id", -1);
        chatTemplate = (ChatTemplate) getIntent().getSerializableExtra("scene_template");
        isCreate = getIntent().getBooleanExtra("is_create", true);

        // Without a template, nothing else is set up: the title, the list adapter and the button's
        // click handler all stay unset.
        if (chatTemplate == null) {
            return;
        }
        titleView.setText(chatTemplate.getName());
        // Only create mode shows the button and wires it to the confirmation dialog. Otherwise the
        // button is hidden.
        if (isCreate) {
            escalateBtn.setVisibility(View.VISIBLE);
        } else {
            escalateBtn.setVisibility(View.GONE);
        }
        List<ChatTemplateDesDetail> list = chatTemplate.getDetail_page_explains();
        adapter = new ChatTemplateDetailAdapter(list);
        detailView.setAdapter(adapter);

        if (isCreate) {
            escalateBtn.setOnClickListener(v -> {
                showEscalateDialog();
            });
        }
    }

}
