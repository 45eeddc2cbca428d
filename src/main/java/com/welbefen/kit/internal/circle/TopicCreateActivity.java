/*
 * Asks for a new topic name. The window starts with the soft keyboard hidden and no resize, and
 * the keyboard is forced up 200 ms after onCreate. The complete button returns the typed name
 * under "topic_name" and finishes, but an empty field only shows a toast; the back button finishes
 * with no data.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

public class TopicCreateActivity extends BaseActivity {

    /**
     * Result code sent back together with the chosen name.
     */
    private static final int RESULT_CODE_NONE = 0;

    private ImageButton backButton;
    private TextView titleText;
    private MXThemeTitleBarButton completeButton;
    private EditText topicNameInput;

    /**
     * Posts to the main looper with a delay, so the forced show runs after initView has set the
     * always-hidden state and overrides it.
     */
    private void showKeyboardDelayed() {
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() { // run after 200 ms
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(topicNameInput, InputMethodManager.SHOW_FORCED);
            }
        }, 200);

    }

    private void initView() {
        // Set before the views are wired, so the window opens without the keyboard and does not
        // resize when the keyboard appears later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        titleText = (TextView) findViewById(R.id.title_name);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TopicCreateActivity.this.finish();
            }
        });
        topicNameInput = (EditText) findViewById(R.id.searchName);
        topicNameInput.setFocusable(true);
        topicNameInput.setFocusableInTouchMode(true);
        titleText.setText(R.string.mx_work_circle_comment_new_topic);
        completeButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        completeButton.setVisibility(View.VISIBLE);
        completeButton.setText(R.string.mx_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check is on the raw text, so a name made only of spaces is accepted and
                // returned as typed.
                if (topicNameInput.getText().toString() == null
                        || TextUtils.isEmpty(topicNameInput.getText().toString())) {
                    KitCommonUtils.showToast(TopicCreateActivity.this, "话题名称不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("topic_name", topicNameInput.getText().toString());
                // The result code is RESULT_CODE_NONE rather than RESULT_OK; the name travels only
                // in the intent extra.
                setResult(RESULT_CODE_NONE, intent);
                TopicCreateActivity.this.finish();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_create_topic);
        initView();
        showKeyboardDelayed();
    }
}
