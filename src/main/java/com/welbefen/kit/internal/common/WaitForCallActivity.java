/*
 * Shows a waiting screen for a call to the number passed in the intent, with the callee's name and
 * avatar when given. Each time the screen resumes, a request to PersonInfoService.waitForCall is
 * scheduled 4000 ms later; its success shows the server message as a toast when the status is
 * "success", and both success and failure close the screen. Leaving through the cancel button, the
 * back key or a pause drops any request not yet sent.
 */
package com.welbefen.kit.internal.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

public class WaitForCallActivity extends BaseActivity {

	public static final String EXTRA_CALL_NUMBER = "call_number";

	public static final String EXTRA_CALL_NAME = "call_name";

	public static final String EXTRA_CALL_AVATAR = "call_avatar";

	private RoundImageView avatarView = null;

	private TextView waitingTextView = null;

	private ImageView cancelButton = null;

	private String callName = null;

	private String callAvatar = null;

	private String callNumber = null;

	private PersonInfoService callService = null;

	/**
	 * One handler holds the single scheduled request, so removing its callbacks cancels it.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_wating_for_call);
		callService = new PersonInfoService();
		
		callName = getIntent().getStringExtra(EXTRA_CALL_NAME);
		callAvatar = getIntent().getStringExtra(EXTRA_CALL_AVATAR);
		callNumber = getIntent().getStringExtra(EXTRA_CALL_NUMBER);

		avatarView = (RoundImageView) findViewById(R.id.avatar_big);
		waitingTextView = (TextView) findViewById(R.id.tv_wating_for_call);

		cancelButton = (ImageView) findViewById(R.id.iv_cancel_call);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelCall();
				WaitForCallActivity.this.finish();
			}
		});

		// Without a number there is nothing to call, so the screen closes before the name or
		// avatar is shown.
		if (callNumber == null || "".equals(callNumber)) {
			this.finish();
			return;
		}

		if (callName != null && !"".equals(callName)) {
			waitingTextView.setText(callName);
		}

		if (callAvatar != null && !"".equals(callAvatar)) {
			ImageLoader.getInstance().displayImage(callAvatar, avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
		}
	}

	/**
	 * Returns false for every key without calling super; only the back key acts, by cancelling and
	 * closing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelCall();
			this.finish();
		}
		return false;
	}

	/**
	 * Only removes the request still waiting in the handler; a waitForCall already issued is not
	 * reached.
	 */
	private void cancelCall() {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {

		// Every onResume schedules a request 4000 ms later. Any pending one is removed first and
		// again on pause.
		handler.removeCallbacksAndMessages(null);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				callService.waitForCall(callNumber, new ServiceCallback(WaitForCallActivity.this) {

					@Override
					public void failure(MXError error) {
						super.failure(error);
						WaitForCallActivity.this.finish();
					}

					@Override
					public void success(Object obj) {
						// The response is read as a JSON object with "status" and "message"
						// fields.
						JSONObject json = (JSONObject) obj;
						String status = json.getString("status");
						String message = json.getString("message");

						// Any other status closes the screen silently.
						if ("success".equals(status)) {
							KitCommonUtils.showToast(WaitForCallActivity.this, message, Toast.LENGTH_SHORT);
						}

						WaitForCallActivity.this.finish();
					}
				});
			}
		}, 4000);

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Leaving the screen before the delay ends means no request is sent.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

}
