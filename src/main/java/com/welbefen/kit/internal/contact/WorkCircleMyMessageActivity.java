/*
 * Activity that lists the current user identity's messages, queried with
 * MESSAGE_QUERY_TYPE_MYSELF. onCreate sets the layout and leaves at once when CacheManager has no
 * current user or identity. Otherwise it runs initView to bind the title bar, no-data view and
 * loading bar, and only after that initScreen, because DetailMessageScreen is built with those two
 * views. Activity results are passed on to KitCommonUtils together with the screen's messages,
 * adapter and group id. The left button and the back key both finish the page.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;

import unnamed.CacheManager;

@SuppressLint("UseSparseArrays")
public class WorkCircleMyMessageActivity extends BaseActivity {

	/**
	 * 中间内容容器
	 */
	private LinearLayout contentContainer = null;
	private ImageButton leftButton = null;

	private TextView titleView = null;

	/**
	 * 消息列表
	 */
	private DetailMessageScreen messageScreen = null;

	/**
	 * 当前用户身份id
	 */
	private int currentIdentityId = -999;
	/**
	 * 无数据情况下的界面
	 */
	private LinearLayout noDataView;

	private ProgressBar loadingBar;

	/**
	 * Creates the message screen only once and reuses it; clearing contentContainer before adding
	 * it keeps a repeated call from adding the screen twice.
	 */
	private void initScreen() {
		titleView.setText(R.string.mx_work_circle_pop_my_message);
		if (messageScreen == null) {
			messageScreen = new DetailMessageScreen(WorkCircleMyMessageActivity.this, loadingBar, noDataView);
		}
		messageScreen.setQuery(currentIdentityId, MessageQueryType.MESSAGE_QUERY_TYPE_MYSELF);
		contentContainer.removeAllViews();
		contentContainer.addView(messageScreen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		// 标题
		titleView = (TextView) findViewById(R.id.title_name);

		// 左按钮
		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noDataView = (LinearLayout) findViewById(R.id.nodata);
		loadingBar = (ProgressBar) findViewById(R.id.firstloading);
	}

	/**
	 * 界面返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// messageScreen is still null when onCreate left early for a missing user, so results are
		// ignored then.
		if (messageScreen != null)
			KitCommonUtils.handleCircleActivityResult(this, messageScreen.getMessages(), messageScreen.getAdapter(), requestCode, resultCode, data, messageScreen.getGroupID());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_contact_noswitch_detail);

		contentContainer = (LinearLayout) findViewById(R.id.contact_detail_content);

		if (CacheManager.getInstance().getCurrentUser() == null
				|| CacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null) {
			finish();
			return;
		}
		// currentIdentityId keeps -999 only if this line is not reached, and in that case the
		// activity is already finishing.
		currentIdentityId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

		initView();

		initScreen();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截系统后退键，关闭当前页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Returning true consumes the back key after finish, so the superclass does not handle
			// it as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
