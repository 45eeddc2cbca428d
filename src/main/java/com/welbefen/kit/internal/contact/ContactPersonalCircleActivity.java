/*
 * Shows the circle message list of one person, taken from the "person_id" extra, under a fixed
 * title with a back button that finishes the activity. A DetailMessageScreen does the loading: it
 * is given the progress bar and the no-data layout, queried with the user-message-list type, and
 * added to the root layout.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;

public class ContactPersonalCircleActivity extends BaseActivity {

	/**
	 * -999 is used when the intent has no "person_id" extra.
	 */
	private int personId = -999;

	private LinearLayout rootLayout;

	private TextView titleView;

	private ImageButton backButton;

	private LinearLayout noDataLayout;

	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mx_contact_personal_circle);
		// Must come before initView, because setQuery there reads personId.
		loadPersonId();
		initView();
	}

	private void loadPersonId() {
		personId = this.getIntent().getIntExtra("person_id", -999);

	}

	private void initView() {
		titleView = (TextView) this.findViewById(R.id.title_name);
		backButton = (ImageButton) this.findViewById(R.id.title_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContactPersonalCircleActivity.this.finish();
			}
		});
		titleView.setText(R.string.mx_personal_circle);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata);

		progressBar = (ProgressBar) findViewById(R.id.firstloading);

		rootLayout = (LinearLayout) this.findViewById(R.id.root);
		DetailMessageScreen detail = new DetailMessageScreen(this, progressBar, noDataLayout);
		detail.setQuery(personId, MessageQueryType.MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST);
		rootLayout.addView(detail);
	}

}
