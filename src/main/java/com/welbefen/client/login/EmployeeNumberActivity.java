/*
 * Login screen where the user enters an employee number and taps next. submitAccount first
 * intercepts a debug command, then hides the keyboard, shows a blocking progress dialog, saves the
 * default account and calls checkIntranetAccount. If the gateway answers true, fetchAuthCodeInfo
 * runs checkCurrentAccount, stores the parsed AuthCodeInfo and opens PasswordAuthActivity. During
 * a custom login flow, onCreate pushes the activity onto a flagged stack and onDestroy pops it,
 * and the close button is shown only then.
 */
package com.welbefen.client.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.activity.SystemDiagnosisActivity;
import com.welbefen.client.core.ClientCoreManager;
import com.welbefen.client.login.bean.AuthCodeInfo;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.AccountStore;
import unnamed.AppUtils;
import unnamed.MXAccountApi;

public class EmployeeNumberActivity extends RootActivity implements View.OnClickListener {

    /**
     * Enabled only while the input is non-empty, through the TextWatcher in initView.
     */
    private Button nextButton;
    private MXAccountApi accountApi;
    private EditText employeeNumberInput;
    /**
     * Created by submitAccount and dismissed on every end path of both requests; stays null until
     * the first submit, hence the null check in dismissProgressDialog.
     */
    private ProgressDialog progressDialog;

    private void checkIntranetAccount(final String account) {
        accountApi.gatewayLogin(this, account, new MXRequestCallBack(this) {
            @Override
            public void onFailure(MXError mxError) {
                MXLog.e("dbg6","==checkIntranetAccount=onFailure="+mxError.getErrorCode()+"  "+mxError.getMessage());
                dismissProgressDialog();
                // The dialog is closed before the error is handed to the base callback.
                super.onFailure(mxError);
            }

            @Override
            public void onSuccess(String s) {
                MXLog.e("dbg6","==checkIntranetAccount=onSuccess="+s);
                // Boolean.parseBoolean is true only for "true" in any letter case; any other reply
                // such as "false" or "1" shows the not-opened hint and stops.
                if (!TextUtils.isEmpty(s) && Boolean.parseBoolean(s)) {//可以使用该输入的账号登录
                    fetchAuthCodeInfo(account);
                } else {
                    dismissProgressDialog();
                    AppUtils.showToastMessage(EmployeeNumberActivity.this, getString(R.string.login_unopen_intranet_account_error_hint), Toast.LENGTH_SHORT);
                }
            }
        });

    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void fetchAuthCodeInfo(final String account) {
        accountApi.checkCurrentAccount(this, account, new MXRequestCallBack(this) {
            @Override
            public void onSuccess(String s) {
                // Dismissed before the reply is checked, so an empty reply also closes the dialog
                // and then stops without navigation.
                dismissProgressDialog();
                if (TextUtils.isEmpty(s)) {
                    return;
                }

              AuthCodeInfo info = JSON.parseObject(s, AuthCodeInfo.class);
                // The key is "check_acccount" followed by the text now in the input field, e.g.
                // input 12345 gives check_acccount12345.
                MXAPI.saveObj("check_acccount" + employeeNumberInput.getText().toString(),
                        info);


                // Both outcomes of the stored-account lookup open PasswordAuthActivity with the
                // same account.
                if (AccountStore.containsAccount(EmployeeNumberActivity.this, account)) {
                    PasswordAuthActivity.start(EmployeeNumberActivity.this, account);
                } else {
                    PasswordAuthActivity.start(EmployeeNumberActivity.this, account);
                }

            }

            @Override
            public void onFailure(MXError mxError) {
                dismissProgressDialog();
                super.onFailure(mxError);
            }
        });
    }

    /**
     * Compares the trimmed text with "getconfig", so " getconfig " also opens the diagnosis
     * screen; null or blank text returns false.
     */
    private boolean handleDebugCommand(String command) {
        if (command != null && !"".equals(command.trim())) {
            if ("getconfig".equals(command.trim())) {
                Intent intent = new Intent(this, SystemDiagnosisActivity.class);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    private void submitAccount() {
        String account = employeeNumberInput.getText().toString();

        // Checked before any dialog, saving or network call, so a debug command is never stored or
        // sent as an account.
        if (handleDebugCommand(account)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            //隐藏输入法
            imm.hideSoftInputFromWindow(nextButton.getWindowToken(), 0);
        }
        // Indeterminate and not cancelable, so the user cannot dismiss it while the two requests
        // run.
        progressDialog = ProgressDialog.show(EmployeeNumberActivity.this, getString(R.string.alert), getString(R.string.login_loading), true, false);
        //保存默认账号
        AccountStore.saveDefaultAccount(EmployeeNumberActivity.this, account, false);

        checkIntranetAccount(account);
    }

    public static void launch(Activity context) {
        Intent intent = new Intent(context, EmployeeNumberActivity.class);
        // NEW_TASK is added and the extra selects a bottom-to-top start animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        employeeNumberInput = findViewById(R.id.et_employee_number_input);
        employeeNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the next button disabled for empty input, so submitAccount is not reached
                // with an empty account by a click.
                if (!TextUtils.isEmpty(editable.toString())) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        ((TextView) findViewById(R.id.tv_employee_number_title)).setText(getString(R.string.login_work_number));
        // Assigned after the watcher is added; the watcher runs only on later edits, by which time
        // nextButton is set.
        nextButton = findViewById(R.id.btn_employee_number_next);
        nextButton.setOnClickListener(this);
        ImageView imageViewClose = findViewById(R.id.iv_employee_number_close);
        imageViewClose.setOnClickListener(this);

        boolean isVisible = ClientCoreManager.getInstance().isCustomLoginFlow();

        // INVISIBLE rather than GONE keeps the button's layout space when it is hidden.
        imageViewClose.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_employee_number_next) {
            submitAccount();
        } else if (view.getId() == R.id.iv_employee_number_close) {
            // Closing leaves the custom login flow and finishes without a transition animation.
            ClientCoreManager.getInstance().exitCustomLoginFlow();
            finish();
            overridePendingTransition(R.anim.slide_no_anim, R.anim.slide_no_anim);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setImmersiveStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_number);
        applyStatusBarStyle();

        // Pushes only during a custom login flow, while onDestroy pops unconditionally.
        if (ClientCoreManager.getInstance().isCustomLoginFlow()) {
            ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this, "CUSTOM_STACK_FLAG");
        }

        initView();
        // Created after initView; clicks that use it can only come after onCreate has returned.
        accountApi = new MXAccountApi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getActivityManager().popActivityFromAssignFlagStack(this, "CUSTOM_STACK_FLAG");
    }
}
