/*
 * Developer settings screen that reads and writes web debugging preferences through
 * MXPreferenceEngine: a web debug flag, web content debugging, cross-domain access, a JS API
 * switch and a debug output address. init loads each stored value into its control before any
 * listener is attached, and from then on every toggle is saved at once. The address is saved only
 * when the save button is pressed with non-empty text. The visibility of the address row follows
 * the debug flag both on load and on each toggle.
 */
package com.welbefen.kit.plugin.android.dev;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;

/**
 * 用于设置测试的web的地址。
 */

public class WebAddressActivity extends RootActivity {

	private ImageButton mx_title_back_btn;
	private MXVariableTextView title_name;
	private Switch mx_open_debug_gap;
	private Switch mx_open_chrome_remote_debug;
	private Switch mx_open_cross_domain;
	private LinearLayout mx_web_update_address_layout;
	private MXVariableEditText mx_web_address;
	private MXButton save_button;

	/**
	 * Seeds the JS API switch from the stored flag and then saves every change. The engine local
	 * is captured by the listener, which works because it is never reassigned.
	 */
	private void jsApiControl() {
		Switch jsApiSwitch = (Switch) findViewById(R.id.jsApiSwitch);
		MXPreferenceEngine engine = MXPreferenceEngine.getInstance(this);
		boolean flag = engine.getJsApiSwitchFlag();
		String text = "flag:" + flag;
		jsApiSwitch.setChecked(flag);
		jsApiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				String text = "onCheckedChanged() isChecked = [" + isChecked + "]";
				engine.setJsApiSwitchFlag(isChecked);
			}
		});
	}

	public void init() {
		// A stored address that is null or empty leaves the edit field at its layout default
		// instead of clearing it.
		String web_address = MXPreferenceEngine.getInstance(this).getWebDebugOutputAddress();
		mx_title_back_btn = (ImageButton) findViewById(R.id.title_left_button);
		title_name = (MXVariableTextView) findViewById(R.id.title_name);
		mx_open_debug_gap = (Switch) findViewById(R.id.mx_open_debug_gap);
		mx_open_chrome_remote_debug = (Switch) findViewById(R.id.mx_open_chrome_remote_debug);
		mx_web_update_address_layout = (LinearLayout) findViewById(R.id.mx_web_update_address_layout);
		mx_web_address = (MXVariableEditText) findViewById(R.id.mx_web_address);
		save_button = (MXButton) findViewById(R.id.debug_btn_save);
		mx_open_cross_domain = (Switch) findViewById(R.id.mx_open_cross_domain);
		if(!TextUtils.isEmpty(web_address)){
			mx_web_address.setText(web_address);
		}
		boolean flag = MXPreferenceEngine.getInstance(this).getWebDebugFlag();
		boolean chrome_remote_debug_flag = MXPreferenceEngine.getInstance(this).isWebContentDebugEnable();
		boolean open_cross_domain_flag = MXPreferenceEngine.getInstance(this).isCrossDomainEnable();
		// The switches are set before their listeners exist, so restoring stored state writes
		// nothing back to preferences.
		mx_open_debug_gap.setChecked(flag);
		mx_open_cross_domain.setChecked(open_cross_domain_flag);
		mx_open_chrome_remote_debug.setChecked(chrome_remote_debug_flag);
		// GONE hides the address row and also removes its space from the layout. The listener
		// below applies the same rule on each toggle.
		if(flag){
			mx_web_update_address_layout.setVisibility(View.VISIBLE);
		}else{
			mx_web_update_address_layout.setVisibility(View.GONE);
		}

		mx_open_debug_gap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MXPreferenceEngine.getInstance(WebAddressActivity.this).saveWebDebugFlag(isChecked);
				if(isChecked){
					mx_web_update_address_layout.setVisibility(View.VISIBLE);
				}else{
					mx_web_update_address_layout.setVisibility(View.GONE);
				}
			}
		});

		mx_open_chrome_remote_debug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MXPreferenceEngine.getInstance(WebAddressActivity.this).saveWebContentDebugEnable(isChecked);
			}
		});

		mx_open_cross_domain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MXPreferenceEngine.getInstance(WebAddressActivity.this).saveCrossDomainEnable(isChecked);
			}
		});

		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = mx_web_address.getText().toString();
				// Empty text shows a toast and saves nothing. Text made only of spaces passes
				// TextUtils.isEmpty and is saved as typed.
				if(TextUtils.isEmpty(address)){
					KitCommonUtils.showToast(WebAddressActivity.this, "web检测输出地址不能为空", Toast.LENGTH_SHORT);
					return;
				}
				MXPreferenceEngine.getInstance(WebAddressActivity.this).saveWebDebugOutputAddress(address);
				KitCommonUtils.showToast(WebAddressActivity.this, "保存成功", Toast.LENGTH_SHORT);
			}
		});

		title_name.setText(R.string.mx_open_web_detect);
		mx_title_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs last. The JS API switch works independently of the three web debug switches above.
		jsApiControl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init, because init resolves every view with
		// findViewById.
		setContentView(R.layout.mx_web_address);
		init();
	}
}
