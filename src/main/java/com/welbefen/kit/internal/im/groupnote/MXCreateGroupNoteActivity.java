/*
 * Screen that creates a group note of one of two kinds for the conversation id passed in through
 * start(). onCreate reads the id, styles the two tab views with the theme colour and shows the
 * normal-note fragment first. A tab click restyles both tabs, swaps currentFragment and replaces
 * the shown fragment. The complete button calls submitNote, which reads the inputs from whichever
 * fragment is in currentFragment and calls GroupNoteApi.createNote. A progress bar stays visible
 * until the callback arrives, and the screen closes only on success.
 */
package com.welbefen.kit.internal.im.groupnote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import unnamed.CallNoteFragment;
import unnamed.NoteTypeFragment;
import unnamed.NormalNoteFragment;
import unnamed.GroupNoteApi;

public class MXCreateGroupNoteActivity extends BaseActivity {
    private ImageButton closeButton;
    private Button completeButton;
    private TextView normalNoteView;
    private TextView callNoteView;
    private View normalNoteLine;
    private View callNoteLine;
    private int conversationId;
    private ProgressBar loadingView;
    private NormalNoteFragment normalFragment;
    private CallNoteFragment callFragment;
    private NoteTypeFragment currentFragment;

    public MXCreateGroupNoteActivity() {
        super();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsImmersion(false);
        setContentView(R.layout.mx_create_chat_group_note_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // -1 is the fallback when the extra is absent, and submitNote treats -1 as "no
        // conversation" and does nothing.
        conversationId = getIntent().getIntExtra("conversation_id", -1);

        closeButton = (ImageButton) findViewById(R.id.header_close_btn);
        completeButton = (Button) findViewById(R.id.header_complete_view);

        normalNoteView = (TextView) findViewById(R.id.mx_normal_group_note);
        callNoteView = (TextView) findViewById(R.id.mx_call_group_note);

        normalNoteLine = findViewById(R.id.mx_normal_group_note_line);
        callNoteLine = findViewById(R.id.mx_call_group_note_line);

        loadingView = (ProgressBar) findViewById(R.id.mx_loading_view);

        closeButton.setOnClickListener(v -> {
            finish();
        });
        completeButton.setOnClickListener(v -> {
            submitNote();
        });
        int colorInt = MXThemeSkinPreferenceUtil.getThemeColor(this);
        // mutate() gives this drawable its own state, so the stroke set below does not change
        // other users of the same resource drawable.
        GradientDrawable selectDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.mx_group_note_type_select).mutate();
        // The 1dp stroke width is converted to pixels for this screen's density and drawn in the
        // theme colour.
        selectDrawable.setStroke(WindowUtils.dip2px(this, 1.0F), colorInt);
        Drawable normalDrawable = getResources().getDrawable(R.drawable.mx_group_note_type_normal).mutate();

        // This initial styling matches the normal tab being selected, which is the fragment shown
        // below.
        normalNoteView.setTextColor(colorInt);
        normalNoteView.setBackground(selectDrawable);
        callNoteView.setTextColor(Color.parseColor("#0A0D17"));
        callNoteView.setBackground(normalDrawable);
        // Both underlines get the theme colour here, but their visibility is set only in the tab
        // click handlers, so until the first click it stays as inflated.
        normalNoteLine.setBackgroundColor(colorInt);
        callNoteLine.setBackgroundColor(colorInt);

        // Each fragment is created once and reused across tab switches, so switching back
        // re-attaches the same instance with whatever the user had typed.
        normalFragment = NormalNoteFragment.newInstance();
        callFragment = CallNoteFragment.newInstance();

        // currentFragment must be set before any submit, because submitNote reads only this field
        // to decide what to send.
        currentFragment = normalFragment;
        showFragment(currentFragment);

        normalNoteView.setOnClickListener(v -> {
            normalNoteView.setTextColor(colorInt);
            normalNoteView.setBackground(selectDrawable);
            callNoteView.setTextColor(Color.parseColor("#0A0D17"));
            callNoteView.setBackground(normalDrawable);
            normalNoteLine.setVisibility(View.VISIBLE);
            callNoteLine.setVisibility(View.GONE);
            currentFragment = normalFragment;
            showFragment(normalFragment);
            // onShow runs on every tab click, but not for the first fragment shown from onCreate.
            currentFragment.onShow();
        });

        callNoteView.setOnClickListener(v -> {
            callNoteView.setTextColor(colorInt);
            callNoteView.setBackground(selectDrawable);
            normalNoteView.setTextColor(Color.parseColor("#0A0D17"));
            normalNoteView.setBackground(normalDrawable);
            normalNoteLine.setVisibility(View.GONE);
            callNoteLine.setVisibility(View.VISIBLE);
            currentFragment = callFragment;
            showFragment(currentFragment);
            currentFragment.onShow();
        });
    }

