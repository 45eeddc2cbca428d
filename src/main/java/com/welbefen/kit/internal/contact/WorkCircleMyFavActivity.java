/*
 * Hosts a ContactDetailFavMessageScreen listing the current identity's favourited work-circle
 * messages, under a title bar whose back button closes the screen. onCreate sets the layout and
 * reads the identity id. initView then finds the title, progress bar and no-data views, which
 * initScreen hands to the screen before adding it to the content area. Results from activities
 * started from the list are passed to KitCommonUtils together with the screen's messages, adapter
 * and group id.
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
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

import unnamed.CacheManager;

@SuppressLint("UseSparseArrays")
public class WorkCircleMyFavActivity extends BaseActivity{

    private LinearLayout noDataLayout;
    private ProgressBar progressBar;

	private ContactDetailFavMessageScreen favScreen = null;
	private LinearLayout contentLayout = null;
	private ImageButton leftButton = null;
	private TextView titleView = null;

	/**
	 * Stays -999 when there is no current user or identity, and that value is still passed to the
	 * screen's query.
	 */
	private int userId = -999;

	/**
	 * Must follow initView, which assigns titleView, progressBar and noDataLayout used here; the
	 * screen is built once and reused, while the query is set and the view re-added on every call.
	 */
	private void initScreen(){
		titleView.setText(R.string.mx_work_circle_pop_my_favmessage);
		if(this.favScreen == null){
			this.favScreen = new ContactDetailFavMessageScreen(this, this.progressBar, noDataLayout);
		}
		this.favScreen.setQuery(userId, MessageQueryType.MESSAGE_QUERY_TYPE_MY_STORE);
		this.contentLayout.removeAllViews();
		this.contentLayout.addView(favScreen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void initView(){
		titleView = (TextView)findViewById(R.id.title_name);
		leftButton = (ImageButton)findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Skipped when the screen was never created.
		if(favScreen != null){
			KitCommonUtils.handleCircleActivityResult(this, favScreen.getMessages(), favScreen.getAdapter(), requestCode, resultCode, data, favScreen.getGroupID());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_contact_noswitch_detail);
		contentLayout = (LinearLayout)findViewById(R.id.contact_detail_content);
	
		UserAccount _account = CacheManager.getInstance().getCurrentUser();
		if(_account != null && _account.getCurrentIdentity() != null){
			userId = _account.getCurrentIdentity().getId();
		}
		initView();
		initScreen();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			{
                finish();
                return true;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
