/*
 * A FrameLayout that lists the replies to a group note, one row per reply. It inflates a layout
 * with a row container and divider lines once, at construction. bindJoinPersons then fills the
 * container from a JSON array. Each row shows the reply's serial number, its content parsed as
 * HTML, and the replier's name and avatar from the person cache. Before the first jump in serial
 * numbers it inserts a single omission row. A null or empty array hides the container and the top
 * line.
 */
package com.welbefen.kit.internal.im.groupnote.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import unnamed.PersonCacheManager;

/**
 * 群接龙参与人列表
 */
public class MXChatGroupNoteJoinPersonListView extends FrameLayout {

    /**
     * Set once in initViews; personLayout receives every row that bindJoinPersons builds.
     */
    private View          rootView;
    private LinearLayout personLayout;
    private View topLine;
    private View bottomLine;

    public MXChatGroupNoteJoinPersonListView(@NonNull Context context) {
        this(context, null);
    }

    public MXChatGroupNoteJoinPersonListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so initViews runs during construction whichever
     * constructor is used.
     */
    public MXChatGroupNoteJoinPersonListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and then attached with addView, so the layout's root is always
        // this view's only child.
        rootView = View.inflate(getContext(), R.layout.mx_chat_group_note_join_person_list, null);
        personLayout = rootView.findViewById(R.id.mx_chat_group_note_join_person_layout);
        topLine = rootView.findViewById(R.id.mx_chat_group_note_join_person_top_line);
        bottomLine = rootView.findViewById(R.id.mx_chat_group_note_join_person_bottom_line);
        addView(rootView);
    }

    /**
     * Clears previous rows first, so calling it again replaces the list instead of appending to
     * it. Gaps are detected by comparing each serNumber with the previous row's, so the result
     * depends on the array's order.
     */
    public void bindJoinPersons(JSONArray replies) {
        personLayout.removeAllViews();
        if(replies != null && replies.size() != 0) {
            personLayout.setVisibility(VISIBLE);
            topLine.setVisibility(VISIBLE);
            // Starting at 1 means a first reply numbered 3 already counts as a gap (3 - 1 = 2 >
            // 1). Replies 1, 2, 5, 6 give rows 1, 2, omission, 5, 6. Replies 1, 4, 8 give 1,
            // omission, 4, 8, because the second gap adds nothing.
            int lastSerNumber = 1;
            boolean isAddOmit = false;
            for(int i=0;i<replies.size();i++){
                JSONObject replyItem = replies.getJSONObject(i);
                String replyContent = replyItem.getString("replyContent");
                replyItem.getString("replyId");
                int serNumber = replyItem.getIntValue("serNumber");
                int replyUserId = replyItem.getIntValue("userId");

                // a gap in the serial numbers is shown once as an omission row
                if(serNumber - lastSerNumber > 1){
                    // The omission row reuses the reply item layout and hides everything except
                    // the omit text.
                    if(!isAddOmit){
                        View v = LayoutInflater.from(getContext()).inflate(R.layout.mx_chat_item_group_note_reply_item_layout, personLayout, false);
                        TextView groupNoteReplyUserNum = v.findViewById(R.id.user_num_view);
                        ImageView groupNoteReplyAvatar = v.findViewById(R.id.user_avatar_view);
                        TextView groupNoteReplyUserName = v.findViewById(R.id.user_name_view);
                        TextView groupNoteReplyUserItemReplyContent = v.findViewById(R.id.group_note_reply_content);
                        TextView groupNoteReplyContentOmit = v.findViewById(R.id.group_note_reply_content_omit);
                        groupNoteReplyContentOmit.setVisibility(VISIBLE);
                        groupNoteReplyUserNum.setVisibility(GONE);
                        groupNoteReplyAvatar.setVisibility(GONE);
                        groupNoteReplyUserName.setVisibility(GONE);
                        groupNoteReplyUserItemReplyContent.setVisibility(GONE);
                        personLayout.addView(v);
                    }
                    // Set after the first gap so that later gaps skip the omission row.
                    isAddOmit = true;
                }
                View v = LayoutInflater.from(getContext()).inflate(R.layout.mx_chat_item_group_note_reply_item_layout, personLayout, false);
                TextView groupNoteReplyUserNum = v.findViewById(R.id.user_num_view);
                ImageView groupNoteReplyAvatar = v.findViewById(R.id.user_avatar_view);
                TextView groupNoteReplyUserName = v.findViewById(R.id.user_name_view);
                TextView groupNoteReplyUserItemReplyContent = v.findViewById(R.id.group_note_reply_content);
                TextView groupNoteReplyContentOmit = v.findViewById(R.id.group_note_reply_content_omit);
                groupNoteReplyUserNum.setText(String.valueOf(serNumber));
                groupNoteReplyUserItemReplyContent.setText(Html.fromHtml(replyContent));
                // Looked up by userId. If the person is not cached, the row shows the default
                // avatar and an empty name.
                CachePerson cachedPerson = PersonCacheManager.getInstance().getCachePerson(getContext(), replyUserId);
                if (cachedPerson != null) {
                    groupNoteReplyUserName.setText(cachedPerson.getName());
                    // The stored avatar URL is resolved before it is handed to the image loader.
                    String url = ImageUtil.resolveUrl(cachedPerson.getAvatar_url());
                    ImageLoader.getInstance().displayImage(url, groupNoteReplyAvatar);
                } else {
                    groupNoteReplyAvatar.setImageResource(R.drawable.mx_default_icon_avatar);
                    groupNoteReplyUserName.setText("");
                }
                personLayout.addView(v);
                // Remembered so the next reply's gap check compares against this row.
                lastSerNumber = serNumber;
            }
        }
        else {
            // Any rows were already removed above, so only the container and the top line need
            // hiding.
            personLayout.setVisibility(GONE);
            topLine.setVisibility(GONE);
        }
    }
}
