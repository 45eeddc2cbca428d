/*
 * Shows everyone who replied to a message in a grid, in the reverse of the order passed in the
 * message_replies extra. Tapping a cell opens that user's contact details, and the title shows the
 * reply count only when there is at least one reply.
 */
package com.welbefen.kit.internal.im;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.MessageRepliesInfo;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ReplyUserAdapter;

public class ConversationMessageReplyMoreActivity extends BaseActivity {
	private List<MessageRepliesInfo> replies = new ArrayList<MessageRepliesInfo>();
	private ReplyUserAdapter replyAdapter = null;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_message_reply_more);
		gridView = (GridView) this.findViewById(R.id.gv_reply_list);
		TextView titleTextView = (TextView) findViewById(R.id.title_name);
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra leaves the list, and so the grid, empty.
		List<MessageRepliesInfo> tempList = (List<MessageRepliesInfo>) getIntent().getSerializableExtra("message_replies");
		replies.clear();
		if (null != tempList) {
			for (int i = 0; i < tempList.size(); i++) {
				MessageRepliesInfo info = tempList.get(i);
				// Inserting each item at index 0 reverses the order, so [a, b, c] becomes [c, b,
				// a].
				replies.add(0, info);
			}
		}
		replyAdapter = new ReplyUserAdapter(this, replies);
		gridView.setAdapter(replyAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same reversed list that backs the adapter.
				KitCommonUtils.openContactDetailDefault
						(ConversationMessageReplyMoreActivity.this, replies.get(position)
								.getUser_id());
			}
		});

		// With no replies, the title keeps the text from the layout.
		if (replies == null || replies.size() == 0) {
		} else {
			titleTextView.setText(String.format(
					getString(R.string.mx_conversation_quick_reply_count),
					replies.size()));
		}

	}

}
