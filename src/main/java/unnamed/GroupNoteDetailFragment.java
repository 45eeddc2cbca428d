/*
 * Shows one group note: it fetches the note by solitaireId in pages of 15 through ExcelRequest,
 * fills the header views, and builds replyItems, the list the GroupNoteReplyAdapter draws. Replies
 * from each page are inserted at the front of replyItems, and one empty ReplyItem sits at the end
 * as the entry row. Scrolling to the top while idle requests the next page. The adapter and menu
 * dialog post numbered messages to ReplyHandler, which routes them to menu, removal, editing,
 * scrolling and refresh. refresh, getNames and getReplyMap read the bound edit fields to drive the
 * host activity's submit button and hand out edited text.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.groupnote.MXGroupNoteDetailActivity;
import com.welbefen.kit.internal.im.groupnote.bean.GroupNote;
import com.welbefen.kit.internal.im.groupnote.bean.GroupNoteReply;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *    群成员联名 群联名 界面
 */
public class GroupNoteDetailFragment extends AbstractExportFragment {

    /**
     * At most one menu is kept; showReplyMenu dismisses the previous dialog before creating a new
     * one.
     */
    private GroupNoteDialog menuDialog;
    /**
     * Created in onCreateView and given to both the adapter and the menu dialog so their actions
     * come back as messages.
     */
    private Handler handler;
    /**
     * Read from the "solitaire_id" argument set in newInstance; sent with every page request and
     * with the export.
     */
    private String solitaireId;
    /**
     * 用户编辑过的 回复Id
     */
    private List<String> editingReplyIds;
    /**
     * 用户编辑后的 文字
     */
    private List<String> replyContents;

    /**
     * 回复列表
     */
    private List<GroupNoteReply> replies;

    private TextView joinNoteNumView;
    private ImageView creatorAvatarView;
    private TextView titleView;
    private TextView formatView;
    private LinearLayout formatLayout;
    private RecyclerView replyList;
    private LinearLayoutManager layoutManager;
    private View rootView;

    private TextView exportDataView;

    private GroupNoteReplyAdapter adapter;
    /**
     * Same list instance the adapter was built with, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<ReplyItem> replyItems;
    /**
     * Creator id from the note; compared with the current user to show the export view, and read
     * at click time for the export.
     */
    private int authorId;

    /**
     * Largest serNumber seen over all loaded pages, passed to adapter.setStartNumber after each
     * page.
     */
    private int maxSerNumber;
    /**
     * Page of the last successful request, starting at 1 for the first load; load-more raises it
     * before requesting and lowers it again on failure or null data.
     */
    private int pageIndex;
    /**
     * Guards against a second page request while one is in flight.
     */
    private volatile boolean loadingMore;
    /**
     * Set once a page returns fewer than 15 replies or none; after that load-more does nothing.
     */
    private volatile boolean noMoreReplies;
    private ProgressBar loadingView;

    public GroupNoteDetailFragment() {
        replyItems = new ArrayList<>();
        editingReplyIds = new ArrayList<>();
        replyContents = new ArrayList<>();
        replies = new ArrayList<>();
        maxSerNumber = 0;
        pageIndex = 1;
        loadingMore = false;
        noMoreReplies = false;
    }

