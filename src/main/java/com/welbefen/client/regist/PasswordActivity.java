/*
 * Password screen shared by registration and password reset, with the mode taken from the
 * "is_register" extra. Two text watchers enable the next button from the lengths of both fields.
 * On click the two entries are compared locally and then checked by the server's checkPassword.
 * After a successful check, registration with extra attributes moves on to the attribute screen.
 * Otherwise this screen registers or resets directly, then logs in and opens ClientTabActivity. A
 * no-network banner follows the network state: it is checked once in initView and updated whenever
 * the base class reports a change through onNetworkChanged.
 */
package com.welbefen.client.regist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.regist.util.RegisterNavigator;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;

import java.util.List;

import unnamed.AccountStore;
import unnamed.AppConfigUtils;
import unnamed.AppUtils;
import unnamed.RegistApi;

/**
 * Acts as the click listener for the back button, the next button and both eye rows, and onClick
 * tells them apart by view id.
 */
public class PasswordActivity extends RegistBaseActivity implements android.view.View.OnClickListener {

	/**
	 * Selects register versus reset in initView and registerUser. isPhoneRegister and
	 * isEmailRegister only choose the title text.
	 */
	private boolean			  isRegister;
	private boolean			  isPhoneRegister;
	private boolean			  isEmailRegister;
	private boolean			 isResetPassword;
	/**
	 * When isRegister is true, initView and verifyPassword call size() on this list, so the
	 * registration path needs the "register_attrs_params" extra to be set.
	 */
	private List<AttrsParams>   attrsParams;
	private String			  smsCode;
	/**
	 * Message for the quit dialog, set in initView to the registration or reset text according to
	 * the mode.
	 */
	private String			  quitMessage;
	private String			  phoneNumber		 = "";
	private MXVariableTextView  noNetworkTextView;
	private ProgressBar		 progressBar;
	private int				 retryCount		  = 0;
	private boolean			 pendingFlag		 = false;
	private MXVariableTextView  titleTextView;
	private MXVariableTextView  inputPasswordTextView;
	private MXVariableEditText  passwordEditText;
	private MXVariableEditText  passwordConfirmEditText;
	private ImageButton		 backButton;
	private MXThemeButton	   nextButton;
	private TextView		 registPageTextView;
	private TextView		 passwordRuleTextView;
	private View newPwdRow; //新密码
	private View confirmPwdRow; //确认密码
	private boolean newPwdVisible = false; //新密码眼睛是否选中
	private boolean confirmPwdVisible = false; //确认密码眼睛是否选中
	private ImageView newPwdEyeIcon;
	private ImageView confirmPwdEyeIcon;
	private ProgressDialog	  loginProgressDialog;

