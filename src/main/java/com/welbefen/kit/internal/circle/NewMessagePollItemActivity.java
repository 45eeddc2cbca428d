/*
 * Edits a single poll option and is opened by NewMessagePollActivity both for adding and for
 * editing. When the intent carries a "pollItemPO" option, its name is prefilled and confirming
 * returns that object renamed, together with the "pollItemIndex" it came with; otherwise
 * confirming builds a new option. A blank name shows a toast and keeps the screen open. The back
 * button finishes without setting a result, so the caller sees a result other than RESULT_OK and
 * changes nothing.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

public class NewMessagePollItemActivity extends BaseActivity {

    private ImageButton backButton;

    private MXThemeTitleBarButton confirmButton;

    private TextView titleText;

    private EditText contentEdit;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_new_message_poll_item);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        confirmButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        titleText = (TextView) findViewById(R.id.title_name);

        backButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.mx_circle_create_new_header_right);

        contentEdit = (EditText) findViewById(R.id.poll_item_content);

        final WBVoteOptionPO option = (WBVoteOptionPO) getIntent().getSerializableExtra("pollItemPO");
        // Defaults to 0 and is only echoed back in edit mode.
        final int index = getIntent().getIntExtra("pollItemIndex", 0);

        if (option != null) {
            contentEdit.setText(option.getName());
            // Places the cursor after the existing text.
            contentEdit.setSelection(option.getName().length());
            titleText.setText(R.string.mx_edit_single_poll_item);
        } else {
            titleText.setText(R.string.mx_new_single_poll_item);
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View arg0) {
                NewMessagePollItemActivity.this.finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View arg0) {
                String content = contentEdit.getText().toString();
                if (content == null || content.trim().length() == 0) {
                    KitCommonUtils
                        .showToast(
                            NewMessagePollItemActivity.this, getResources()
                                .getString(R.string.mx_toast_vote_item_needed), Toast.LENGTH_SHORT);
                } else {
                        Intent intent = new Intent();
                        if (option != null) {
                            option.setName(content);
                            intent.putExtra("pollItemPO", option);
                            intent.putExtra("pollItemIndex", index);
                        } else {
                            // when add.
                            WBVoteOptionPO optionItem = new WBVoteOptionPO();
                            // A new option starts with index 1, no users and a zero count;
                            // NewMessagePollActivity only reads the names when it sends the poll.
                            optionItem.setIndex(1);
                            optionItem.setName(content);
                            optionItem.setUsers(null);
                            optionItem.setUsers_count(0);
                            intent.putExtra("pollItemPO", optionItem);
                        }
                        NewMessagePollItemActivity.this.setResult(RESULT_OK, intent);
                        NewMessagePollItemActivity.this.finish();
                    }
            }
        });
    }

}
