/*
 * Lets the user edit text passed in under the "speech_content" extra by typing, by picking emoji
 * from a panel, or by dictating through an embedded speech view, and hands the edited text back to
 * the caller. onCreate reads the extra and lays out the screen, initView wires the listeners, and
 * initSpeechInput inserts each recognition result into the edit box at the cursor. Two int flags,
 * smileMode and speechMode, record whether the emoji panel and the speech view are open (0) or
 * closed (1). The click handler flips them, and the touch listener and onResume read them so that
 * the keyboard, the panel and the speech view do not show together. The back key, the title button
 * and both send paths finish with RESULT_OK and the trimmed text, and the two send paths also add
 * "isSendMessage".
 */
package com.welbefen.kit.internal.im;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.im.view.SpeechInputView;
import com.welbefen.kit.runtimepermission.PermissionRequest;

import unnamed.ActivityResourceHolder;
import unnamed.AccountHolder;

public class ConversationSpeechInputEditActivity extends BaseActivity implements View.OnClickListener {

    private View leftButton = null;

    private TextView titleName = null;

    private View footerNormal = null;

    private ConversationEditText editText;// 输入框

    private FrameLayout bottomPanel;

    private EmojiPanel smileyPanel;

    private ImageButton smileButton;

    private TextView sendButton;

    private View editContent;

    /**
     * Built in onCreate, then released and set to null in onDestroy.
     */
    private ActivityResourceHolder requestHelper;

    // 表情按钮是否显示面板，方便处理面板显示和输入表情的出入
    private boolean emojiPanelShown = false;

    /**
     * Flipped by (smileMode + 1) % 2 in the smile-button branch of onClick, so it only alternates
     * between 1 and 0. hideEmojiPanel does not reset it, so every caller that closes the panel
     * sets it back to 1 itself.
     */
    private int smileMode = 1;// 表情显示状态：1 关闭，0 打开

    /**
     * May be null when the extra is absent, in which case neither the speech view nor the edit box
     * is seeded.
     */
    private String speechContent;

    /**
     * Created in onCreate before initView runs, so that initSpeechInput can hand it to the speech
     * view.
     */
    private PermissionRequest permissionRequest;

    private SpeechInputView speechInputView;

    private ImageButton modeSwitchButton;

    /**
     * Flipped the same way as smileMode in onClick. onCancel and the edit-box touch listener set
     * it back to 1 when they leave speech mode.
     */
    private int speechMode = 1;// 语音输入状态：1 关闭，0 打开

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initEmojiPanel() {
        smileyPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
        // editText must already be looked up, which is why initView calls this only after its
        // findViewById calls.
        smileyPanel.bindEditText(editText);
    }

