/*
 * Collects the extra registration attributes handed over by the password screen, one single-line
 * text field per attribute. Each field's watcher stores its text by index in filledValues and,
 * once every field holds text, copies the values under each attribute's column into columnValues
 * and enables the next button. Pressing next sends the phone number, both passwords, the SMS code
 * and that column map to the register call. On success it logs in with the phone number and
 * password and opens ClientTabActivity. readIntentExtras must run before initView, because
 * initView builds the fields from attrsParams.
 */
package com.welbefen.client.regist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountStore;
import unnamed.AppUtils;
import unnamed.RegistApi;

public class AttrsSettingActivity extends RootActivity {

	/** 下一步按钮 **/
	private MXButton			  nextButton;
	private ProgressBar		   progressBar;
	private ImageButton		   backButton;
	private ProgressDialog	   loginProgressDialog;
	private EditText			 paramEditText;
	private LinearLayout		 paramsContainer;
	private TextView			 titleText;
	private String			   phoneNumber;
	private String			   smsCode;
	private String			   registerPassword;
	private String			   confirmPassword;
	private List<String>		 attrLabels		  = new ArrayList<String>();

	/** 根据edit text的索引来映射对应的输入参数是否输入完成 **/
	private Map<Integer, String>  filledValues	  = new HashMap<Integer, String>();

	/** 根据column来对应每个edit text输入的内容 **/
	private Map<String, String>   columnValues	  = new HashMap<String, String>();

	/**
	 * Attributes from the "register_attrs_params" extra; the position of each entry is the index
	 * its text field and watcher use, so the list must be set before initView runs.
	 */
	private List<AttrsParams>	 attrsParams;

	/**
	 * "Yes" hides the keyboard through the container's window token and then finishes; "no" only
	 * dismisses. The dialog is not cancelable, so one of the two buttons must be pressed.
	 */
	private void showQuitDialog() {
		MXDialog.Builder builder = new MXDialog.Builder(this);
		builder.setMessage(getString(R.string.quit_regist));
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						hideKeyboard(AttrsSettingActivity.this, paramsContainer);
						finish();
					}
				});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * String extras that were not put into the intent come back as null and are passed on to the
	 * register call as they are.
	 */
	private void readIntentExtras() {
		phoneNumber = getIntent().getStringExtra("phone_number");
		registerPassword = getIntent().getStringExtra("register_password");
		confirmPassword = getIntent().getStringExtra("confirm_password");
		attrsParams = (List<AttrsParams>) getIntent().getSerializableExtra("register_attrs_params");
		smsCode = getIntent().getStringExtra("sms_code");
	}

	private void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows an indeterminate, non-cancelable progress dialog, and every listener branch dismisses
	 * it. On success the phoneNumber field, not the username argument, is saved as the login
	 * account before the tab screen starts. On failure the error message is shown as a short
	 * toast. An SMS verify result only closes the dialog.
	 */
	private void loginAndEnter(final Context context, final String username, final String password) {
		loginProgressDialog = ProgressDialog.show(AttrsSettingActivity.this, getString(R.string.alert), getString(R.string.login_loading), true, false);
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
	 * On success the progress bar is hidden and the user is logged in with the phone number and
	 * the password used to register. On failure the bar is hidden and the base callback's own
	 * failure handling runs.
	 */
	private void registerUser(Map<String, String> attrsParams) {

		new RegistApi().register(this, phoneNumber, registerPassword, confirmPassword, attrsParams, smsCode, new MXRequestCallBack(this) {
			@Override
			public void onSuccess(String result) {
				progressBar.setVisibility(View.GONE);
				// 直接登录
				loginAndEnter(AttrsSettingActivity.this, phoneNumber, registerPassword);
			}

			@Override
			public void onFailure(MXError error) {
				progressBar.setVisibility(View.GONE);
				super.onFailure(error);
			}
		});
	}

	/**
	 * Needs API 21 because of Context.getDrawable(int), which is used for each field's background.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void initView() {
		nextButton = (MXButton) findViewById(R.id.next_btn);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		paramsContainer = (LinearLayout) findViewById(R.id.params_container);
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		titleText = (TextView) findViewById(R.id.title_name);
		titleText.setText(getString(R.string.regist_by_phone));

		// Adds one field per attribute in list order, with the attribute name as the hint. The
		// loop index i links each field's watcher to its attrsParams entry. The paramEditText
		// field ends up holding only the last field created.
		for (int i = 0; i < attrsParams.size(); i++) {
			paramEditText = new MXVariableEditText(this);
			paramEditText.setHint(attrsParams.get(i).getName());
			RelativeLayout.LayoutParams lpf = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramEditText.setLayoutParams(lpf);
			paramEditText.setSingleLine(true);
			paramEditText.setBackground(getDrawable(R.drawable.regist_attrs_edit_bg));
			paramEditText.setPadding(20, 20, 20, 20);
			paramsContainer.addView(paramEditText);
			paramEditText.addTextChangedListener(new ParamTextWatcher(i));
		}

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				// columnValues gets entries only after every field has been edited and one of them
				// was checked as non-empty, so an empty map means there is nothing to submit and
				// register is not called.
				if (columnValues == null || columnValues.size() == 0) {
					return;
				}
				registerUser(columnValues);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuitDialog();
			}
		});
	}

	/**
	 * Watches one attribute field; index is the field's position in attrsParams and its key in
	 * filledValues.
	 */
	class ParamTextWatcher implements TextWatcher {

		private int index;

		public ParamTextWatcher(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit is stored, empty text included, so a field that is cleared stays in the
			// map as an empty string.
			filledValues.put(index, s.toString());
			// The size matches only after each field has been edited at least once. For example,
			// with three attributes of which two have been typed in, the size is 2 and the button
			// stays disabled.
			if (filledValues.size() == attrsParams.size()) {
				// Visits entries in HashMap order. An entry with text enables the button and
				// writes its value under that attribute's column. The first empty entry disables
				// the button and ends the loop, and entries copied before it stay in columnValues.
				for (Object key : filledValues.keySet()) {
					String value = filledValues.get(key);
					if (TextUtils.isEmpty(value)) {
						nextButton.setEnabled(false);
						break;
					}
					nextButton.setEnabled(true);
					columnValues.put(attrsParams.get((Integer) key).getColumn(), filledValues.get(key));
				}
			} else {
				nextButton.setEnabled(false);
			}
		}
	}

	/**
	 * Layout first, then the extras, then initView, which needs both the inflated views and
	 * attrsParams.
	 */
	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_user_attrs_setting);
		readIntentExtras();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back shows the confirmation dialog and consumes the key event.
			case KeyEvent.KEYCODE_BACK:
				showQuitDialog();
				return true;
		}
		// Keys other than back go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
