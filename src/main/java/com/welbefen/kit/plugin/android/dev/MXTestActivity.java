/*
 * Developer test screen that runs kit operations from buttons. It can encrypt or decrypt typed
 * text through MXAPI and copy the result to the clipboard. It can save the queried conversation
 * list back and then refresh the chat list. When the kit returns an operation manager factory, it
 * also drives device-management calls such as camera disabling, immediate lock, lock timeout and
 * ring. onCreate binds every view and listener and assigns secretResult, which calculateSecretInfo
 * later writes into for both the encrypt and decrypt buttons.
 */
package com.welbefen.kit.plugin.android.dev;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXMDMAPI;
import com.welbefen.kit.api.MXOperationManagerFactory;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.exception.MXException;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class MXTestActivity extends RootActivity {

	/**
	 * Output view for calculateSecretInfo; onCreate assigns it before any click listener can fire.
	 */
	private TextView secretResult;

	/**
	 * If the key or the text is null or has length zero, only a prompt toast is shown, and neither
	 * the result view nor the clipboard is touched.
	 */
	private void calculateSecretInfo(String key, String text, boolean encrypt){
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(text)){
			KitCommonUtils.showToast(this, this.getString(R.string.mx_input_text_please), Toast.LENGTH_LONG);
			return;
		}

		String result = "";
		// The encrypt flag alone picks the MXAPI direction; key and text are passed on unchanged
		// after the emptiness check.
		if(encrypt){
			result = MXAPI.getInstance(MXTestActivity.this).encryptString("SECRET_KEY_PLACEHOLDER", key, text);
		}else{
			result = MXAPI.getInstance(MXTestActivity.this).decryptString("SECRET_KEY_PLACEHOLDER", key, text);
		}
		// The same result string goes to the view and to the clipboard, and setText replaces
		// whatever the clipboard held before.
		secretResult.setText(result);
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(result);
		KitCommonUtils.showToast(this, this.getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
	}

	/**
	 * Switch exists only from API level 14, and this annotation tells lint that the screen targets
	 * at least that level.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_activity_test);
		MXButton clear_chat_list = (MXButton) findViewById(R.id.clear_chat_list);
		Switch disable_camera = (Switch) findViewById(R.id.disable_camera);
		MXButton mxAdminLockScreen = (MXButton) findViewById(R.id.mx_admin_lock_screen);
		MXButton mxAdminLockScreenMaxTime = (MXButton) findViewById(R.id.mx_admin_lock_screen_max_time);
		MXButton mdmRing = (MXButton) findViewById(R.id.mx_mdm_ring);
		MXButton mdmPwdPolicy = (MXButton) findViewById(R.id.mx_mdm_pwd_policy);
		final EditText secretContent = (EditText) findViewById(R.id.mx_et_input);
		final EditText secretKey = (EditText) findViewById(R.id.mx_secret_key);
		MXButton MXEncryptBtn = (MXButton) findViewById(R.id.mx_btn_encrypt);
		MXButton MXDecryptBtn = (MXButton) findViewById(R.id.mx_btn_decrypt);

		secretResult = (TextView) findViewById(R.id.tv_result);

		clear_chat_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				// Reads the current conversation list and saves it back through a new
				// ConversationService with a callback that reports the outcome.
				List<Conversation> cList = MXUIEngine.getInstance().getChatManager().queryConversationList(MXTestActivity.this);
				ConversationService cs = new ConversationService();
				cs.saveConversations(MXTestActivity.this, cList, new ServiceCallback(MXTestActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
						getString(R.string.mx_dialog_delete_inprogress_please_wait))
				{
					@Override
					public void failure(MXError error){
						KitCommonUtils.showToastResId(mContext, R.string.mx_tip_fail, Toast.LENGTH_SHORT);
					}

					// On success, enterFullScreen, then refreshChatList, then a success toast run
					// in that order; failure only shows a toast.
					@Override
					public void success(Object obj){
						AppSessionState.getInstance().enterFullScreen();
						ChatController.getInstance().refreshChatList(context);
						KitCommonUtils.showToastResId(mContext, R.string.mx_tip_handle_success, Toast.LENGTH_SHORT);
					}
				});
			}
		});

		// Both buttons read the two edit fields at click time, so the text current at the moment
		// of the click is used.
		MXEncryptBtn.setOnClickListener(v -> {
			calculateSecretInfo(secretKey.getText().toString(), secretContent.getText().toString(), true);
		});

		MXDecryptBtn.setOnClickListener(v -> {
			calculateSecretInfo(secretKey.getText().toString(), secretContent.getText().toString(), false);
		});

		// If the factory is null, none of the five MDM controls below get listeners, and the
		// camera switch keeps the state set in the layout.
		MXOperationManagerFactory mxOperationManagerFactory = MXKit.getInstance().getOperationManagerFactory();
		// .. 判断mx是否开启MDM的功能
		if(mxOperationManagerFactory != null && !mxOperationManagerFactory.equals("")){
			// .. 初始化operationManager
			operationManager = mxOperationManagerFactory.getOperationManager();
			// .. 设置相机的按钮状态
			disable_camera.setChecked(operationManager.getCameraDisabled(this));
			// The switch is seeded from getCameraDisabled before this listener is attached, so
			// loading that state does not call setCameraDisabled.
			disable_camera.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					try {
						// If the call throws, the error is only logged, and the switch stays in
						// its new position.
						operationManager.setCameraDisabled(MXTestActivity.this, isChecked);
					} catch (MXException e) {
						MXLog.e("mx_app_warning", e);
					}
				}
			});

			// .. 立即锁屏
			mxAdminLockScreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){
					try {
						operationManager.lockNow(MXTestActivity.this, "");
					} catch (MXException e) {
						MXLog.e("mx_app_warning", e);
					}
				}
			});

			// .. 设置锁屏的最大时间
			mxAdminLockScreenMaxTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){
					// Applies a fixed value of 10000 on each click; the screen has no input for
					// this value.
					operationManager.setMaximumTimeToLock(MXTestActivity.this, 10000);
				}
			});

			mdmRing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){
					operationManager.ringDevice(MXTestActivity.this);
				}
			});

			mdmPwdPolicy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){
					// Unlike the other MDM buttons, this one does not call operationManager. It
					// sends a broadcast with this action and an enabled extra of false.
					Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
					intent.putExtra("enabled", false);
					sendBroadcast(intent);
				}
			});
		}
	}

	/**
	 * Kept as a field so the anonymous listeners can reach it after onCreate returns; it stays
	 * null when the factory is null.
	 */
	MXMDMAPI operationManager;
}