    private void initSpeechInput() {
        speechInputView = (SpeechInputView) findViewById(R.id.mx_speech_input_view);
        // The speech view is seeded only with non-empty incoming text.
        if (!TextUtils.isEmpty(speechContent)) {
            speechInputView.setBaseText(speechContent);
        }
        speechInputView.setPermissionRequest(permissionRequest);
        // Recognised text is written into this activity's edit box (see onResult), so the speech
        // view's own content box and divider are hidden.
        speechInputView.setContentEditTextInvisible();
        speechInputView.setDivideViewShownStatus(View.GONE);
        speechInputView.setCallBackListener(new SpeechInputView.SpeechCallback() {

            @Override
            public void onCancel() {
                // Cancelling from the speech view returns to keyboard typing and marks speech
                // input as closed.
                showSpeechKeyboardAfterClick();
                speechMode = 1;
            }

            @Override
            public void onResult(String result, boolean isLast) {
                // Empty results are dropped. This includes a final result, so an empty last result
                // never reaches updateSpeechViewState.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                int cursor = editText.getSelectionStart();
                Editable html = editText.getEditableText();
                // Inserts at the cursor only when it lies strictly inside the text, and otherwise
                // appends. For "abc" with the cursor at 1, "X" gives "aXbc". A cursor at 3 (the
                // end) or at -1 (no selection) gives "abcX".
                if (cursor >= 0 && cursor < html.length()) {
                    html.insert(cursor, result);
                } else {
                    html.append(result);
                }

                // After each result, the speech view's base text is reset to the whole trimmed
                // content of the box, so it follows both typed and dictated changes.
                String baseText = editText.getText().toString().trim();
                speechInputView.setBaseText(baseText);
                // Only the final result of an utterance refreshes the speech view's display state.
                if (isLast) {
                    updateSpeechViewState();
                }
            }

            @Override
            public void onClear() {
                editText.setText("");
            }

            @Override
            public void onContentClick(String result) {
            }

            @Override
            public void onFinish(String result) {
                // An empty or whitespace-only box shows a toast and keeps the activity open
                // instead of sending.
                String inputContent = editText.getText().toString().trim();
                if (TextUtils.isEmpty(inputContent)) {
                    KitCommonUtils.showToast(ConversationSpeechInputEditActivity.this, getString(R.string.mx_send_empty_alert),
                            Toast.LENGTH_SHORT);
                    return;
                }
                // Puts the speech view into the same state that updateSpeechViewState uses for
                // non-empty text before the result is set.
                speechInputView.setViewShow(2);
                Intent intent = new Intent();
                intent.putExtra("speech_content", inputContent);
                intent.putExtra("isSendMessage", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Both branches hide smileyPanel. bottomPanel is hidden only when it was visible, because when
     * the panel has been pushed up there is no bottom panel to hide.
     */
    private void hideEmojiPanel() {
        emojiPanelShown = false;
        smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);

        if (bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
            smileyPanel.setVisibility(View.GONE);
        } else {// 表示面板被挤上来就没有bottompanel
            smileyPanel.setVisibility(View.GONE);
        }

    }

    /**
     * 点击切换到文字输入的时候，切换UI并弹出键盘
     */
    private void showSpeechKeyboardAfterClick() {
        // Restores keyboard mode: the switch icon turns grey, the speech view is hidden, the smile
        // and send buttons return, and the soft keyboard is forced open on editText. speechMode is
        // left to the caller.
        modeSwitchButton.setBackgroundResource(R.drawable.mx_input_speech_grey);
        speechInputView.setVisibility(View.GONE);
        smileButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Treats the keyboard as visible when the bottom of the visible frame is above two thirds of
     * the decor height. With a height of 1920 the threshold is 1280, so a frame bottom of 1100
     * gives true and 1920 gives false. The multiplication happens before the integer division.
     */
    private boolean isKeyboardVisible() {
        View view = getWindow().getDecorView();
        int screenHeight = view.getHeight();
        Rect visibleFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        if (screenHeight * 2 / 3 > visibleFrame.bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing unless speech input is open. It then shows view state 0 for empty trimmed text
     * and state 2 otherwise.
     */
    private void updateSpeechViewState() {
        if (speechMode == 0) {
            String curEdittext = editText.getText().toString().trim();
            if (TextUtils.isEmpty(curEdittext)) {
                speechInputView.setViewShow(0);
            } else {
                speechInputView.setViewShow(2);
            }
        }
    }

    /**
     * The keyboard is hidden first, and the panel is shown 150 ms later so that the keyboard has
     * time to go away before the panel takes its place.
     */
    private void showEmojiPanel() {
        emojiPanelShown = true;
        smileButton.setBackgroundResource(R.drawable.mx_input_smile_blue);

        KitCommonUtils.hideKeyboard(this, editText);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (bottomPanel.getVisibility() == View.GONE) {
                    bottomPanel.setVisibility(View.VISIBLE);
                    smileyPanel.setVisibility(View.VISIBLE);
                } else {// 表示面板被挤上来就没有bottompanel
                    smileyPanel.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    /**
     * An open emoji panel is closed and smileMode reset to 1; otherwise the keyboard is hidden.
     * After 150 ms the speech view replaces the smile and send buttons and picks state 0 or 2 from
     * the current text.
     */
    private void showSpeechInput() {
        modeSwitchButton.setBackgroundResource(R.drawable.mx_input_smile_blue);
        if (smileMode == 0) {
            // 说明表情面板已经显示
            hideEmojiPanel();
            smileMode = 1;
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘

        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String curEdittext = editText.getText().toString().trim();
                speechInputView.setVisibility(View.VISIBLE);
                smileButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                if (TextUtils.isEmpty(curEdittext)) {
                    speechInputView.setViewShow(0);
                } else {
                    speechInputView.setViewShow(2);
                }
            }
        }, 150);
    }

    /**
     * Relies on onCreate having already set speechContent and permissionRequest. The views must be
     * looked up before initEmojiPanel and initSpeechInput bind to editText.
     */
    private void initView() {
        leftButton = findViewById(R.id.title_left_button);
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(getString(R.string.mx_conversation_sppech_input_edit_title));
        editText = (ConversationEditText) findViewById(R.id.et_speech_input);
        editContent = findViewById(R.id.edit_content);
        footerNormal = findViewById(R.id.conversation_footer_normal);
        bottomPanel = (FrameLayout) findViewById(R.id.message_bottom_panel);
        smileButton = (ImageButton) findViewById(R.id.message_smile_btn);
        sendButton = (TextView) findViewById(R.id.message_send_btn);
        modeSwitchButton = (ImageButton) findViewById(R.id.message_mode_switch_btn);
        leftButton.setOnClickListener(this);
        smileButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        modeSwitchButton.setOnClickListener(this);
        editText.requestFocus();
        initEmojiPanel();
        initSpeechInput();
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down in the box, any open emoji panel or speech view is closed so that
                // tapping returns to keyboard typing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (smileMode == 0) {
                        emojiPanelShown = false;
                        smileMode = 1;
                        hideEmojiPanel();
                    }
                    if (speechMode == 0) {
                        // 说明语音文字转换已打开
                        speechMode = 1;
                        showSpeechKeyboardAfterClick();
                    }
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
        // The initial text is cleared and then re-inserted through AccountHolder; initSpeechInput
        // has already seeded the speech view with the same text.
        if (!TextUtils.isEmpty(speechContent)) {
            editText.setText("");
            AccountHolder.insertText(editText, speechContent, 99999);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_left_button) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden first and the result is set 100 ms later. The text is read
            // inside the delayed task, so it reflects the box at that moment.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String speechConvertContent = editText.getText().toString().trim();
                    Intent intent = new Intent();
                    intent.putExtra("speech_content", speechConvertContent);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }, 100);
        } else if (viewId == R.id.message_send_btn) {
            // This local variable shadows the speechContent field.
            String speechContent = editText.getText().toString().trim();
            if (TextUtils.isEmpty(speechContent)) {
                KitCommonUtils.showToast(ConversationSpeechInputEditActivity.this,
                        getString(R.string.mx_send_empty_alert), Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("speech_content", speechContent);
            intent.putExtra("isSendMessage", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (viewId == R.id.message_smile_btn) {
        	editText.requestFocus();
            // smileMode 1 opens the panel. Otherwise the panel is closed and the keyboard forced
            // back open. The flag is flipped afterwards in either case.
            if (smileMode == 1) {
                showEmojiPanel();
            } else {
                hideEmojiPanel();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
            smileMode = ((smileMode + 1) % 2);
        } else if (viewId == R.id.message_mode_switch_btn) {
            editText.requestFocus();

            // speechMode 1 opens the speech view and 0 returns to the keyboard, and the flag is
            // flipped afterwards. The flip happens at once even though showSpeechInput finishes
            // its UI work after 150 ms.
            if (speechMode == 1) {
                showSpeechInput();
            } else {
                showSpeechKeyboardAfterClick();
            }
            speechMode = ((speechMode + 1) % 2);
        }
    }

    /**
     * The layout must be set before the PermissionRequest and the extra are ready for initView,
     * which looks up views and uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_conversation_speech_input_edit);
        permissionRequest = new PermissionRequest(this);
        requestHelper = new ActivityResourceHolder.Builder(this).configure().build();
        speechContent = getIntent().getStringExtra("speech_content");
        initView();
    }

    /**
     * The holder is released before super.onDestroy and then nulled, so a second call skips it.
     */
    @Override
    protected void onDestroy() {
        if (requestHelper != null) {
            requestHelper.release();
            requestHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Back returns the trimmed text with RESULT_OK but without "isSendMessage", so the caller can
     * tell editing apart from sending. It consumes the key by finishing and returning false; all
     * other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            String speechConvertContent = editText.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("speech_content", speechConvertContent);
            setResult(Activity.RESULT_OK, intent);
            finish();
            break;

        default:
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the panel or the speech view is open on resume, focus moves to the editContent
        // container and the keyboard is hidden, so that the keyboard does not pop up over the open
        // panel.
        if (speechMode == 0 || smileMode == 0) {
            editContent.clearFocus();
            editContent.setFocusable(true);
            editContent.setFocusableInTouchMode(true);
            editContent.requestFocus();
        	final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘
        }
    }
}
