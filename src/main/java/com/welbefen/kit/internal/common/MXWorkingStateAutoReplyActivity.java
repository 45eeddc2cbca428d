/*
 * Edits the auto-reply flag and text of one working-state bean passed in by start(), and hands the
 * saved bean back to the caller. readEditBean snapshots the original flag and text. The switch and
 * text listeners write straight into the bean and enable or disable save. hasUnsavedChanges
 * compares the live widgets with the snapshot to decide between closing silently, asking before
 * exit, or calling the service. onCreate reads the bean, then binds the views, then fills them,
 * and initData needs both steps done first.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.ThemeUtils;

import java.io.Serializable;

public class MXWorkingStateAutoReplyActivity extends BaseActivity {
    public final static String EXTRA_EDIT_BEAN = "mx_working_state_edit_bean";
    /**
     * Snapshot taken in readEditBean; stays false and null when no bean arrived.
     */
    private boolean originalAutoApply;
    private String originalContent;
    private EditText contentEditText;
    private View contentView;
    private View hintView;
    private MXWorkingStateBean bean;
    private Switch replySwitch;
    private Button saveButton;

    private void readEditBean() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Only a MXWorkingStateBean extra is accepted; anything else leaves bean null for initData
        // to replace with an empty bean.
        Serializable extra = intent.getSerializableExtra(EXTRA_EDIT_BEAN);
        if (extra == null || !(extra instanceof MXWorkingStateBean)) {
            return;
        }
        bean = (MXWorkingStateBean) extra;
        if (bean == null) {
            bean = new MXWorkingStateBean();
        }
        originalAutoApply = bean.isAutoApply();
        originalContent = bean.getAutoApplyContent();
    }

    /**
     * A switch state that differs from the snapshot always counts as a change. With the switch on,
     * the trimmed text is compared, so an original "Hi" against a typed "Hi  " counts as
     * unchanged. With the switch off, text edits are ignored.
     */
    private boolean hasUnsavedChanges() {
        if (originalAutoApply != replySwitch.isChecked()) {
            return true;
        }
        if (replySwitch.isChecked()) {
            String inputStr = contentEditText.getText().toString().trim();
            return !TextUtils.equals(originalContent, inputStr);
        }
        return false;
    }

    private void saveBean(MXWorkingStateBean bean) {
        UserService service = new UserService();
        // Unlike the list screen, which passes false, this call passes the negation of the bean's
        // active flag.
        service.modifyWorkingState(!bean.isActived(), bean, new ServiceCallback(MXWorkingStateAutoReplyActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                getResources()
                        .getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
            }

            @Override
            public void success(Object data) {
                KitCommonUtils.showToast(MXWorkingStateAutoReplyActivity.this, getString(R.string.mx_working_state_save_success), Toast.LENGTH_SHORT);

                // The result carries the edited bean under EXTRA_EDIT_BEAN, and the caller swaps
                // it into the column whose selected id matches.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_EDIT_BEAN, bean);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The positive choice finishes without setResult, so the caller sees a cancel and keeps its
     * row; the negative choice only closes the dialog.
     */
    private void confirmExit() {
        KitCommonUtils.showConfirmDialog(this, "提示", "当前编辑内容未保存，是否退出？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, false);
    }

    /**
     * Started for a result, so the caller's onActivityResult receives the edited bean under the
     * given request code.
     */
    public static void start(Activity activity, int requestCode, MXWorkingStateBean bean) {
        Intent intent = new Intent(activity, MXWorkingStateAutoReplyActivity.class);
        intent.putExtra(MXWorkingStateAutoReplyActivity.EXTRA_EDIT_BEAN, bean);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Disabling makes the button unclickable and grey; enabling restores clicks and the theme's
     * group-1 colour.
     */
    private void setSaveEnabled(boolean enabled) {
        int themeColor = ThemeUtils.getThemeGroupColorInteger(this, "group-1");
        saveButton.setClickable(enabled);
        if (enabled) {
            saveButton.setTextColor(themeColor);
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.gray_999999));
        }
    }

    private void initData() {
        // Syncs the widgets from bean: switch off hides the text area and hint, while switch on
        // shows them and loads any stored text with the cursor at its end. It also runs inside the
        // switch listener, and setChecked with the current state does not fire that listener
        // again, so there is no recursion.
        if (bean == null) {
            bean = new MXWorkingStateBean();
        }
        if (!bean.isAutoApply()) {
            replySwitch.setChecked(false);
            contentView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        } else {
            replySwitch.setChecked(true);
            contentView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            if (bean != null && !TextUtils.isEmpty(bean.getAutoApplyContent())) {
                contentEditText.setText(bean.getAutoApplyContent());
                contentEditText.setSelection(bean.getAutoApplyContent().length());
            }
        }
    }

    private void initView() {
        saveButton = (Button) findViewById(R.id.title_right_save_button);
        saveButton.setVisibility(View.VISIBLE);
        TextView title_view = (TextView) findViewById(R.id.title_name);
        ImageButton left_btn = (ImageButton) findViewById(R.id.title_left_button);
        title_view.setText(R.string.mx_working_state_auto_reply_setting);
        left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!hasUnsavedChanges()) {
                    finish();
                } else {
                    confirmExit();
                }
            }
        });

        contentEditText = (EditText) findViewById(R.id.etContent);
        contentView = findViewById(R.id.contentView);
        hintView = findViewById(R.id.tvHint);
        replySwitch = (Switch) findViewById(R.id.switchReply);
        replySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Save is disabled when auto reply is turned on with empty text.
                if (TextUtils.isEmpty(contentEditText.getText().toString()) && checked) {
                    setSaveEnabled(false);
                } else {
                    setSaveEnabled(true);
                }
                // The flag goes into the bean first, so initData redraws from the new state.
                bean.setAutoApply(checked);
                initData();
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit stores the trimmed text in the bean, so saved content has no leading
                // or trailing spaces.
                String input = editable.toString().trim();
                bean.setAutoApplyContent(input);
                if (TextUtils.isEmpty(input) && replySwitch.isChecked()) {
                    setSaveEnabled(false);
                } else {
                    setSaveEnabled(true);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With nothing changed, the screen closes with no result instead of making a
                // server call.
                if (!hasUnsavedChanges()) {
                    finish();
                    return;
                }
                saveBean(bean);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_auto_reply);
        readEditBean();
        initView();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with unsaved changes is consumed and the exit dialog shown; otherwise the default
        // back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && hasUnsavedChanges()) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
