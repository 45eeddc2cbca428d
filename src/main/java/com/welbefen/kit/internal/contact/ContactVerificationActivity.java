/*
 * Lets the current user send a friend-verification message to the person whose id arrives in the
 * intent. onCreate prefills the editor with a default message formatted with the current
 * identity's name and opens the keyboard after 200 ms. The title bar's right button sends the
 * trimmed text through ContactRepository and, on success, shows a toast and finishes. If no
 * current user or identity is cached, onCreate returns right after setting the titles, leaving the
 * back and send buttons without listeners.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import unnamed.CacheManager;
import unnamed.ContactRepository;

public class ContactVerificationActivity extends BaseActivity {

    public static final String EXTRA_PERSONAL_ID = "personal_id";

    private ImageButton backButton;
    private TextView titleView;
    private MXThemeTitleBarButton rightButton;
    private EditText verificationEdit;

    /**
     * Defaults to -1 when the intent lacks the extra, and is sent with the request unchanged.
     */
    private int personalId;

    private void handleIntent() {
        personalId = getIntent().getIntExtra(EXTRA_PERSONAL_ID, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_add_friend_verification_layout);

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_cancel_button);

        verificationEdit = (EditText) findViewById(R.id.mx_add_new_friend_verification_edit);

        titleView.setText(R.string.mx_search_add_friend_verification_header_title);
        rightButton.setText(R.string.mx_search_add_friend_verification_header_right_text);
        rightButton.setVisibility(View.VISIBLE);


        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

        if (userAccount == null || userAccount.getCurrentIdentity() == null)
            return;


        handleIntent();

        final String verification  = getString(R.string.mx_search_add_friend_verification_edit_default, userAccount.getCurrentIdentity().getName());

        verificationEdit.setText(verification);

        // Places the cursor at the end of the prefilled text, so typing appends to it.
        verificationEdit.setSelection(verification.length());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failure only runs the ServiceCallback default and keeps the screen open, so the
                // user can press send again.
                ContactRepository.getInstance().loadConversation(personalId, verificationEdit.getText().toString().trim(), new ServiceCallback(ContactVerificationActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        KitCommonUtils.showToastResId(getApplicationContext(), R.string.mx_search_add_friend_verification_send_success, Toast.LENGTH_SHORT);
                        finish();
                    }
                });
            }
        });

        //延迟弹出软键盘
        final Handler handler = new Handler(getMainLooper());
        // Posted on the main looper 200 ms after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KitCommonUtils.showKeyboard(ContactVerificationActivity.this, verificationEdit);
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A new main-looper handler hides the keyboard 200 ms after the pause; the posted runnable
        // is never cancelled, so it runs even once the activity has moved on.
        final Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KitCommonUtils.hideKeyboard(ContactVerificationActivity.this, verificationEdit);
            }
        }, 200);
    }
}