    /**
     * 添加回复(在开始的时候)
     *
     * @param replies replies
     */
    private void addReplies(List<GroupNoteReply> replies) {
        // With no reply list, only the trailing entry row is added so the list still has its input
        // item; noMoreReplies stays false.
        if (replies == null) {
            ReplyItem replyItem = new ReplyItem();
            replyItems.add(replyItem);
            if (adapter != null) {
                adapter.setStartNumber(maxSerNumber);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // 15 is the page size used in each request; a shorter page is taken as the last one, e.g.
        // 9 replies stops further loads.
        if (replies.size() < 15) {
            noMoreReplies = true;
        }
        for (GroupNoteReply reply : replies) {
            if (reply == null) {
                continue;
            }
            if (maxSerNumber < reply.getSerNumber()) {
                maxSerNumber = reply.getSerNumber();
            }
            ReplyItem replyItem = new ReplyItem();
            replyItem.setReply(reply);
            // Each reply goes to index 0, so a page [a, b, c] ends up as [c, b, a] ahead of the
            // entry row.
            replyItems.add(0, replyItem);
        }
        // The entry row is added after the replies so it is always the last item after the first
        // load.
        ReplyItem replyItem = new ReplyItem();
        replyItems.add(replyItem);
        if (adapter != null) {
            adapter.setStartNumber(maxSerNumber);
            adapter.notifyDataSetChanged();
        }
        // Only a full page, which may have more pages behind it, fixes the list height at 300dp.
        if (replies.size() >= 15) {
            ThreadHelper.runOnMain(() -> {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) replyList.getLayoutParams();
                layoutParams.height = WindowUtils.dip2px(getContext(), 300);
                replyList.setLayoutParams(layoutParams);
            });
        }
        // Posted to the main thread so the jump to the last item, the entry row, follows the data
        // change.
        ThreadHelper.runOnMain(() -> {
            BaseQuickAdapter baseQuickAdapter = adapter;
            if (baseQuickAdapter != null) {
                replyList.scrollToPosition(baseQuickAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Message codes: 1 shows the menu for a ReplyItem, 2 removes an item, 3 starts editing, 4
     * scrolls to the end using arg1 as offset, 5 refreshes, 6 shows the menu for a view. The
     * fragment is held weakly so queued messages do not keep it alive, and each message is dropped
     * once the fragment is gone or detached.
     */
    static class ReplyHandler extends Handler {
        WeakReference<GroupNoteDetailFragment> fragmentRef;

        ReplyHandler(GroupNoteDetailFragment dialog) {
            fragmentRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ReplyItem reply = (ReplyItem) msg.obj;
                GroupNoteDetailFragment fragment = fragmentRef.get();
                if (fragment == null || fragment.isDetached()) {
                    return;
                }
                fragment.showReplyMenu(reply, null);
            } else if (msg.what == 2) {
                ReplyItem replyItem = (ReplyItem) msg.obj;
                GroupNoteDetailFragment fragment = fragmentRef.get();
                if (fragment == null || fragment.isDetached()) {
                    return;
                }
                fragment.removeItem(replyItem);
            } else if (msg.what == 3) {
                ReplyItem replyItem = (ReplyItem) msg.obj;
                GroupNoteDetailFragment fragment = fragmentRef.get();
                if (fragment == null || fragment.isDetached()) {
                    return;
                }
                fragment.startEditingReply(replyItem);
            } else if (msg.what == 4) {
                int offset = msg.arg1;
                GroupNoteDetailFragment fragment = fragmentRef.get();
                if (fragment == null || fragment.isDetached()) {
                    return;
                }
                fragment.scrollToEnd(offset);
            } else if (msg.what == 5) {
                GroupNoteDetailFragment fragment = fragmentRef.get();
                if (fragment == null || fragment.isDetached()) {
                    return;
                }
                fragment.refresh();
            } else if (msg.what == 6) {
                View view = (View) msg.obj;
                GroupNoteDetailFragment fragment = fragmentRef.get();
                if (fragment == null || fragment.isDetached()) {
                    return;
                }
                fragment.showReplyMenu(null, view);
            }
        }
    }

    /**
     * Both guards must pass: one request at a time, and none after the last page.
     */
    private void loadMoreReplies() {
        if (loadingMore) {
            return;
        }
        if (noMoreReplies) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingMore = true;
        // After the first load on page 1, the first load-more asks for page 2.
        pageIndex++;
        ExcelRequest request = new ExcelRequest();
        request.getGroupNote(solitaireId, pageIndex, 15, new ServiceCallback(getContext()) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // Undoing the increment makes the next scroll to the top retry the same page.
                pageIndex--;
                loadingView.setVisibility(View.GONE);
                loadingMore = false;
            }

            @Override
            public void success(Object data) {
                super.success(data);
                loadingView.setVisibility(View.GONE);
                if (data == null) {
                    pageIndex--;
                    loadingMore = false;
                    return;
                }
                GroupNote result = (GroupNote) data;
                List<GroupNoteReply> replies = result.getReplies();

                // An empty page ends paging but keeps pageIndex advanced, since no further request
                // will be made.
                if (replies == null || replies.isEmpty()) {
                    loadingMore = false;
                    noMoreReplies = true;
                    return;
                }

                if (replies.size() < 15) {
                    noMoreReplies = true;
                }
                for (GroupNoteReply reply : replies) {
                    if (reply == null) {
                        continue;
                    }
                    if (maxSerNumber < reply.getSerNumber()) {
                        maxSerNumber = reply.getSerNumber();
                    }
                    ReplyItem replyItem = new ReplyItem();
                    replyItem.setReply(reply);
                    // Each reply of the older page is inserted at index 0, so the page lands above
                    // the items already shown; unlike addReplies, no entry row is added and no
                    // scroll is requested.
                    replyItems.add(0, replyItem);
                }
                if (adapter != null) {
                    adapter.setStartNumber(maxSerNumber);
                    adapter.notifyDataSetChanged();
                }

                // Cleared only after the items are in place, so a scroll event during the update
                // cannot start another request.
                loadingMore = false;
            }
        });
    }

    /**
     * 创建 GroupNoteDetailFragment
     *
     * @param solitaireId solitaireId
     * @return GroupNoteDetailFragment
     */
    public static GroupNoteDetailFragment newInstance(String solitaireId) {
        GroupNoteDetailFragment fragment = new GroupNoteDetailFragment();
        Bundle bundle = new Bundle();
        // Key must match the one read in onCreateView.
        bundle.putString("solitaire_id", solitaireId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 删除 reply 或 replyItem
     *
     * @param replyItem replyItem
     */
    private void removeItem(ReplyItem replyItem) {
        // Removal is by equality, so it works for reply items and the entry row alike.
        replyItems.remove(replyItem);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search that skips the entry row and items without a reply; the id is compared as a
     * string because editingReplyIds holds String.valueOf of the long reply id. Returns null when
     * no item matches, e.g. after removal.
     */
    private ReplyItem findItemByReplyId(String editingReplyId) {
        for (ReplyItem replyItem : replyItems) {
            if (!replyItem.isReply()) {
                continue;
            }
            GroupNoteReply reply = replyItem.getReply();
            if (reply == null) {
                continue;
            }
            if (TextUtils.equals(String.valueOf(reply.getReplyId()), editingReplyId)) {
                return replyItem;
            }
        }
        return null;
    }

    /**
     * 编辑时发听组件变动
     *
     * @param replyItem replyItem
     */
    private void startEditingReply(ReplyItem replyItem) {
        if (getContext() == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (replyItem == null) {
            return;
        }

        long replyId = replyItem.getReply().getReplyId();
        int itemPos = replyItems.indexOf(replyItem);
        // Each id is recorded at most once, so editing the same reply twice does not duplicate it
        // in refresh or getReplyMap.
        if (!editingReplyIds.contains(String.valueOf(replyId))) {
            editingReplyIds.add(String.valueOf(replyId));
        }

        replyItem.setEditing(true);

        // Recomputes the submit state now that this reply counts as being edited.
        refresh();
        // getViewByPosition can return null for a row that is not currently bound, hence the null
        // checks on each view below.
        EditText editText = (EditText) adapter.getViewByPosition(itemPos, R.id.group_note_reply_input);
        TextView contentView = (TextView) adapter.getViewByPosition(itemPos, R.id.group_note_reply_content);
        // 编辑时不显示复制按钮
        TextView copyView = (TextView) adapter.getViewByPosition(itemPos, R.id.mx_group_note_reply_item_copy);
        if (copyView != null) {
            copyView.setVisibility(View.GONE);
        }

        if (editText != null) {
            editText.setVisibility(View.VISIBLE);
            editText.requestFocus();
            // Every keystroke calls refresh so the submit button follows whether any edited field
            // is empty.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    refresh();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The keyboard is shown 200 ms later on the main thread, after focus has been
            // requested.
            ThreadHelper.runOnMain(() -> {
                // 显示软键盘
                KitCommonUtils.showKeyboard(getContext(), editText);
            }, 200);
        }
        if (contentView != null) {
            // INVISIBLE keeps the content's space in the layout while the input field is shown.
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载群联名信息
     */
    private void loadNoteDetail() {
        // First page request; pageIndex is still 1 here.
        loadingView.setVisibility(View.VISIBLE);
        ExcelRequest request = new ExcelRequest();
        request.getGroupNote(solitaireId, pageIndex, 15, new ServiceCallback(getContext()) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                loadingView.setVisibility(View.GONE);
                if (data == null) {
                    return;
                }
                // Without a current user identity nothing is rendered, including the replies.
                UserAccount account = CacheManager.getInstance().getCurrentUser();
                if (account == null || account.getCurrentIdentity() == null) {
                    return;
                }
                int userId = account.getCurrentIdentity().getId();
                GroupNote result = (GroupNote) data;
                authorId = result.getUserId();
                String title = result.getSoTitle();
                String format = result.getSoFormat();
                int replyNum = result.getReplySum();
                String joinNum = result.getTipShow();
                // tipShow is split at its last underscore, e.g. "12_30" gives joined "12" and
                // joinPerson "30" for the format string.
                if (!TextUtils.isEmpty(joinNum) && joinNum.contains("_")) {
                    int index = joinNum.lastIndexOf("_");
                    String joinPerson = joinNum.substring(index + 1);
                    String joined = joinNum.substring(0, index);
                    joinNoteNumView.setText(getString(R.string.mx_chat_group_note_join_group_tip_text, joined, joinPerson));
                }

                CacheEngine engine = CacheEngine.getInstance(getContext());
                // Creator avatar comes from the local cache; when the person is not cached the
                // default avatar is shown.
                CachePerson person = engine.getPersonById(authorId);
                if (person != null) {
                    String avatarUrl = person.getAvatar_url();
                    String name = person.getName();
                    ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(avatarUrl), creatorAvatarView);
                } else {
                    creatorAvatarView.setImageResource(R.drawable.mx_default_icon_avatar);
                }
                titleView.setText(title);
                if (TextUtils.isEmpty(format)) {
                    formatLayout.setVisibility(View.GONE);
                } else {
                    formatLayout.setVisibility(View.VISIBLE);
                    formatView.setText(format);
                }
                // Only the note's creator sees the export view.
                if (userId == authorId) {
                    exportDataView.setVisibility(View.VISIBLE);
                } else {
                    exportDataView.setVisibility(View.GONE);
                }
                List<GroupNoteReply> replies = result.getReplies();
                // addReplies handles a null list by adding only the entry row.
                addReplies(replies);
            }
        });
    }

    /**
     * 加载 数据完毕时的回调
     *
     * @param context   activity
     * @param needSpace needSpace
     */
    @Override
    public void loadData(Context context, boolean needSpace) {
        // Uses the height of the last laid-out child of the list as the scroll offset.
        int count = replyList.getChildCount();
        View groupNoteAddReplay = replyList.getChildAt(count - 1);
        if (groupNoteAddReplay != null) {
            int height = groupNoteAddReplay.getHeight();
            scrollToEnd(height);
        }
    }

    /**
     * 自动滚动到最底部
     *
     * @param offset 偏移量
     */
    private void scrollToEnd(int offset) {
        ThreadHelper.runOnMain(() -> {
            BaseQuickAdapter baseQuickAdapter = adapter;
            if (baseQuickAdapter != null && layoutManager != null) {
                // The negative offset places the last item's top that many pixels above the list's
                // top edge.
                layoutManager.scrollToPositionWithOffset(baseQuickAdapter.getItemCount() - 1, -offset);
            }
        });
    }

    /**
     * 显示 回复 菜单
     *
     * @param reply reply
     * @param copy  view
     */
    private void showReplyMenu(ReplyItem reply, View copy) {
        if (getContext() == null) {
            return;
        }
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
        // One of reply and copy is null: message 1 passes a ReplyItem, message 6 passes a view.
        menuDialog = new GroupNoteDialog(getContext(), true, true, reply, copy);
        menuDialog.setHandler(handler);
        menuDialog.show();
    }

    @Override
    public List<GroupNoteReply> getReplies() {
        return replies;
    }

    @Override
    public Map<String, GroupNoteReply> getReplyMap() {
        // Maps each edited reply id to its reply after copying the current input text into it with
        // setEditReplyContent. Ids whose item is gone or whose input view is not bound are left
        // out, so the map can be smaller than editingReplyIds.
        Map<String, GroupNoteReply> results = new HashMap<>();
        for (String editingReplyId : editingReplyIds) {
            ReplyItem replyItem = findItemByReplyId(editingReplyId);
            if (replyItem == null) {
                continue;
            }
            GroupNoteReply reply = replyItem.getReply();
            if (reply == null) {
                continue;
            }
            int itemPos = replyItems.indexOf(replyItem);
            EditText editText = (EditText) adapter.getViewByPosition(itemPos, R.id.group_note_reply_input);
            if (editText == null) {
                continue;
            }
            String editReplyContent = editText.getText().toString();
            reply.setEditReplyContent(editReplyContent);
            results.put(editingReplyId, reply);
        }
        return results;
    }


    /**
     * 创建 界面
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mx_normal_group_note_detail_fragment_layout, container, false);
        creatorAvatarView = rootView.findViewById(R.id.mx_creator_avatar_view);
        joinNoteNumView = rootView.findViewById(R.id.mx_chat_join_note_num);
        titleView = rootView.findViewById(R.id.mx_group_note_title_view);
        formatView = rootView.findViewById(R.id.mx_group_note_format_view);
        formatLayout = rootView.findViewById(R.id.mx_group_note_format_layout);
        replyList = rootView.findViewById(R.id.mx_group_note_reply_list);
        exportDataView = rootView.findViewById(R.id.mx_group_note_export_data);
        loadingView = rootView.findViewById(R.id.mx_loading_view);
        // The layout manager is kept in a field because scrollToEnd needs
        // scrollToPositionWithOffset.
        layoutManager = new LinearLayoutManager(getContext());
        replyList.setLayoutManager(layoutManager);
        Bundle bundle = getArguments();
        if (bundle != null) {
            solitaireId = bundle.getString("solitaire_id");
        }
        handler = new ReplyHandler(this);
        // The adapter is bound before loadNoteDetail so the callback's addReplies can notify it.
        adapter = new GroupNoteReplyAdapter(replyItems);
        adapter.setHandler(handler);
        replyList.setAdapter(adapter);
        loadNoteDetail();
        exportDataView.setOnClickListener(v -> saveExcelFile(solitaireId, authorId));

        replyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Older pages are added above, so loading starts when scrolling stops with the
                // list unable to scroll further up.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    // 下拉刷新
                    loadMoreReplies();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return rootView;
    }

    @Override
    public List<String> getNames() {
        // replyContents is cleared and refilled with the non-empty adapter texts each call; the
        // same list instance is returned, and without an adapter it keeps its previous contents.
        if (adapter != null) {
            List<String> texts = adapter.getReplyTexts();
            replyContents.clear();
            for (String text : texts) {
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                replyContents.add(text);
            }
        }
        return replyContents;
    }

    /**
     * 用来修改标题栏的一些控件可用性
     */
    @Override
    public void refresh() {
        // 数据是否有编辑过的
        boolean isEmptyData = true;
        // Any non-empty adapter text marks the data as edited.
        for (String text : adapter.getReplyTexts()) {
            if (!TextUtils.isEmpty(text)) {
                isEmptyData = false;
                break;
            }
        }
        // 正在编辑的内容是否为完成的
        boolean isUnFilled = false;
        // An edit field counts as unfilled when its bound input is empty; unbound rows are skipped
        // and do not count.
        for (String editingReplyId : editingReplyIds) {
            ReplyItem replyItem = findItemByReplyId(editingReplyId);
            if (replyItem == null) {
                continue;
            }
            GroupNoteReply reply = replyItem.getReply();
            if (reply == null) {
                continue;
            }
            int itemPos = replyItems.indexOf(replyItem);
            EditText editText = (EditText) adapter.getViewByPosition(itemPos, R.id.group_note_reply_input);
            if (editText == null) {
                continue;
            }
            String replyContent = editText.getText().toString();
            if (TextUtils.isEmpty(replyContent)) {
                isUnFilled = true;
            }
        }

        // With replies in edit mode, submit is enabled only when no bound edit field is empty,
        // e.g. two edits with one empty disables it; with none in edit mode, it is enabled when
        // any text exists. Nothing changes unless the host is MXGroupNoteDetailActivity.
        if (!editingReplyIds.isEmpty()) {
            if (isUnFilled) {
                if (getActivity() instanceof MXGroupNoteDetailActivity) {
                    ((MXGroupNoteDetailActivity) getActivity()).setSubmitEnabled(false);
                }
            } else {
                if (getActivity() instanceof MXGroupNoteDetailActivity) {
                    ((MXGroupNoteDetailActivity) getActivity()).setSubmitEnabled(true);
                }
            }
        } else {
            if (isEmptyData) {
                if (getActivity() instanceof MXGroupNoteDetailActivity) {
                    ((MXGroupNoteDetailActivity) getActivity()).setSubmitEnabled(false);
                }
            } else {
                if (getActivity() instanceof MXGroupNoteDetailActivity) {
                    ((MXGroupNoteDetailActivity) getActivity()).setSubmitEnabled(true);
                }
            }
        }
    }
}
