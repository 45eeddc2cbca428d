/*
 * Lists chat templates in a two-column grid for one conversation, and returns the updated
 * Conversation once a chosen template leads to one. onCreate loads the list through
 * ConversationService, drops null entries and those of type "RegularTemplate", and refreshes the
 * adapter. Picking a template opens EscalateSceneChatDetailActivity for a result. The updated
 * conversation can arrive either as that result or as a "mx_transform_scene_chat" broadcast. Both
 * routes end in finishWithConversation, which returns it under "conversation_update" with
 * RESULT_OK. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.ChatTemplate;
import com.welbefen.kit.ui.chat.EscalateSceneChatDetailActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatTemplateAdapter;
import unnamed.ItemClickListener;

/**
 * 场景转交列表
 */
public class ConversationEscalateActivity extends BaseActivity {
    private ImageButton backButton;
    private TextView titleView;
    private ChatTemplateAdapter adapter;
    private RecyclerView templateList;
    /**
     * This one list object is handed to the adapter and read by the click handler. success clears
     * and refills it in place instead of replacing it, so a clicked position indexes the same list
     * the adapter was built on.
     */
    private List<ChatTemplate> templates = new ArrayList<>();
    /**
     * Stays -1 when the caller sends no id.
     */
    private int conversationId;

    /**
     * Both the result path and the broadcast path end here; a missing extra means a null
     * conversation is returned.
     */
    private void finishWithConversation(Conversation conversation) {
        Intent intent = new Intent();
        intent.putExtra("conversation_update", conversation);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The caller's requestCode comes back with the "conversation_update" result.
     */
    public static void start(Activity activity, int conversationId, int requestCode) {
        Intent intent = new Intent(activity, ConversationEscalateActivity.class);
        intent.putExtra("conversation_id", conversationId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reply is forwarded, whatever its request code.
        if(resultCode == RESULT_OK){
            Conversation conversation = (Conversation) data.getSerializableExtra("conversation_update");
            finishWithConversation(conversation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_escalate_layout);
        backButton = findViewById(R.id.title_left_button);
        titleView = findViewById(R.id.title_name);

        backButton.setOnClickListener(v -> finish());
        titleView.setText(R.string.mx_conversation_manager_escalate_text);
        conversationId = getIntent().getIntExtra("conversation_id", -1);

        templateList = (RecyclerView) findViewById(R.id.mx_chat_template_list_view);
        templateList.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ChatTemplateAdapter(templates);
        templateList.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChatTemplate chatTemplate = templates.get(position);
                EscalateSceneChatDetailActivity.startForResult(ConversationEscalateActivity.this, conversationId, chatTemplate, true);
            }
        });

        ConversationService conversationService = new ConversationService();
        conversationService.getTemplateChatList(new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                // Both callbacks call super first so that ServiceCallback's own handling runs;
                // failure adds nothing beyond that.
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                // A null payload leaves the current list untouched; otherwise the payload is cast
                // to a JSONArray, re-serialized and parsed into ChatTemplate objects.
                if (object == null) return;
                JSONArray templateArray = (JSONArray) object;
                String jsonString = templateArray.toJSONString();
                List<ChatTemplate> chatTemplates = JSON.parseArray(jsonString, ChatTemplate.class);
                // 去掉自由模板
                List<ChatTemplate> ts = new ArrayList<>();
                for (int i = 0; i < chatTemplates.size(); i++) {
                    ChatTemplate chatTemplate = chatTemplates.get(i);
                    if (chatTemplate == null) {
                        continue;
                    }
                    // TextUtils.equals is null-safe, so a template with no type is kept.
                    if (TextUtils.equals(chatTemplate.getType(), "RegularTemplate")) {
                        continue;
                    }
                    ts.add(chatTemplate);
                }
                // For example, 5 fetched entries with one null and one "RegularTemplate" leave 3
                // in the grid.
                templates.clear();
                templates.addAll(ts);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mx_transform_scene_chat");
        // Only senders holding the permission from getAppSignaturePermission can deliver this
        // broadcast; the null handler makes onReceive run on the main thread.
        registerReceiver(updateReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
    }

    /**
     * Initialized with the instance, so it exists before onCreate registers it.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "mx_transform_scene_chat")) {
                // Here the conversation comes under "updatedConversation", not the
                // "conversation_update" key used for results.
                Conversation conversation = (Conversation) intent.getSerializableExtra("updatedConversation");
                finishWithConversation(conversation);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after this activity is gone.
        unregisterReceiver(updateReceiver);
    }
}
