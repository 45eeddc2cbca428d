/*
 * Hosts a contact search screen: a BaseContactView built by ContactViewFactory is bound to the
 * search input, and the chosen ContactsResult goes back to the caller through setResult. start
 * launches the screen for a result with params, a parent department id, a custom department type
 * and a comma-separated history-message string. onCreate reads these back and builds default
 * params when none arrive. When a selection is confirmed while the keyboard is open, the result is
 * delivered only after a layout pass shows the keyboard closed. Back either steps the view up one
 * department level or finishes, and a broadcast receiver registered in onCreate and removed in
 * onDestroy hides the keyboard on request.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.contact.view.BaseContactView;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;
import com.welbefen.kit.utils.KeyboardUtils;

import java.util.Stack;

import unnamed.ActivityResourceHolder;

public class ContactSearchActivity extends BaseActivity {
    public static final String EXTRA_PARENT_DEPT_ID = "parent_dept_id";
    public static final String EXTRA_CUSTOM_DEPT_TYPE = "custom_dept_type";
    private ContactsParams params;
    private ImageButton backButton;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private int parentDeptId;
    /**
     * Stays null when the launching intent carries no custom department type; it is passed
     * unchanged to the contact view.
     */
    private String customDeptType = null;
    /**
     * Created in onCreate, then released and nulled in onDestroy.
     */
    private ActivityResourceHolder loadingDialog;
    private EditText searchInput;
    private ImageView clearButton;
    private BaseContactView contactView;
    /**
     * Comma-separated; its item count drives updateChatHistoryButton, and it is echoed back in the
     * result only when non-empty.
     */
    private String selectHistoryMessage;//该字段做消息转发时记录勾选历史消息

    /**
     * Waits for the next layout pass and returns the result once the keyboard is closed.
     *
     * @param view
     * @param result
     */
    private void deliverResultAfterLayout(View view, final ContactsResult result) {
        // One-shot listener: on the first global layout after registration it checks the keyboard
        // and, if closed, returns the same result Intent that selectConfirm builds. It removes
        // itself in either case, so if the keyboard still shows on that first pass, nothing is
        // delivered.
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isKeyboardVisible()) {
                    Intent i = new Intent();
                    i.putExtra("result_for_choice", result);
                    if (!TextUtils.isEmpty(selectHistoryMessage)) {
                        i.putExtra("select_history_message", selectHistoryMessage);
                    }
                    ContactSearchActivity.this.setResult(Activity.RESULT_OK, i);
                    finish();
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }


    /**
     * Measures how far the decor view's root height extends below the bottom of the visible
     * display frame, subtracts the navigation bar height, and treats any positive remainder as an
     * open keyboard. Example: root 2000, visible bottom 1200, navigation bar 100 gives 700, so
     * true; a visible bottom of 1900 gives 0, so false.
     */
    private boolean isKeyboardVisible() {
        Rect r = new Rect();

        //r will be populated with the coordinates of your view that area still visible.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
        // 这里把虚拟键盘的高度也减掉，不然判断屏幕被底部黑条顶起来的高度，总是大于0的
        heightDiff -= KitCommonUtils.getNavigationBarHeight(this);
        if (heightDiff > 0) {
            return true;
        }

        return false;
    }

    /**
     * The extra keys written here must match those read in onCreate; the caller gets
     * result_for_choice, and optionally select_history_message, in its onActivityResult under
     * requestCode.
     */
    public static void start(Activity activity, ContactsParams params, int parentDeptId, String customDeptType, String selectHistoryMessage, int requestCode) {
        Intent intent = new Intent(activity, ContactSearchActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        intent.putExtra(EXTRA_PARENT_DEPT_ID, parentDeptId);
        intent.putExtra(EXTRA_CUSTOM_DEPT_TYPE, customDeptType);
        intent.putExtra("select_history_message", selectHistoryMessage);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Always returns true, so onKeyDown reports the back key as consumed whichever branch runs.
     */
    private boolean handleBack() {
        Stack<ContactsPO> contactsPOStack = contactView.getContactStack();
        // 如果有多层次的返回按钮的话，不用finish掉Activity，而是调用对应的返回逻辑。
        // 如果只有根目录或没有根目录，直接finish掉Activity
        if (contactsPOStack.size() == 1 || (contactsPOStack.size()) == 0) {
            finish();
        } else {
            contactView.backOneLevel();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1002 updates the history string: it replaces the stored value, is
        // passed to the view, and its comma-separated count sets the button, e.g. "a,b,c" gives 3
        // and an empty string gives 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            selectHistoryMessage = data.getStringExtra("select_history_message");
            contactView.setSelectHistoryMessageIds(selectHistoryMessage);
            if (TextUtils.isEmpty(selectHistoryMessage)) {
                contactView.updateChatHistoryButton(0);
            } else {
                String[] array = selectHistoryMessage.split(",");
                contactView.updateChatHistoryButton(array.length);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(240);
        setContentView(R.layout.mx_contact_search);

        params = (ContactsParams) getIntent().getSerializableExtra("mxkit_contact_params");
        // Without incoming params, defaults are built so that later uses such as params.getMode()
        // in onResume always have an object.
        if (params == null) {
            params = new ContactsParams.Builder().setMode(100).setStartDeptID(-1)
                    .setPersonInfo(200)
                    .build(this);
        }


        // Missing extras fall back to department 0 and null strings.
        parentDeptId = getIntent().getIntExtra(EXTRA_PARENT_DEPT_ID, 0);
        customDeptType = getIntent().getStringExtra(EXTRA_CUSTOM_DEPT_TYPE);
        selectHistoryMessage = getIntent().getStringExtra("select_history_message");

        rootLayout = (RelativeLayout) findViewById(R.id.mx_contact_search_all_parent);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        contentLayout = (LinearLayout) findViewById(R.id.mx_contact_search_content);
        clearButton = (ImageView) findViewById(R.id.mx_search_input_delete);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which then hides this button.
                searchInput.setText("");
            }
        });
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                // The clear button is shown only while the input holds at least one character.
                if (name.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // 外围布监听，来收起软键盘
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(ContactSearchActivity.this);
            }
        });
        // Hint priority: add-new-friend support wins, then department-only selection, then the
        // general contact hint.
        if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this)) {
            searchInput.setHint(R.string.mx_conversation_all_user_list_search_hint);
        } else if (params.isOnlySelectDeptments()) {
            searchInput.setHint(R.string.mx_contact_dept_search_hint);
        } else {
            searchInput.setHint(R.string.mx_contact_list_search_hint);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // Parent id, custom type and history ids are all handed to the view before initView runs
        // and before it is attached to contentLayout.
        contactView = ContactViewFactory.getInstance().createContactViewWithInput(this, params, searchInput);
        contactView.setParams(params);
        contactView.setParent_id(parentDeptId);
        contactView.setCustomTypeDept(customDeptType);
        contactView.setSelectHistoryMessageIds(selectHistoryMessage);
        contactView.initView();

        // Same counting as in onActivityResult: "x,y" gives 2, while null or empty gives 0.
        if (TextUtils.isEmpty(selectHistoryMessage)) {
            contactView.updateChatHistoryButton(0);
        } else {
            String[] array = selectHistoryMessage.split(",");
            contactView.updateChatHistoryButton(array.length);
        }

        // Clears any children from the layout so the contact view is its only content.
        contentLayout.removeAllViews();
        contentLayout.addView(contactView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Only selectConfirm and searchCancel act here; the other callbacks are left empty.
        contactView.setOnContactViewStateChangeListener(new BaseContactView.ContactViewStateListener() {
            @Override
            public void backToRoot(ContactsPO po) {

            }

            @Override
            public void backToParent(ContactsPO po) {

            }

            @Override
            public void goChildDept(ContactsPO po) {

            }

            @Override
            public void selectConfirm(ContactsResult result) {
                // 如果键盘是开着的，则需要把键盘隐藏，同时延迟计算出应该关闭Activity出去了。
                if (isKeyboardVisible()) {
                    // The listener is registered before the keyboard is hidden, so the layout
                    // change that closing it causes reaches the listener.
                    deliverResultAfterLayout(rootLayout, result);
                    KeyboardUtils.hideSoftInput(ContactSearchActivity.this);
                } else {
                    // With the keyboard already closed, the result is returned at once, carrying
                    // the same extras deliverResultAfterLayout would add.
                    Intent i = new Intent();
                    i.putExtra("result_for_choice", result);
                    if (!TextUtils.isEmpty(selectHistoryMessage)) {
                        i.putExtra("select_history_message", selectHistoryMessage);
                    }
                    ContactSearchActivity.this.setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }

            @Override
            public void searchCancel() {
                // Finishes without setResult, so the caller receives Android's default canceled
                // result.
                ContactSearchActivity.this.finish();
            }

            @Override
            public void refreshAllSelectedIcon(boolean change) {

            }
        });

        loadingDialog = new ActivityResourceHolder.Builder(this).applyDefaults().build();

        softInputReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.hide.soft.input".equals(intent.getAction())) {
                    KeyboardUtils.hideSoftInput(ContactSearchActivity.this);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.hide.soft.input");
        // The app signature permission is passed as the broadcast permission, so only broadcasters
        // holding it reach this receiver.
        registerReceiver(softInputReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
    }

    /**
     * Assigned in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver softInputReceiver;

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.release();
            loadingDialog = null;
        }
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // onCreate failed before registration; the exception is only printed.
            unregisterReceiver(softInputReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back key goes through the same department-level logic as the title back button.
                return handleBack();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In mode 101 the view is cast to MultiChoiceContactView and its selections are restored
        // on every resume; any other view type here would throw ClassCastException.
        if (params.getMode() == 101) {
            ((MultiChoiceContactView) contactView).restoreSelectedContacts();
        }
    }

}
