/*
 * Shows the current user's delayed messages as a paged list fetched through CollectionService, and
 * lets the user mark one or all of them done. Each onResume resets to page 1 and fetches on a new
 * thread, and the load-more listener increments page and fetches the next one. Both paths run
 * initData, then initSenders when senders need syncing, then initMessages, which does all view
 * work on the UI thread. The shared page counter decides at that point whether rows are replaced
 * or appended. After page 1 loads or items are marked done, updateDelayStatus pushes whether any
 * rows remain to ChatToolBarHelper.
 */
package com.welbefen.kit.ui.chat;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.ChatDelayBean;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatDelayAdapter;
import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.LoadMoreListener;
import unnamed.StatusBarUtil;

public class MXChatDelayActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRv;
    private TextView rightTv;
    private ChatDelayAdapter adapter;
    /**
     * 1-based index of the last requested page: reset to 1 on resume, raised before a load-more
     * fetch, lowered again if that fetch fails. initMessages reads it to choose setNewData (page
     * 1) or addData (later pages).
     */
    private int page = 1;
    /**
     * Rows asked for per fetch. On a later page, a result shorter than this calls B() and a full
     * one calls A(); for example 20 rows on page 2 call A(), 7 rows call B().
     */
    private final int PAGE_SIZE = 20;
    /**
     * Read once in onCreate. If it or its identity is null, fetches and item taps do nothing.
     */
    private UserAccount userAccount;
    private TextView mNoData;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(true);
        setContentView(R.layout.mx_chat_at_layout);
        // Clears sender ids left in the shared ChatToolBarHelper singleton, so the
        // getNeedSyncSenders check in initData does not see ids from before this screen opened.
        ChatToolBarHelper.getInstance().clearSyncSenderIds();

        // The black status-bar tint is posted 180 ms after creation; finish() later posts a white
        // tint.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                StatusBarUtil.applyColor(MXChatDelayActivity.this, Color.BLACK, 0.40f);
            }
        }, 180);

        userAccount = CacheManager.getInstance().getCurrentUser();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume refetches page 1 on a new background thread, replacing the listed rows.
        page = 1;
        new Thread() {
            @Override
            public void run() {
                initData();
            }
        }.start();
    }

    /**
     * Runs off the UI thread. If the parsed page names senders needing sync, those are resolved
     * before the list is shown. A failure keeps the list's last contents; on a later page it steps
     * the page back and ends the load-more state.
     */
    private void initData() {

        // Without a current identity nothing is requested and the list keeps whatever it shows.
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }

        CollectionService service = new CollectionService();
        service.getDelayMessages(page, PAGE_SIZE, new ServiceCallback(this) {
            @Override
            public void success(Object data) {

                List<ChatDelayBean> delayBeans = ChatToolBarHelper.getInstance().parseDelayMessages(MXChatDelayActivity.this, data);

                List<Integer> senderIds = ChatToolBarHelper.getInstance().getNeedSyncSenders();

                // Pending sender ids route the parsed rows through initSenders. Otherwise the rows
                // go straight to initMessages.
                if (!senderIds.isEmpty()) {
                    initSenders(senderIds, delayBeans);
                } else {
                    initMessages(delayBeans);
                }
            }

            @Override
            public void failure(MXError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On page 1 a failure changes nothing. On a later page the counter is
                        // stepped back, so a failed fetch of page 3 leaves page at 2, and the next
                        // onLoadMore asks for page 3 again.
                        if (page > 1) {
                            page--;
                            adapter.getLoadMoreModule().A();
                        }
                    }
                });
            }
        });

    }

    private void initMessages(final List<ChatDelayBean> messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A null or empty result on page 1 swaps the list and the all-done button for the
                // empty text. On later pages the rows already shown stay.
                if (messages == null || messages.isEmpty()) {
                    if (page == 1) {
                        // 暂无消息
                        rightTv.setVisibility(View.GONE);
                        mNoData.setVisibility(View.VISIBLE);
                        mRv.setVisibility(View.GONE);
                    }
                } else {
                    rightTv.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    mRv.setVisibility(View.VISIBLE);
                    // Page 1 replaces every row, which is how a resume refreshes the list; later
                    // pages append.
                    if (page > 1) {
                        adapter.addData(messages);
                    } else {
                        adapter.setNewData(messages);
                    }
                }
                // Later pages pick A() or B() by the result size. Page 1 passes I(true) only when
                // a full PAGE_SIZE page came back, so 20 rows give I(true) and 19 give I(false).
                if (page > 1) {
                    if (messages == null || messages.size() < PAGE_SIZE) {
                        adapter.getLoadMoreModule().B();
                    } else {
                        adapter.getLoadMoreModule().A();
                    }
                } else {
                    // Runs after the new rows are set, so the status it saves counts the fresh
                    // page 1.
                    updateDelayStatus();

                    if (messages != null && messages.size() >= PAGE_SIZE) {
                        adapter.getLoadMoreModule().I(true);
                    } else {
                        adapter.getLoadMoreModule().I(false);
                    }
                }
            }
        });
    }

    private void initSenders(final List<Integer> senderIds, final List<ChatDelayBean> delayBeans) {

        // The member request runs on ThreadPoolManager's global single-thread pool, not on the
        // callback's thread. requestConversationMemers returns its result as a boolean.
        ThreadPoolManager.getGlobalSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Joins the ids with commas and no trailing comma; for example ids [12, 7, 30]
                // become "12,7,30".
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < senderIds.size(); i++) {
                    if (i != senderIds.size() - 1) {
                        buffer.append(senderIds.get(i)).append(",");
                    } else {
                        buffer.append(senderIds.get(i));
                    }
                }
                boolean result = ChatToolBarHelper.getInstance().requestConversationMemers(MXChatDelayActivity.this, buffer.toString());
                // Only on true are the pending ids cleared and the parsed rows passed to
                // initMessages. On false they are not shown.
                if (result) {
                    ChatToolBarHelper.getInstance().clearSyncSenderIds();

                    initMessages(delayBeans);
                }

            }
        });

    }

    private void initView() {
        rightTv = (TextView) findViewById(R.id.title_right_all_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(getString(R.string.mx_chat_deal_all));
        rightTv.setOnClickListener(this);

        TextView centerTv = (TextView) findViewById(R.id.tv_title);
        centerTv.setText(getString(R.string.mx_chat_deal_later));

        int theme_titlebar_style = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);

        // Colour of the all-done button. A manager-set skin uses the theme's "group-1" colour.
        // Otherwise titlebar style 1 gives white, style 2 black, and any other value "group-1".
        if (MXThemeSkinPreferenceUtil.getManagerChangeSkin(this)) {
            rightTv.setTextColor(ThemeUtils.getThemeGroupColorInteger(this,"group-1"));
        } else {
            if (theme_titlebar_style == 1) {
                rightTv.setTextColor(Color.WHITE);
            } else if (theme_titlebar_style == 2){
                rightTv.setTextColor(Color.BLACK);
            } else {
                rightTv.setTextColor(ThemeUtils.getThemeGroupColorInteger(this,"group-1"));
            }
        }

        mNoData = (TextView) findViewById(R.id.nodata);
        mNoData.setText(getString(R.string.mx_delay_message_none));

        mRv = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRv.setLayoutManager(layoutManager);

        // The adapter starts empty; rows arrive only through initMessages.
        adapter = new ChatDelayAdapter(this, new ArrayList<ChatDelayBean>());
        mRv.setAdapter(adapter);
        // Load-more bumps page before fetching, and the failure path in initData undoes the bump.
        adapter.getLoadMoreModule().a(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                initData();
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Reads the row from the activity's adapter field, not from the callback's adapter
                // parameter.
                ChatDelayBean delayBean = MXChatDelayActivity.this.adapter.getItem(position);

                if (delayBean == null || userAccount == null || userAccount.getCurrentIdentity() == null) {
                    return;
                }

                // The row's message id is looked up locally for the current identity. If the
                // message or its conversation is missing, or the message status is 4, the same
                // not-exist toast is shown and nothing opens.
                ConversationMessage message = ChatDatabase.getInstance(MXChatDelayActivity.this).getMessageByMessageId(String.valueOf(delayBean.getMessageId()), userAccount.getCurrentIdentity().getId());
                if (message == null) {

                    KitCommonUtils.showToast(MXChatDelayActivity.this, getString(R.string.mx_delay_local_message_not_exist), Toast.LENGTH_SHORT);
                    return;
                }
                UserIdentity userIdentity = userAccount.getCurrentIdentity();
                Conversation conversation = ChatDatabase.getInstance(MXChatDelayActivity.this).getConversation(message.getConversation_id(), userIdentity.getId());
                if (conversation == null) {
                    KitCommonUtils.showToast(MXChatDelayActivity.this, getString(R.string.mx_delay_local_message_not_exist), Toast.LENGTH_SHORT);
                    return;
                }

                if (message.getStatus() == 4) {
                    KitCommonUtils.showToast(MXChatDelayActivity.this, getString(R.string.mx_delay_local_message_not_exist), Toast.LENGTH_SHORT);
                    return;
                }

                // The conversation is pointed at this message's row id and local sort id and
                // flagged as a search result. It then goes through refreshConversation and is put
                // in the intent under "conversation_object".
                conversation.setLast_msg_row_id(message.getId());
                conversation.setLast_msg_row_local_sort_id(message.getLocalSortId());
                conversation.setSearchResult(true);
                Intent intent = new Intent(MXChatDelayActivity.this, ConversationActivity.class);
                KitCommonUtils.refreshConversation(MXChatDelayActivity.this, conversation, intent);
                intent.putExtra("conversation_object", conversation);
                startActivity(intent);
            }
        });

        adapter.setOnItemLongClickListener(new ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                dealItemMessages(position);
                // Returning false after showing the dialog reports the long press as not consumed.
                return false;
            }
        });
        findViewById(R.id.title_left_button).setOnClickListener(this);
    }

    /**
     * hasMessages comes from the adapter's current row count, so callers must update the rows
     * first. With no rows, the empty text replaces the all-done button.
     */
    private void updateDelayStatus() {
        boolean hasMessages = false;
        if (adapter.getItemCount() > 0) {
            hasMessages = true;
        }
        ChatToolBarHelper.getInstance().saveDelayStatus(this, hasMessages);
        ChatToolBarHelper.getInstance().updateToolBarDelayStatus(this, hasMessages);
        if (!hasMessages) {
            rightTv.setVisibility(View.GONE);
            mNoData.setVisibility(View.VISIBLE);
        }
    }

    private void dealItemMessages(final int position) {
        KitCommonUtils.showConfirmDialog(this, getString(R.string.mx_system_tip),
                getString(R.string.mx_delay_message_finish_hint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delayMessageFinish(position);
                    }
                }, null, true);

    }

    private void dealAllMessages() {
        KitCommonUtils.showConfirmDialog(this, getString(R.string.mx_system_tip),
                getString(R.string.mx_delay_message_all_finish_hint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delayMessagesAllFinish();
                    }
                }, null, true);
    }

    /**
     * position is the adapter index captured at long-press time. It is used both to read the
     * message id now and to remove the row once the server confirms.
     */
    private void delayMessageFinish(final int position) {

        final ChatDelayBean delayBean = adapter.getItem(position);

        CollectionService collectionService = new CollectionService();
        // The callback is built with true plus the warning title and in-progress strings. On
        // failure only the base handling runs and the row stays.
        collectionService.markDelayMessageDone(delayBean.getMessageId(), new ServiceCallback(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object data) {
                adapter.remove(position);
                // Runs after the removal, so removing the last row saves false and shows the empty
                // text.
                updateDelayStatus();
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });

    }

    private void delayMessagesAllFinish() {

        CollectionService collectionService = new CollectionService();
        collectionService.markAllDelayMessagesDone(new ServiceCallback(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object data) {
                // After the server accepts, the list is cleared locally instead of refetched.
                // updateDelayStatus then sees zero rows and saves false.
                adapter.setNewData(new ArrayList<ChatDelayBean>());
                updateDelayStatus();
                rightTv.setVisibility(View.GONE);
                mNoData.setVisibility(View.VISIBLE);
                mRv.setVisibility(View.GONE);

            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }

    @Override
    public void finish() {
        // The white tint is posted 10 ms ahead, and super.finish() is called at once, so the tint
        // runs after finishing has begun.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                StatusBarUtil.applyColor(MXChatDelayActivity.this, Color.WHITE, 0);
            }
        }, 10);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen. The all-done button asks for confirmation before marking
        // everything done.
        int id = v.getId();
        if (id == R.id.title_left_button) {
            finish();
        } else if (id == R.id.title_right_all_tv) {
            dealAllMessages();
        }
    }
}
