/*
 * Shows a read-only details screen for a subarea. onCreate inflates the layout and then calls
 * initView, which hides the sort, add and search buttons, sets the title, and fills in the group
 * name and member count from the launching intent. The back button is the only control wired up,
 * and pressing it closes the activity.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class PanSubareaDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private MXVariableTextView titleView;
	private ImageButton backButton;
	private ImageButton sortButton;
	private ImageButton addButton;
	private ImageButton searchButton;
	private TextView groupNameView;
	private TextView groupMemberView;

	private void initView() {
		titleView = (MXVariableTextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.pan_title_left_button);
		sortButton = (ImageButton) findViewById(R.id.sort_btn);
		addButton = (ImageButton) findViewById(R.id.add_btn);
		groupNameView = (MXVariableTextView) findViewById(R.id.group_name_tv);
		groupMemberView = (MXVariableTextView) findViewById(R.id.group_member);
		searchButton = (ImageButton) findViewById(R.id.search_btn);

		sortButton.setVisibility(View.GONE);
		addButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);

		titleView.setText(this.getResources().getString(
				R.string.mx_pan_subarea_info));
		backButton.setOnClickListener(this);

		// The launcher supplies the group_name and group_member string extras, and the member
		// count is shown with a unit suffix appended.
		Intent intent = getIntent();
		String groupName = intent.getStringExtra("group_name");
		String groupMember = intent
				.getStringExtra("group_member");
		groupNameView.setText(groupName);
		groupMemberView.setText(groupMember + " 人");

	}

	@Override
	public void onClick(View v) {
		// The id check lets this listener be shared by other views without each of them closing
		// the screen.
		if (v.getId() == R.id.pan_title_left_button) {
			PanSubareaDetailsActivity.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initView, because findViewById finds nothing until the
		// content view exists.
		this.setContentView(R.layout.pan_details_layout);
		initView();

	}

}
