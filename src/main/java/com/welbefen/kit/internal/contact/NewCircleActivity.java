/*
 * Lets the user name a new circle, then either pick members for it or return just the name to the
 * caller. Pressing OK with a non-empty trimmed name stores it in groupName and asks whether to add
 * members. Choosing to add opens the contact picker under REQUEST_CODE_CHOICE, and choosing later
 * returns the name with RESULT_OK. An OK picker result is forwarded with the name; an empty name
 * instead shows a warning whose buttons only close it.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;

public class NewCircleActivity extends BaseActivity implements View.OnClickListener {

	private MXVariableEditText nameInput;
	private static final int ADD_MEMBERS_DIALOG = 1;
	private static final int INVALID_NAME_DIALOG = 2;
	public static final int REQUEST_CODE_CHOICE = 3;
	/**
	 * Static, so the name is shared by all instances and kept until the picker result comes back.
	 */
	private static String groupName;// 群名

	/**
	 * The action decides what the buttons do. For INVALID_NAME_DIALOG both buttons only dismiss,
	 * although they still carry the add-members labels.
	 */
	private void showConfirmDialog(final String title, final String content, final int action) {
		MXDialog.Builder builder = new MXDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton(R.string.mx_creat_group_complete_add_member_add, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (action == ADD_MEMBERS_DIALOG) {
					openContactPicker();
				}
			}
		});
		builder.setNegativeButton(R.string.mx_creat_group_complete_add_member_later, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (action == ADD_MEMBERS_DIALOG) {
					Intent i = new Intent();
					i.putExtra("group_name", groupName);
					// 返回群名
					setResult(Activity.RESULT_OK, i);
					NewCircleActivity.this.finish();
				}
			}
		});

		builder.create().show();

	}

	/**
	 * Passes the caller's ContactsParams under "mxkit_contact_params" and starts this screen for
	 * the given request code.
	 */
	public static void start(Activity activity, ContactsParams params, int requestCode) {
		Intent starter = new Intent(activity, NewCircleActivity.class);
		starter.putExtra("mxkit_contact_params", params);
		activity.startActivityForResult(starter, requestCode);
	}

	/**
	 * Starts this screen with a fixed request code of 10001 and no params.
	 */
	public static void launch(Activity activity) {
		Intent starter = new Intent(activity, NewCircleActivity.class);
		activity.startActivityForResult(starter, 10001);
	}

	private void openContactPicker() {
		// The picker is opened in mode 101 and allows finishing with no one selected.
		ContactsParams params = new ContactsParams.Builder().setMode(101).setHeadTitle(getString(R.string.mx_contact_choice)).setAllowSelectNoPerson(true)
				.build(this);
		ContactIntentAdapter.getInstance().startContactActivityInCircleForResult(this, params, groupName, REQUEST_CODE_CHOICE);
	}

	private void initView() {
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		nameInput = (MXVariableEditText) findViewById(R.id.new_group_name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_new_circle);
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_CHOICE :
				if (resultCode == Activity.RESULT_OK) {
					// The picker's ContactsResult is forwarded under the same key, together with
					// the group name. A result other than OK leaves this screen open.
					ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
					Intent i = new Intent();
					i.putExtra("result_for_choice", result);
					i.putExtra("group_name", groupName);
					// 返回群名
					setResult(Activity.RESULT_OK, i);
					NewCircleActivity.this.finish();
				}
				break;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_button) {
			finish();
		} else if (id == R.id.btn_ok) {
			// Leading and trailing spaces are trimmed, so a name made only of spaces counts as
			// empty.
			String name = nameInput.getText().toString().trim();
			if (!TextUtils.isEmpty(name)) {
				groupName = name;
				showConfirmDialog(getString(R.string.mx_new_circle_success), getString(R.string.mx_add_contacts_or_not), ADD_MEMBERS_DIALOG);
			} else {
				showConfirmDialog(getResources().getString(R.string.mx_warning_dialog_title), getString(R.string.mx_invalidate_circle_name), INVALID_NAME_DIALOG);
			}
		}

	}

}
