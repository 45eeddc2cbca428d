/*
 * Runs the contact screen. onCreate binds the layout's views, then handleIntent builds params,
 * initHeader picks the header from them, and fillContent places a CustomContactView wired to a
 * ResultHandler. The view reports back through handler messages, and search results come back
 * through onActivityResult. Both routes end in finishForResult or in result code 4. The back key
 * and the header back button share handleBack, which also empties the static selection map.
 */
package com.welbefen.client.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.contact.bean.CustomContactParam;
import com.welbefen.client.contact.view.CustomContactView;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.contacts.ContactManager;

import unnamed.CustomContactPersonAdapter;

/**
 * Hosts a CustomContactView set up from the "params" extra. Mode 100 browses people and 101 picks
 * several. The selection lives in the static CustomContactPersonAdapter.selectedContacts map, which the
 * search screen shares.
 */
public class CustomContactActivity extends RootActivity {

	private RelativeLayout customHeader;

	private RelativeLayout sysHeader;

	private ImageButton leftButton;

	private ImageButton rootButton;

	private TextView titleView;

	private Button selectAllButton;

	private LinearLayout searchButton;

	private LinearLayout contentContainer;

	private EditText searchInput;

	private LinearLayout bottomLayout;

	private CustomContactParam params;

	private CustomContactView contactView;

	/**
	 * Request code for launching the search screen; onActivityResult only forwards results that
	 * carry it.
	 */
	public static final int REQUEST_CODE_CONTACT = 123;

	/**
	 * The view gets params and its result handler before initView and loadDepts run, then replaces
	 * whatever the container held so only this view is shown, filling both dimensions.
	 */
	private void fillContent() {

		this.contactView = new CustomContactView(this);
		this.contactView.setParam(this.params);
		this.contactView.setViewHandle(new ResultHandler());
		this.contactView.initView();
		this.contactView.loadDepts();
		this.contentContainer.removeAllViews();
		this.contentContainer.addView(this.contactView,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Routes a back action by mode and always returns true, so the event counts as consumed. Mode
	 * 100 without the system header hands off to the engine's back listener and does nothing more
	 * if none is set; mode 101 calls sendResult(4) on the view; any other case finishes.
	 */
	private boolean handleBack() {

		// 100: 查看人员模式, 101: 选择人员模式
		if (this.params.getMode() == 100 && !this.params.isShowSysHeader()) {
			ContactManager.HomeScreenBackListener listener = MXUIEngine.getInstance().getContactManager().getBackListener();
			if (listener != null) {
				listener.onBack(this);
			}
		} else if (this.params.getMode() == 101) {
			this.contactView.sendResult(4);
		} else {
			finish();
		}

		// Runs after every branch, so the shared selection is emptied however the screen is left,
		// including after sendResult in mode 101.
		CustomContactPersonAdapter.selectedContacts.clear();

		return true;
	}

	/**
	 * A missing or empty extra yields mode 100 with the custom header; otherwise the string is
	 * parsed with the params field passed in, which is still null on the call from onCreate.
	 */
	private void handleIntent() {
		String paramsString = getIntent().getStringExtra("params");

		if (TextUtils.isEmpty(paramsString)) {

			this.params = new CustomContactParam();

			this.params.setMode(100);

			this.params.setShowSysHeader(false);

		} else {

			this.params = CustomContactParam.parseParams(paramsString, this.params);

		}

	}

	private void initHeader() {

		// The engine's header view is used only when it exists and the custom container is still
		// empty, and it is detached from any old parent first because a view can have only one
		// parent. With no engine header, or a container that already has a child, the system
		// header shows instead.
		if (!this.params.isShowSysHeader()) {
			this.customHeader.setVisibility(View.VISIBLE);
			this.sysHeader.setVisibility(View.GONE);
			View customHeaderView = MXUIEngine.getInstance().getContactManager().getHeaderView();
			if (customHeaderView != null && this.customHeader.getChildCount() < 1) {
				this.customHeader.removeAllViews();
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (customHeaderView.getParent() != null) {
					((ViewGroup) customHeaderView.getParent()).removeView(customHeaderView);
				}
				this.customHeader.addView(customHeaderView, params);
			} else {
				this.customHeader.setVisibility(View.GONE);
				this.sysHeader.setVisibility(View.VISIBLE);
			}
			this.selectAllButton.setVisibility(View.GONE);

		} else {
			this.customHeader.setVisibility(View.GONE);
			this.sysHeader.setVisibility(View.VISIBLE);
			// The system header shows the params title, hides the root button, and offers
			// select-all only in mode 101.
			this.titleView.setText(this.params.getHeadTitle());
			this.rootButton.setVisibility(View.GONE);

			if (this.params.getMode() == 101) {
				this.selectAllButton.setVisibility(View.VISIBLE);
			} else {
				this.selectAllButton.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Returns the contacts with RESULT_OK under result_for_choice; callbackIndex is added only
	 * when params holds a non-empty one.
	 */
	protected void finishForResult(ContactsResult result) {

		Intent output = new Intent();
		output.putExtra("result_for_choice", result);
		if (!TextUtils.isEmpty(this.params.getCallbackIndex())) {

			output.putExtra("callbackIndex", this.params.getCallbackIndex());
		}
		this.setResult(RESULT_OK, output);
		this.finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the search screen is passed on; otherwise this screen stays open.
		if (requestCode == CustomContactActivity.REQUEST_CODE_CONTACT && resultCode == RESULT_OK) {
			ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
			finishForResult(result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custom_contact_layout);
		this.customHeader = (RelativeLayout) this.findViewById(R.id.contact_custom_header);
		this.sysHeader = (RelativeLayout) this.findViewById(R.id.contact_sys_header);
		this.leftButton = (ImageButton) this.findViewById(R.id.title_left_button);
		this.rootButton = (ImageButton) this.findViewById(R.id.title_to_root);
		this.titleView = (TextView) this.findViewById(R.id.title);
		this.selectAllButton = (Button) this.findViewById(R.id.select_all_btn);
		this.searchButton = (LinearLayout) this.findViewById(R.id.search_btn);
		this.contentContainer = (LinearLayout) this.findViewById(R.id.contact_custom_content);
		// Kept in this order because initHeader and fillContent both read the params that
		// handleIntent sets.
		handleIntent();
		initHeader();
		fillContent();

		this.selectAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contactView.onSelectAllToggle();
			}
		});

		this.leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		this.searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomContactActivity.this, CustomContactSearchActivity.class);
				intent.putExtra("params", CustomContactActivity.this.params);
				startActivityForResult(intent, CustomContactActivity.REQUEST_CODE_CONTACT);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handleBack returns true, so the default back handling never runs for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return this.handleBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		// The search screen edits the same static selection map, so in mode 101 the avatars are
		// refreshed on return.
		if (this.params.getMode() == 101) {
			this.contactView.refreshSelectedAvatars();
		}
	}

	/**
	 * Codes from the contact view: 1 finishes with RESULT_OK, 2 and 3 switch the select-all label,
	 * 4 finishes with result code 4 and no callbackIndex; other codes are ignored.
	 */
	class ResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					ContactsResult result = (ContactsResult) msg.obj;
					finishForResult(result);
					break;

				case 2:
					selectAllButton.setText(getString(R.string.contact_header_select_all));
					break;
				case 3:
					selectAllButton.setText(getString(R.string.contact_header_cancel_all));
					break;
				case 4:
					result = (ContactsResult) msg.obj;
					Intent output = new Intent();
					output.putExtra("result_for_choice", result);

					setResult(4, output);
					finish();
					break;

			}

		}

	}

}
