/*
 * Shows a read-only list of chat messages chosen by an id string passed in the intent. initData
 * loads the messages from ChatDatabase and restamps each one as sent by the current identity at
 * the current time. initView then hands that same list to a ConversationMessageAdapter in preview
 * mode and sets a watermark. onCreate sets the layout first, then fills the data, then builds the
 * view, so the adapter receives a list that is already filled.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ConversationMessageAdapter;

public final class ItemByItemPreviewUi extends BaseActivity {

    private final List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
    /**
     * The extra holds a single String, which is passed unchanged to getMessagesByIds.
     */
    public static final String PREVIEW_MSG_IDS_KEY="preview_msg_ids";


    public static void start(Context context, String previewMessageIds) {
        Intent i = new Intent(context, ItemByItemPreviewUi.class);
        i.putExtra(PREVIEW_MSG_IDS_KEY, previewMessageIds);
        context.startActivity(i);
    }

    private void initData() {
        String ids = getIntent().getStringExtra(PREVIEW_MSG_IDS_KEY);
        List<ConversationMessage> messageList = ChatDatabase.getInstance(this).getMessagesByIds(ids);
        // The id is the current identity's id. It is read once and applied to every loaded
        // message.
        int id = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        for (ConversationMessage msg : messageList) {
            // When the id is 0 or negative, no message is changed and each keeps its stored sender
            // and time.
            if (msg != null && id > 0) {
                msg.setSender_id(id);
                msg.setCurrent_user_id(id);
                // The creation time is the current epoch time in milliseconds, written as a
                // decimal string.
                msg.setCreated_at(System.currentTimeMillis() + "");
                msg.noNeedHandle();
            }
        }
        messages.addAll(messageList);
    }

    private void initView() {
        ConversationListView listView = (ConversationListView) findViewById(R.id.listview);
        float density = WindowUtils.getDisplayMetrics(this).density;
        KitCommonUtils.addWaterMark(listView, density);
        // The adapter gets the same list object that initData filled, not a copy.
        ConversationMessageAdapter messageAdapter = new ConversationMessageAdapter(this, messages);
        MXChatMessageInterceptor messageInterceptor = new MXChatMessageInterceptor();
        messageAdapter.setMessageInterceptor(messageInterceptor);
        PreviewHandler handler = new PreviewHandler();
        messageAdapter.setEventHandler(handler);
        messageAdapter.setPreviewUi(true);
        listView.setAdapter(messageAdapter);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up R.id.listview and the
        // title button in it.
        setContentView(R.layout.mx_conversation_message_list);
        initData();
        initView();
    }

    private static class PreviewHandler extends Handler {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, but the event still goes on to the superclass
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
