/*
 * Shows the messages that ChatToolBarHelper's VIP query returns, with a title button that opens
 * the VIP contact list. The list is loaded on a background thread on every onResume and bound on
 * the UI thread, so it refreshes when the user returns from another screen. Tapping a message
 * opens its conversation. The status bar is tinted shortly after creation and set back to white
 * when the screen closes.
 */
package com.welbefen.kit.ui.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.contact.VipContactActivity;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatAtMessageAdapter;
import unnamed.ItemClickListener;
import unnamed.StatusBarUtil;

public class MXChatVIPActivity extends BaseActivity implements View.OnClickListener {
    private UserAccount userAccount;
    private RecyclerView mRv;
    private ChatAtMessageAdapter adapter;
    private TextView mTvSeven;
    private TextView mNoData;

    @Override
    public void finish() {
        // Posted with a 10 ms delay, so the status bar is reset to white after super.finish has
        // run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StatusBarUtil.applyColor(MXChatVIPActivity.this, Color.WHITE, 0f);
            }
        }, 10);
        super.finish();

    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(true);
        setContentView(R.layout.mx_chat_at_layout);
        // Applied 180 ms later, after the layout is set, using black with 0.4 as the last
        // argument.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StatusBarUtil.applyColor(MXChatVIPActivity.this, 0xff000000, 0.4f);
            }
        }, 180);
        // Read once here; initData and the click handler do nothing without a current identity.
        userAccount = CacheManager.getInstance().getCurrentUser();
        initView();
    }

    public final static int INTENT_REQUEST_CODE_VIP = 4097;

    private void initView() {
        findViewById(R.id.title_right_button).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.mx_vip_contact));
        mTvSeven = (TextView) findViewById(R.id.tv_seven);
        mNoData = (TextView) findViewById(R.id.nodata);
        mNoData.setText(getString(R.string.mx_vip_message_none));
        mRv = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MXChatVIPActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRv.setLayoutManager(layoutManager);
        // Starts empty; initData supplies the rows through setNewData.
        adapter = new ChatAtMessageAdapter(this, new ArrayList<ConversationMessage>());
        mRv.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter mAdapter, View view, int position) {
                // The conversation loaded from the local database gets the tapped message's id and
                // local sort id and is flagged as a search result before it is passed in the
                // intent. A conversation not found locally ends the tap with no action.
                ConversationMessage message = (ConversationMessage) mAdapter.getItem(position);
                if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                    UserIdentity identity = userAccount.getCurrentIdentity();
                    Conversation conversation =
                            ChatDatabase.getInstance(MXChatVIPActivity.this).getConversation(message.getConversation_id(),
                                    identity.getId());
                    if (conversation == null) {
                        return;
                    }
                    conversation.setLast_msg_row_id(message.getId());
                    conversation.setLast_msg_row_local_sort_id(message.getLocalSortId());
                    conversation.setSearchResult(true);
                    Intent intent = new Intent(MXChatVIPActivity.this,
                            ConversationActivity.class);
                    KitCommonUtils.refreshConversation(MXChatVIPActivity.this, conversation, intent);
                    intent.putExtra("conversation_object", conversation);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.title_left_button).setOnClickListener(this);
        findViewById(R.id.title_right_button).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_left_button) {
            finish();
        } else if (viewId == R.id.title_right_button) {
            startActivity(new Intent(MXChatVIPActivity.this, VipContactActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MXLog.log("mxdebug", "[MXChatVIPActivity] onResume!");
        // The query runs off the main thread, with a new thread started on each resume.
        new Thread() {
            @Override
            public void run() {
                initData();
            }
        }.start();
    }

    /**
     * Returns without touching the views when there is no current identity. A null or empty result
     * shows the no-data text and hides the list and the tv_seven label; the adapter keeps its
     * previous rows, which are only hidden.
     */
    private void initData() {
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        final List<ConversationMessage> vipMessages = ChatToolBarHelper.getInstance().queryVipMessages(this);
        MXLog.log("mxdebug", "[MXChatVIPActivity] initData!");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vipMessages != null && !vipMessages.isEmpty()) {
                    mTvSeven.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    mRv.setVisibility(View.VISIBLE);
                    adapter.setNewData(vipMessages);
                } else {
                    mTvSeven.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                    mRv.setVisibility(View.GONE);
                }
            }
        });
    }

}