	/**
	 * "Yes" dismisses, finishes the given activity and hides the keyboard for both password
	 * fields. The null check covers the case where initView has not assigned the fields yet.
	 */
	private void showQuitDialog(final Activity context) {
		MXDialog.Builder builder = new MXDialog.Builder(
				context).setMessage(quitMessage).setNegativeButton(
				getString(R.string.regiset_cancel_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(
				getString(R.string.regiset_cancel_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.finish();
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

						if(passwordEditText != null && passwordConfirmEditText != null){
							imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(passwordConfirmEditText.getWindowToken(), 0);
						}

					}
				});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Boolean extras default to false, so an intent without "is_register" opens the screen in
	 * reset mode.
	 */
	private void readIntentExtras() {
		phoneNumber = getIntent().getStringExtra("phone_number");
		isPhoneRegister = getIntent().getBooleanExtra("phone_register", false);
		isEmailRegister = getIntent().getBooleanExtra("email_register", false);
		isResetPassword = getIntent().getBooleanExtra("reset_password", false);
		isRegister = getIntent().getBooleanExtra("is_register", false);
		attrsParams = (List<AttrsParams>) getIntent().getSerializableExtra("register_attrs_params");
		smsCode = getIntent().getStringExtra("sms_code");
	}

	/**
	 * Each watcher decides the button state from both fields after every change. Only lengths are
	 * checked here; whether the two entries match is checked on click. For example, "abc123" with
	 * a one-character confirmation enables the button.
	 */
	private void addPasswordWatchers() {
		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The password needs at least 6 characters, and the confirmation must not be
				// empty.
				if (s.length() >= 6) {
					if (passwordConfirmEditText.getText().toString().length() == 0){
						nextButton.setEnabled(false);
					}else{
						nextButton.setEnabled(true);
					}
				}else{
					nextButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordConfirmEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Editing the confirmation enables the button only if it is non-empty and the
				// password is 6 to 18 characters long, inclusive.
				if(s.length() > 0){
					String password = passwordEditText.getText().toString();
					if(password.length() >= 6 && password.length() <= 18){
						nextButton.setEnabled(true);
					}else{
						nextButton.setEnabled(false);
					}
				}else{
					nextButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * A status of -1 shows the no-network banner, and any other value hides it.
	 */
	@Override
	public void onNetworkChanged(int connectionStatus) {
		super.onNetworkChanged(connectionStatus);
		if (connectionStatus == -1) {
			noNetworkTextView.setVisibility(View.VISIBLE);
		} else {
			noNetworkTextView.setVisibility(View.GONE);
		}
	}

	// 判断网络是否可用
	public static boolean isNetworkConnected(Context context) {
		// Returns true only when an active network exists and reports both isConnected and the
		// CONNECTED state. A null manager or no active network gives false.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isConnected()
					&& mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Works the same way as on the attribute screen: a non-cancelable progress dialog is dismissed
	 * in every branch, and on success the phoneNumber field is saved before the tab screen opens.
	 */
	private void loginAndEnter(final Context context, final String username, final String password) {
		loginProgressDialog = ProgressDialog.show(PasswordActivity.this, getString(R.string.alert), getString(R.string.login_loading), true, false);
		MXKit.getInstance().loginMXKit(context, username, password, new MXKit.MXKitLoginListener() {
			@Override
			public void onSuccess() {
				loginProgressDialog.dismiss();
				AccountStore.saveLoginAccount(context, phoneNumber);
				Intent intent = new Intent(context, ClientTabActivity.class);
				context.startActivity(intent);
			}

			@Override
			public void onFail(com.welbefen.kit.api.bean.MXError error) {
				loginProgressDialog.dismiss();
				AppUtils.showToastMessage(context, error.getMessage(),
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onSMSVerify() {
				loginProgressDialog.dismiss();
			}
		});
	}

	/**
	 * The parameters shadow the fields of the same name. Registration sends a null attribute map
	 * together with the SMS code, while reset sends only the phone number and both passwords. Both
	 * success paths log in with the phone number and the new password.
	 */
	private void registerUser(final String phoneNumber, final String password, final String confirmPassword) {
		if (isRegister) {
			new RegistApi().register(this, phoneNumber, password, confirmPassword, null, smsCode, new MXRequestCallBack(this) {

				@Override
				public void onSuccess(String data) {
					progressBar.setVisibility(View.GONE);
					// 直接登录
					loginAndEnter(PasswordActivity.this, phoneNumber, password);
				}

				@Override
				public void onFailure(MXError error) {
					progressBar.setVisibility(View.GONE);
					super.onFailure(error);
				}
			});
		} else {
			new RegistApi().resetPassword(this, phoneNumber, password, confirmPassword, new MXRequestCallBack(PasswordActivity.this) {
				@Override
				public void onSuccess(String data) {
					loginAndEnter(PasswordActivity.this, phoneNumber, password);
				}

				@Override
				public void onFailure(MXError error) {
					progressBar.setVisibility(View.GONE);
					super.onFailure(error);
				}
			});
		}
	}

	/**
	 * 隐藏和显示密码
	 * @param editText EditText对象
	 * @param iv ImageView对象
	 * @param flag boolean值
	 */
	private void togglePasswordVisibility(EditText editText, ImageView iv, boolean flag){
		// true shows the password as plain text and marks the eye icon selected; false masks the
		// text again.
		if (flag){
			iv.setSelected(true);//显示密码
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			iv.setSelected(false);//隐藏密码
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// Puts the cursor back at the end of the text after the input type and transformation
		// change.
		editText.setSelection(editText.getText().length());
	}

	/**
	 * The server validates the password first, and nothing is registered or navigated unless the
	 * check succeeds. The progress bar becomes visible only after the check passes.
	 */
	private void verifyPassword(final String password, final String confirmPassword) {
		new RegistApi().checkPassword(this, password, new MXRequestCallBack(this) {
			@Override
			public void onSuccess(String data) {
				progressBar.setVisibility(View.VISIBLE);
				// In registration mode with attributes, the phone number, both passwords, the
				// attributes and the SMS code go to the attribute screen, and this screen finishes
				// so back does not return here. In every other case the register or reset call is
				// made directly.
				if (isRegister && attrsParams.size() > 0) {
					RegisterNavigator.startAttrsSetting(PasswordActivity.this, phoneNumber, password, confirmPassword, attrsParams, smsCode);
					finish();
				} else {
					registerUser(phoneNumber, password, confirmPassword);
				}
			}

			@Override
			public void onFailure(MXError error) {
				super.onFailure(error);
			}
		});
	}

	/**
	 * Inflates the layout itself, because onCreate only calls initView. readIntentExtras must run
	 * before the mode branch below.
	 */
	private void initView() {
		setContentView(R.layout.regist_set_password_layout);
		titleTextView = (MXVariableTextView) findViewById(R.id.title_name);
		noNetworkTextView = (MXVariableTextView) findViewById(R.id.no_network);
		inputPasswordTextView = (MXVariableTextView) findViewById(R.id.input_password);
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		nextButton = (MXThemeButton) findViewById(R.id.next_btn);
		passwordEditText = (MXVariableEditText) findViewById(R.id.set_password);
		passwordConfirmEditText = (MXVariableEditText) findViewById(R.id.set_password_again);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		registPageTextView = (TextView) findViewById(R.id.regist_page);
		passwordRuleTextView = (TextView) findViewById(R.id.password_rule);
		newPwdRow = findViewById(R.id.rl_newPwd_plaintext);
		confirmPwdRow = findViewById(R.id.rl_newPwdConfirm_plaintext);
		newPwdEyeIcon = (ImageView)findViewById(R.id.iv_newPwd_change);
		confirmPwdEyeIcon = (ImageView)findViewById(R.id.iv_newPwdConfirm_change);
		newPwdRow.setOnClickListener(this);
		confirmPwdRow.setOnClickListener(this);

		readIntentExtras();

		if (isRegister) {
			quitMessage = getString(R.string.quit_regist);
			passwordEditText.setHint(getString(R.string.set_login_password));
			// The phone title is used unless the email flag is set, including when neither flag is
			// present.
			if (isPhoneRegister) {
				titleTextView.setText(getResources().getString(R.string.regist_by_phone));
			} else if (isEmailRegister) {
				titleTextView.setText(R.string.regist_by_email);
			} else {
				titleTextView.setText(getResources().getString(R.string.regist_by_phone));
			}
			// The button text changes to "next" only when attribute fields follow; otherwise the
			// layout's own text stays.
			if (this.attrsParams.size() > 0) {
				nextButton.setText(getString(R.string.mx_button_next));
			}
		} else {
			passwordEditText.setHint(getString(R.string.set_new_password));
			titleTextView.setText(getString(R.string.reset_password));
			inputPasswordTextView.setText(R.string.reset_intput_password);
			quitMessage = getString(R.string.quit_reset_password);
		}

		// The rule tip comes from app configuration, and the tip view is hidden when the value is
		// null or empty.
		String passwordRule = AppConfigUtils.getConfigString(PasswordActivity.this, "mx_setting_new_password_rule_tip");
		if(TextUtils.isEmpty(passwordRule)){
			passwordRuleTextView.setVisibility(View.GONE);
		}else{
			passwordRuleTextView.setText(passwordRule);
			passwordRuleTextView.setVisibility(View.VISIBLE);
		}

		if (isNetworkAvailable()) {
			noNetworkTextView.setVisibility(View.GONE);
		} else {
			noNetworkTextView.setVisibility(View.VISIBLE);
		}

		addPasswordWatchers();

		// This second check runs last, so its result decides whether the banner starts out
		// visible.
		if (isNetworkConnected(this)) {
			noNetworkTextView.setVisibility(View.GONE);
		} else {
			noNetworkTextView.setVisibility(View.VISIBLE);
		}
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_button:
				showQuitDialog(PasswordActivity.this);
				break;
			case R.id.next_btn:
				// Both values are read at click time, so the comparison uses what is on screen
				// now.
				final String password = passwordEditText.getText().toString();
				final String confirmPassword = passwordConfirmEditText.getText().toString();

				// 判断前后密码是否一致
				if (!password.equals(confirmPassword)) {
					AppUtils.showToastMessage(
							PasswordActivity.this,
							getString(R.string.two_input_password_does_not_match),
							Toast.LENGTH_SHORT);
					return;
				}

				// Runs only after the local match check passes; the server check then decides the
				// next step.
				verifyPassword(password, confirmPassword);
				break;
			//新密码显示隐藏控制
			case R.id.rl_newPwd_plaintext:
				// The state is flipped before it is applied, so each tap switches between plain
				// and masked text.
				newPwdVisible = !newPwdVisible;
				togglePasswordVisibility(passwordEditText, newPwdEyeIcon, newPwdVisible);
				break;
			//重复新密码显示隐藏控制
			case R.id.rl_newPwdConfirm_plaintext:
				confirmPwdVisible = !confirmPwdVisible;
				togglePasswordVisibility(passwordConfirmEditText, confirmPwdEyeIcon, confirmPwdVisible);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back asks for confirmation and consumes the key; other keys go to the default
				// handling.
				showQuitDialog(PasswordActivity.this);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
