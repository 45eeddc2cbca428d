/*
 * Shows one tab of a message's read-receipt details: either the members who have read it or those
 * who haven't. newInstance stores the member list (as a Serializable) and the tab flag in the
 * fragment arguments, and onCreateView reads them back. A non-empty list is shown in a ListView,
 * where tapping a row opens that person's profile. An empty or missing list shows a message chosen
 * by the tab flag.
 */
package com.welbefen.kit.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadDetailInfo;

import java.io.Serializable;
import java.util.List;

import unnamed.MessageReadAdapter;

public class MessageReadDetailFragment extends Fragment {

    /**
     * Shared argument key for the list. newInstance and onCreateView must use the same constant.
     */
    private static final String MESSAGE_DETAIL_READ_INFOS = "customServiceInfo";
    private static final String MESSAGE_DETAIL_TAB_UNREAD = "message_detail_tab_unread";
    private List<ConversationMessageReadDetailInfo> messageReadDetailInfoList;
    private MessageReadAdapter messageReadAdapter;

    public static MessageReadDetailFragment newInstance(List<ConversationMessageReadDetailInfo> messageReadDetailInfoList, boolean isUnReadTab) {
        MessageReadDetailFragment messageReadDetailFragment = new MessageReadDetailFragment();
        Bundle bundle = new Bundle();
        // The cast requires the passed list's concrete type to be Serializable, or it throws
        // ClassCastException.
        bundle.putSerializable(MESSAGE_DETAIL_READ_INFOS, (Serializable) messageReadDetailInfoList);
        bundle.putBoolean(MESSAGE_DETAIL_TAB_UNREAD, isUnReadTab);
        messageReadDetailFragment.setArguments(bundle);
        return messageReadDetailFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View messageReadDetailFragment = inflater.inflate(R.layout.fragment_message_read_detail, container, false);
        ListView listView = (ListView) messageReadDetailFragment.findViewById(R.id.lv_item_list_message_receipt_details);
        TextView textView = (TextView) messageReadDetailFragment.findViewById(R.id.tv_message_details_receipt_nodata);
        // getArguments is only set when the fragment is built through newInstance.
        messageReadDetailInfoList = (List<ConversationMessageReadDetailInfo>) getArguments().getSerializable(MESSAGE_DETAIL_READ_INFOS);
        boolean isUnReadTab = getArguments().getBoolean(MESSAGE_DETAIL_TAB_UNREAD, false);
        if (messageReadDetailInfoList != null && messageReadDetailInfoList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            messageReadAdapter = new MessageReadAdapter(getContext(), messageReadDetailInfoList);
            listView.setAdapter(messageReadAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same list the adapter displays.
                    ConversationMessageReadDetailInfo messageReadDetailInfo = messageReadDetailInfoList.get(position);
                    MXAPI.getInstance(getContext()).viewPersonInfo(messageReadDetailInfo.getPersonId());
                }
            });
        } else {
            textView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // An empty unread tab means every member has read the message, and an empty read tab
            // means nobody has.
            textView.setText(isUnReadTab ? getResources().getString(R.string.mx_message_receipt_all_members_have_read) : getResources().getString(R.string.mx_message_receipt_all_members_have_no_read));
        }
        return messageReadDetailFragment;
    }

}
