/*
 * Lets the user choose between a plain group chat and a scene template, then returns the choice to
 * the caller through setResult and finish. A plain chat is returned as the extra "is_normal_chat"
 * set to true, and a template as the extra "chat_template". Templates load asynchronously through
 * ConversationService. The success callback parses them, drops "RegularTemplate" entries and
 * refills showTemplateList in place. The adapter holds that same list, so notifyDataSetChanged is
 * enough to update the grid.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.ChatTemplate;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemClickListener;
import unnamed.ChatTemplateAdapter;

/**
 * 选择会话模版的activity
 */
public class MXSelectChatTemplateActivity extends BaseActivity {
    private ImageButton leftBtn;
    private TextView titleView;
    private RelativeLayout newNormalGroupChat;
    private RecyclerView sceneGroupChatList;
    private ChatTemplateAdapter adapter;
    private TextView sceneGroupTipView;
    private List<ChatTemplate> showTemplateList = new ArrayList<>();

    /**
     * The caller receives the choice in onActivityResult under the given requestCode.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MXSelectChatTemplateActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_select_chat_template_layout);
        leftBtn = findViewById(R.id.title_left_button);
        titleView = findViewById(R.id.title_name);

        // Finishes without setResult, so the caller sees RESULT_CANCELED and no extras.
        leftBtn.setOnClickListener(view -> finish());

        titleView.setText(R.string.mx_create_chat_header_title);

        newNormalGroupChat = findViewById(R.id.mx_new_normal_group_chat_layout);
        sceneGroupChatList = findViewById(R.id.mx_scene_group_chat_list);
        sceneGroupTipView = findViewById(R.id.mx_scene_group_chat_tip);

        newNormalGroupChat.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("is_normal_chat", true);
            setResult(RESULT_OK, intent);
            finish();
        });

        sceneGroupChatList.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter keeps this list object, so later updates must mutate it, never replace it.
        adapter = new ChatTemplateAdapter(showTemplateList);
        adapter.setShowEmptyView(true);
        sceneGroupChatList.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes showTemplateList directly, which stays valid because the
                // adapter displays that same list.
                ChatTemplate chatTemplate = showTemplateList.get(position);
                Intent intent = new Intent();
                // putExtra with a ChatTemplate only compiles if ChatTemplate is Serializable or
                // Parcelable.
                intent.putExtra("chat_template", chatTemplate);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        new ConversationService().getTemplateChatList(new ServiceCallback(MXSelectChatTemplateActivity.this) {
            @Override
            public void failure(MXError error) {
                // Failures only go to the base callback. The grid keeps its initial empty state.
                super.failure(error);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                // A null payload leaves the list, the tip and the grid as they were.
                if (obj == null) {
                    return;
                }
                // Expects a JSONArray, then round-trips it through a JSON string to build typed
                // ChatTemplate objects.
                JSONArray array = (JSONArray) obj;
                List<ChatTemplate> chatTemplateList = JSON.parseArray(array.toJSONString(), ChatTemplate.class);
                List<ChatTemplate> notRegularTemplates = new ArrayList<>();
                for (int i = 0; i < chatTemplateList.size(); i++) {
                    ChatTemplate chatTemplate = chatTemplateList.get(i);
                    // TextUtils.equals is null-safe, so templates with a null type are kept. Null
                    // entries are skipped.
                    if (chatTemplate != null && !TextUtils.equals(chatTemplate.getType(), "RegularTemplate")) {
                        notRegularTemplates.add(chatTemplate);
                    }
                }

                showTemplateList.clear();
                showTemplateList.addAll(notRegularTemplates);
                // With no scene templates, both the tip and the grid are hidden, leaving only the
                // plain group chat option.
                if (showTemplateList.isEmpty()) {
                    sceneGroupTipView.setVisibility(View.GONE);
                    sceneGroupChatList.setVisibility(View.GONE);
                } else {
                    sceneGroupTipView.setVisibility(View.VISIBLE);
                    sceneGroupChatList.setVisibility(View.VISIBLE);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }
}