    /**
     * Builds the create request from the current fragment. It returns silently when no
     * conversation id was passed or no fragment is current. A type matching neither branch also
     * sends nothing.
     */
    private void submitNote() {
        if (conversationId == -1) {
            return;
        }
        NoteTypeFragment fragment = currentFragment;
        if (fragment == null) {
            return;
        }

        if (fragment instanceof NormalNoteFragment) {
            String title = fragment.getTitle();
            // An empty title falls back to a string resource, so the request always carries a
            // non-empty title.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.mx_chat_group_note_normal_title);
            }
            String content = ((NormalNoteFragment) fragment).getContent();
            String subTitle = ((NormalNoteFragment) fragment).getSubtitle();
            loadingView.setVisibility(View.VISIBLE);
            GroupNoteApi api = new GroupNoteApi();
            // The two literal string arguments differ between the branches only in the second one:
            // "0" here and "1" for the call note. The super calls keep ServiceCallback's own
            // handling. On failure only the spinner is hidden, so the user stays on the screen
            // with their input and can press complete again.
            api.createNote(String.valueOf(conversationId), title, content, "0", "0", subTitle, new ServiceCallback(this) {
                @Override public void failure(MXError error) {
                    super.failure(error);
                    loadingView.setVisibility(View.GONE);
                }

                @Override public void success(Object object) {
                    super.success(object);
                    loadingView.setVisibility(View.GONE);
                    finish();
                }
            });
        } else if (fragment instanceof CallNoteFragment) {
            String title = fragment.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.mx_chat_group_note_call_title);
            }
            boolean hasCallText = ((CallNoteFragment) fragment).hasCallText();
            loadingView.setVisibility(View.VISIBLE);
            GroupNoteApi api = new GroupNoteApi();
            // A call note sends null content, and its subtitle is a fixed string resource only
            // when the fragment reports call text, otherwise null.
            api.createNote(String.valueOf(conversationId), title, null, "0", "1", hasCallText ? getString(R.string.mx_chat_group_note_call_text) : null, new ServiceCallback(this) {
                @Override public void failure(MXError error) {
                    super.failure(error);
                    loadingView.setVisibility(View.GONE);
                }

                @Override public void success(Object object) {
                    super.success(object);
                    loadingView.setVisibility(View.GONE);
                    finish();
                }
            });
        }
    }

    /**
     * replace() removes whatever fragment is in the container before adding this one. commit()
     * only schedules the change, so it is applied after this method returns.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mx_create_group_note_fragment, fragment);
        transaction.commit();
    }

    /**
     * This is the only place that sets the conversation_id extra; an intent built any other way
     * leaves conversationId at -1 and submitting then does nothing.
     */
    public static void start(Context context, int convId) {
        Intent intent = new Intent(context, MXCreateGroupNoteActivity.class);
        intent.putExtra("conversation_id", convId);
        context.startActivity(intent);
    }
}
