/*
 * Binds a two-type reply list for a group note: type -1 is the add section, whose inner
 * LinearLayout holds reply rows inflated at runtime, and type 1 shows one existing reply. The add
 * section's layout is kept in addInputLayout and shared by every copy button and by getReplyTexts,
 * so a type -1 item must be bound before copies or reads work. User actions reach the host only as
 * Handler messages: what 1 for a tap on one's own reply, 4 with an item height after a row is
 * added, 5 on text change or copy, 6 for a tap on an added row. Rows are numbered from
 * startNumber.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.groupnote.bean.GroupNoteReply;

import java.util.ArrayList;
import java.util.List;

/**
 * 群返填适配器类
 *
 * 需要显示：“添加群返填”、“我的群返填”
 */
public class GroupNoteReplyAdapter extends BaseMultiItemQuickAdapter<ReplyItem, BaseViewHolder> {
    /**
     * A row shows startNumber plus the number of rows present once it is added, e.g. startNumber 5
     * numbers the first row 6.
     */
    private int startNumber;
    /**
     * Taken from the latest bind of the type -1 item; null until then, in which case getReplyTexts
     * returns an empty list.
     */
    private LinearLayout addInputLayout;
    private Handler handler;
    /**
     * 构造方法
     */
    public GroupNoteReplyAdapter(List<ReplyItem> data) {
        super(data);
        // convert handles only these two codes, which must match what ReplyItem.getItemType
        // returns.
        addItemType(-1, R.layout.mx_group_note_reply_add_item_layout);
        addItemType(1, R.layout.mx_group_note_reply_item_layout);
    }
    /**
     * 实现基类的抽象方法
     */
    @Override
    protected void convert(BaseViewHolder helper, ReplyItem item) {
        if (item.getItemType() == -1) {
            this.addInputLayout = helper.getView(R.id.mx_group_note_add_input_layout);
            LinearLayout addGroupNoteBtn = helper.getView(R.id.mx_add_group_note_btn);
            // Seeds one empty row only when the layout is empty, so rebinding the add item does
            // not stack more empty rows.
            if (addInputLayout != null && addInputLayout.getChildCount() == 0) {
                addReplyView(addInputLayout, "");
            }
            addGroupNoteBtn.setOnClickListener(v -> {
                addReplyView(addInputLayout, "");
                // Height is read at click time and sent as arg1 of a what 4 message.
                int height = helper.itemView.getHeight();
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = 4;
                    message.arg1 = height;
                    handler.sendMessage(message);
                }
            });
        } else if (item.getItemType() == 1) {
            TextView userNumView = helper.getView(R.id.user_num_view);
            ImageView userAvatarView = helper.getView(R.id.user_avatar_view);
            TextView userNameView = helper.getView(R.id.user_name_view);
            TextView groupNoteReplyContentView = helper.getView(R.id.group_note_reply_content);
            EditText groupNoteReplyInput = helper.getView(R.id.group_note_reply_input);
            TextView groupNoteReplyItemCopy = helper.getView(R.id.mx_group_note_reply_item_copy);
            GroupNoteReply reply = item.getReply();
            if (reply != null) {
                int userId = reply.getUserId();
                String replyContent = reply.getReplyContent();
                userNumView.setText(String.valueOf(reply.getSerNumber()));
                // Name and avatar come from the person cache; on a miss the name is cleared and
                // the default avatar shown, so a recycled row keeps no other user's identity.
                CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(getContext(), userId);
                if (cachePerson != null) {
                    String userName = cachePerson.getName();
                    String avatarUrl = cachePerson.getAvatar_url();
                    userNameView.setText(getContext().getString(R.string.mx_chat_group_note_person_name_text, userName));
                    ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(avatarUrl), userAvatarView);
                } else {
                    userNameView.setText("");
                    userAvatarView.setImageResource(R.drawable.mx_default_icon_avatar);
                }
                // While the item is being edited the text is not reset, so a rebind does not
                // overwrite what the user is typing.
                if (!item.isEditing()) {
                    String shownContent = TextUtils.isEmpty(replyContent) ? "" : replyContent;
                    groupNoteReplyContentView.setText(shownContent);
                    groupNoteReplyInput.setText(shownContent);
                    // Puts the cursor after the last character.
                    groupNoteReplyInput.setSelection(shownContent.length());
                }
                // 只能输入100个字符
                InputFilter[] filters = {new InputFilter.LengthFilter(100)};
                groupNoteReplyInput.setFilters(filters);
                // replyContent is captured at bind time; a non-empty value adds a copied row,
                // while an empty one sends addReplyView into the new-note branch and adds an empty
                // input instead.
                groupNoteReplyItemCopy.setOnClickListener(v -> {
                    addReplyView(addInputLayout, replyContent);
                    int height = helper.itemView.getHeight();
                    if (handler != null) {
                        Message message = Message.obtain();
                        message.what = 4;
                        message.arg1 = height;
                        handler.sendMessage(message);

                        // This what 5 message carries arg1 1, while sendRefreshMessage leaves arg1
                        // at 0.
                        Message changeMessage = Message.obtain();
                        changeMessage.what = 5;
                        changeMessage.arg1 = 1;
                        handler.sendMessage(changeMessage);
                    }
                });
                // The tap is ignored without a current identity or when that id differs from the
                // reply's user id; otherwise the item goes to the host as a what 1 message.
                helper.itemView.setOnClickListener(v -> {
                    UserAccount user = CacheManager.getInstance().getCurrentUser();
                    if (user == null || user.getCurrentIdentity() == null) {
                        return;
                    }
                    int currentUserId = user.getCurrentIdentity().getId();
                    if (currentUserId != userId) {
                        return;
                    }
                    if (handler != null) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = item;
                        handler.sendMessage(message);
                    }
                });
            }
        }
    }
    /**
     * 添加回复视图，本人新添加的返填
     */
    private void addReplyView(LinearLayout addInputLayout, String replyContent) {
        // An empty or null replyContent selects a new editable row, anything else a read-only copy
        // of that text attributed to the current user.
        if (TextUtils.isEmpty(replyContent)) {
            // user note
            View addReplyLayout = View.inflate(getContext(), R.layout.mx_group_note_add_reply_layout, null);
            TextView userNumView = addReplyLayout.findViewById(R.id.user_num_view);
            ImageView userAvatarView = addReplyLayout.findViewById(R.id.user_avatar_view);
            TextView userNameView = addReplyLayout.findViewById(R.id.user_name_view);
            EditText userNoteInputView = addReplyLayout.findViewById(R.id.user_note_input_view);
            InputFilter[] filters = {new InputFilter.LengthFilter(100)};
            userNoteInputView.setFilters(filters);
            // 往编辑框添加文本内容改变的监听器
            userNoteInputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each text change sends a what 5 message through sendRefreshMessage.
                    sendRefreshMessage();
                }
                @Override
                public void afterTextChanged(Editable editable) {}
            });
            UserAccount user = CacheManager.getInstance().getCurrentUser();
            // Without a current identity the method returns before addView, so no row is added,
            // yet callers still send their what 4 message.
            if (user == null || user.getCurrentIdentity() == null) {
                return;
            }
            String userName = user.getCurrentIdentity().getName();
            String avatarUrl = user.getCurrentIdentity().getAvatar_url();
            userNameView.setText(getContext().getString(R.string.mx_chat_group_note_person_name_text, userName));
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(avatarUrl), userAvatarView);
            userNoteInputView.requestFocus();
            // The keyboard opens 200 ms later, once the new view is attached.
            ThreadHelper.runOnMain(() -> {
                KitCommonUtils.showKeyboard(getContext(), userNoteInputView);
            }, 200l);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.topMargin = WindowUtils.dip2px(getContext(), 10);
            addInputLayout.addView(addReplyLayout, linearLayoutParams);
            // Counted after addView, so the row includes itself: startNumber 2 with one earlier
            // row shows 4.
            userNumView.setText(String.valueOf(startNumber + addInputLayout.getChildCount()));
            // A tap on the row sends the row's own view as obj in a what 6 message.
            addReplyLayout.setOnClickListener(v -> {
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = 6;
                    message.obj = v;
                    handler.sendMessage(message);
                }
            });
        } else {
            // user reply
            View otherReplyLayout = View.inflate(getContext(), R.layout.mx_group_note_reply_item_layout, null);
            TextView userNumView = otherReplyLayout.findViewById(R.id.user_num_view);
            ImageView userAvatarView = otherReplyLayout.findViewById(R.id.user_avatar_view);
            TextView userNameView = otherReplyLayout.findViewById(R.id.user_name_view);
            TextView groupNoteReplyContentView = otherReplyLayout.findViewById(R.id.group_note_reply_content);
            TextView groupNoteReplyItemCopyView = otherReplyLayout.findViewById(R.id.mx_group_note_reply_item_copy);
            UserAccount user = CacheManager.getInstance().getCurrentUser();
            if (user == null || user.getCurrentIdentity() == null) {
                return;
            }
            String userName = user.getCurrentIdentity().getName();
            String avatarUrl = user.getCurrentIdentity().getAvatar_url();
            userNameView.setText(getContext().getString(R.string.mx_chat_group_note_person_name_text, userName));
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(avatarUrl), userAvatarView);
            // Copying a copied row adds another row with the same text; the height sent is this
            // row's.
            groupNoteReplyItemCopyView.setOnClickListener(v -> {
                addReplyView(addInputLayout, replyContent);
                int height = otherReplyLayout.getHeight();
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = 4;
                    message.arg1 = height;
                    handler.sendMessage(message);

                    Message changeMessage = Message.obtain();
                    changeMessage.what = 5;
                    changeMessage.arg1 = 1;
                    handler.sendMessage(changeMessage);
                }
            });
            groupNoteReplyContentView.setText(replyContent);
            // Added without the top margin used for new editable rows.
            addInputLayout.addView(otherReplyLayout);
            userNumView.setText(String.valueOf(startNumber + addInputLayout.getChildCount()));
            otherReplyLayout.setOnClickListener(v -> {
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = 6;
                    message.obj = v;
                    handler.sendMessage(message);
                }
            });
        }
    }
    /**
     * 获取所有编辑框文本内容
     * 由于返填以“新建”、“复制”为职责，因此在处理的时候，需要进行区分：
     * 在获取数据时，需要根据文本控件是否可见即可区分
     */
    public List<String> getReplyTexts() {
        List<String> list = new ArrayList<>();
        if (addInputLayout == null) {
            return list;
        }
        for (int i = 0; i < addInputLayout.getChildCount(); i++) {
            View itemView = addInputLayout.getChildAt(i);
            if (itemView == null) {
                continue;
            }
            // New editable rows contain user_note_input_view and are always included, even when
            // empty.
            EditText userNoteInputView = itemView.findViewById(R.id.user_note_input_view);
            if (userNoteInputView != null) {
                String userNoteText = userNoteInputView.getText().toString();
                list.add(userNoteText);
                continue;
            }
            TextView groupNoteReplyContentView = itemView.findViewById(R.id.group_note_reply_content);
            EditText groupNoteReplyInput = itemView.findViewById(R.id.group_note_reply_input);
            // Copied rows are told apart by input visibility: a visible input counts only when
            // non-empty, otherwise the read-only text is included as is, empty or not.
            if (groupNoteReplyInput != null && groupNoteReplyContentView != null) {
                if (groupNoteReplyInput.getVisibility() == View.VISIBLE) {
                    String userReplyText = groupNoteReplyInput.getText().toString();
                    if (!TextUtils.isEmpty(userReplyText)) {
                        list.add(userReplyText);
                    }
                } else {
                    String userReplyText = groupNoteReplyContentView.getText().toString();
                    list.add(userReplyText);
                }
            }
        }
        return list;
    }
    /**
     * 通知编辑框内容变化
     */
    public void sendRefreshMessage() {
        if (handler != null) {
            Message message = Message.obtain();
            // arg1 stays 0 here, unlike the copy-triggered what 5 messages that set it to 1.
            message.what = 5;
            handler.sendMessage(message);
        }
    }
    /**
     * Until this is set, no message is sent.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public void setStartNumber(int startNumber) {
        this.startNumber = startNumber;
    }
}
