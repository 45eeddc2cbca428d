/*
 * Shows the entry screen for starting a group chat, offering a plain group chat through the
 * contact picker and a two-column grid of scene templates fetched from ConversationService.
 * Templates arrive asynchronously as a JSON array, are filtered and copied into showTemplateList,
 * and the adapter is notified. Tapping a template opens MXSceneGroupChatDetailActivity, while the
 * plain row opens the picker with request code 1001. Whichever child returns RESULT_OK, its Intent
 * is passed back unchanged as this screen's own result and the screen closes, so the caller reads
 * the same extras on both paths.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.ChatTemplate;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatTemplateAdapter;
import unnamed.ItemClickListener;

public class MXCreateChatActivity extends BaseActivity {

    private ImageButton leftBtn;
    private TextView titleView;
    private LinearLayout newNormalGroupChat;
    private RecyclerView sceneGroupChatList;
    /**
     * Backs the template grid; the item click handler indexes it by adapter position, so it must
     * hold exactly what the adapter shows.
     */
    private List<ChatTemplate> showTemplateList = new ArrayList<>();
    private TextView sceneGroupTipView;
    private ChatTemplateAdapter adapter;

    /**
     * The caller's onActivityResult receives either the contact picker's Intent or the scene
     * detail screen's Intent, both forwarded by onActivityResult below.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MXCreateChatActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child, for example one closed with back, leaves this screen open so the user
        // can choose again.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 10001 is the detail screen's request code and 1001 is the picker launched below; passing
        // data through unchanged keeps the extras each child set.
        if (requestCode == MXSceneGroupChatDetailActivity.SCENE_GROUP_CHAT_REQUEST_CODE
                || requestCode == 1001) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_create_chat_layout);

        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        leftBtn.setOnClickListener(v -> finish());
        titleView.setText(R.string.mx_create_chat_header_title);
        newNormalGroupChat = (LinearLayout) findViewById(R.id.mx_new_normal_group_chat_layout);
        sceneGroupChatList = (RecyclerView) findViewById(R.id.mx_scene_group_chat_list);
        sceneGroupTipView = (TextView) findViewById(R.id.mx_scene_group_chat_tip);

        newNormalGroupChat.setOnClickListener(v -> {
            // Departments are selectable together with their child departments, and the current
            // user cannot be selected.
            ContactsParams params = new ContactsParams.Builder()
                    .setMode(101)
                    .setDeptSelectAble(true)
                    .setJudgeImPermission(true)
                    .setSelectDeptContainChild(true)
                    .setAllowSelectSelf(false)
                    .build(MXCreateChatActivity.this);
            ContactIntentAdapter.getInstance().startContactActivityForResult(MXCreateChatActivity.this, params, 1001);
        });
        sceneGroupChatList.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ChatTemplateAdapter(showTemplateList);
        sceneGroupChatList.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChatTemplate item = showTemplateList.get(position);
                MXSceneGroupChatDetailActivity.startForResult(MXCreateChatActivity.this, item);
            }
        });

        ConversationService service = new ConversationService();
        // Runs on each onCreate; until success is called the grid has an empty list.
        service.getTemplateChatList(new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                // Only delegates to the base callback, so on failure the list stays empty and the
                // views keep their layout visibility.
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                // A null payload returns before any visibility change or refresh.
                if (data == null) return;
                JSONArray array = (JSONArray) data;
                // The payload is cast to JSONArray, serialized again and parsed into ChatTemplate
                // objects.
                List<ChatTemplate> itemList = JSON.parseArray(array.toJSONString(), ChatTemplate.class);
                // Regular templates are not offered as scene group chats
                List<ChatTemplate> showList = new ArrayList<>();
                for(int j=0; j < itemList.size(); j++){
                    ChatTemplate ct = itemList.get(j);
                    // Null entries are skipped too; a response of three templates, one of type
                    // "RegularTemplate", leaves two tiles.
                    if(ct!=null && ! TextUtils.equals(ct.getType(),"RegularTemplate")){
                        showList.add(ct);
                    }
                }
                // Clearing first replaces the contents rather than appending, and the list is
                // refilled in place before the adapter is notified.
                showTemplateList.clear();
                showTemplateList.addAll(showList);
                // The tip text and the grid are hidden or shown together, so an empty result
                // leaves no header over an empty grid.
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
