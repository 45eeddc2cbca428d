/*
 * Lists the signed-in user's completed to-dos in a single BackLogListView from the layout,
 * configured in onCreate with the current identity's id and refreshed in onResume when
 * BackLogApi.needRefresh is set.
 */
package com.welbefen.kit.internal.backlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.view.BackLogListView;
import com.welbefen.kit.internal.common.bean.UserAccount;

import unnamed.BackLogApi;
import unnamed.CacheManager;

/**
 * 已完成待办界面
 */
public class BackLogDoneActivity extends BaseActivity {

	private ImageButton backButton;
	private TextView titleView;
	private BackLogListView listView;

	public static void start(Context context) {
		Intent intent = new Intent(context, BackLogDoneActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_backlog_done_layout);
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.mx_backlog_done_title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Looked up before the account check, so listView is set for onResume even when setup is
		// skipped for a missing identity.
		listView = (BackLogListView) findViewById(R.id.mx_backlog_done_list_view);
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		if (account == null || account.getCurrentIdentity() == null) {
			return;
		}
		// Uses the four-argument setup, passing -1L and a trailing true as given, with no date
		// key.
		listView.setup(-1L, account.getCurrentIdentity().getId(), null, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume once a to-do has changed, so changes made in other screens show up.
		if (BackLogApi.needRefresh) {
			listView.onRefresh();
		}
	}
}
