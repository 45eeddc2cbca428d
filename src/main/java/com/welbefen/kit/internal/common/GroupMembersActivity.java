/*
 * Shows a group's members and departments in two grids and lets the user add or remove members,
 * rename, leave or delete the group, depending on the roles the server reports. onCreate reads the
 * group from the intent, builds the views and adapters over the shared peopleList and
 * departmentList, then asks GroupService for the members. MemberLoadCallback fills those lists,
 * appends placeholder entries and reveals the controls the user's role allows. Grid taps reach
 * MembersHandler, which opens the contact picker, removes a member or opens a person's details,
 * and picker and rename results come back through onActivityResult. Every change that succeeds
 * marks the shared resultIntent with need_reload and sets RESULT_OK so the caller can refresh.
 */
package com.welbefen.kit.internal.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.WorkcircleSettingChangeNameActivity;
import com.welbefen.kit.internal.common.bean.GroupMember;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.ConversationSettingGridView;
import com.welbefen.kit.internal.core.service.GroupService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ContactDepartmentAdapter;
import unnamed.GroupMemberGridAdapter;

/**
 * 群成员
 */

public class GroupMembersActivity extends BaseActivity {

	/**
	 * Request code for the contact picker started from MembersHandler; onActivityResult matches on
	 * it to add the chosen people.
	 */
	private static final int REQUEST_SELECT_PEOPLE = 1106;

	/**
	 * Request code for the rename screen; its result updates groupName, the name view and the
	 * title.
	 */
	private static final int REQUEST_CHANGE_NAME = 1107;

	private ImageButton backButton;

	private TextView titleView;

	/**
	 * Wraps peopleList itself, so list edits appear after notifyDataSetChanged; it also sends grid
	 * taps to MembersHandler.
	 */
	GroupMemberGridAdapter peopleAdapter;

	ContactDepartmentAdapter departmentAdapter;

	ProgressBar loadingBar;

	TextView peopleLabel = null;

	ConversationSettingGridView peopleGrid = null;

	TextView departmentLabel = null;

	ConversationSettingGridView departmentGrid = null;

	LinearLayout groupNameLayout = null;

	TextView groupNameView = null;

	LinearLayout exitLayout = null;

	TextView exitButton = null;

	LinearLayout deleteLayout = null;

	TextView deleteButton = null;

	/**
	 * Real members in server order, followed by the placeholder entries appended in
	 * MemberLoadCallback; new members are inserted ahead of those placeholders.
	 */
	List<ContactPeople> peopleList = new ArrayList<ContactPeople>();

	List<ContactDepartment> departmentList = new ArrayList<ContactDepartment>();

	/**
	 * Ids of real members as strings, kept in step with peopleList but without placeholders; its
	 * size is the count in the people label, and it is passed to the picker as the selected
	 * persons.
	 */
	List<String> memberIds = new ArrayList<String>();

	String groupName = null;

	/**
	 * -999 means no group_id extra was given, and loadGroupMembers then sends no request.
	 */
	int groupId = -999;

	boolean isAdmin = false;

	boolean isFreeLeave = false;

	boolean isPublic = false;

	/**
	 * Read from the cached current identity; MembersHandler compares against it and shows a toast
	 * instead of removing the user themselves.
	 */
	private int currentPersonId = -999;

	/**
	 * Must run before initView, because initView sets the title from groupName.
	 */
	private void handleIntentData() {
		groupName = getIntent().getStringExtra("group_name");
		groupId = getIntent().getIntExtra("group_id", -999);
		isPublic = getIntent().getBooleanExtra("is_public", false);
		currentPersonId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

	}

	/**
	 * Joins the ids with commas, e.g. ids 5 and 9 build "5,9," and the trailing comma is cut to
	 * give "5,9"; a null or empty list gives null.
	 */
	private String handleNewGroupUsers(List<WBPersonPO> selectPersons) {
		if (selectPersons == null || selectPersons.isEmpty()) {
			return null;
		}
		StringBuffer ids = new StringBuffer();
		for (WBPersonPO selectPerson : selectPersons) {
			ids.append(selectPerson.getId());
			ids.append(",");
		}

		String temp = ids.toString();

		// Each id is followed by a comma, so for a non-empty list this strips the last one.
		if (temp.indexOf(",") != -1) {
			return temp.substring(0, temp.length() - 1);
		}
		return temp;
	}

	private void initView() {
		setContentView(R.layout.mx_workcircle_group_setting);
		loadingBar = (ProgressBar) findViewById(R.id.firstloading);
		peopleLabel = (TextView) findViewById(R.id.people_gridview_label);
		peopleGrid = (ConversationSettingGridView) findViewById(R.id.people_gridview);
		departmentLabel = (TextView) findViewById(R.id.dept_gridview_label);
		departmentGrid = (ConversationSettingGridView) findViewById(R.id.dept_gridview);

		backButton = (ImageButton) findViewById(R.id.title_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupMembersActivity.this.finish();
			}
		});

		titleView = (TextView) findViewById(R.id.title_name);
		// A missing or empty name falls back to the unnamed-group string.
		if (groupName == null || "".equals(groupName)) {
			titleView.setText(R.string.mx_work_circle_setting_unname);
		} else {
			titleView.setText(groupName);
		}

		// The exit, delete and rename views are only looked up here; MemberLoadCallback later
		// decides whether to show them and attaches their listeners.
		exitLayout = (LinearLayout) findViewById(R.id.exit_btn_layout);
		exitButton = (TextView) findViewById(R.id.exit_btn);

		deleteLayout = (LinearLayout) findViewById(R.id.delete_btn_layout);
		deleteButton = (TextView) findViewById(R.id.delete_btn);

		groupNameLayout = (LinearLayout) findViewById(R.id.group_name_change_layout);
		groupNameView = (TextView) findViewById(R.id.group_name);
	}

	/**
	 * Fills a grid entry from a picked person so added members render like those loaded from the
	 * server.
	 */
	private void copyPersonToContact(WBPersonPO source, ContactPeople target) {
		target.setPerson_id(source.getId());
		target.setPerson_name(source.getName());
		target.setAvatar_url(source.getAvatar_urlForDB());
		target.setPinyin(source.getPinyin());
		target.setRole_code(source.getRole_code());
		target.setShort_pinyin(source.getShort_pinyin());
	}

	/**
	 * Opens the default contact detail screen for the given person id.
	 */
	private void showErrorMessage(int person_id) {
		KitCommonUtils.openContactDetailDefault(this, person_id);
	}

	/**
	 * Returns the index of the first plus or minus placeholder, so new members go in before them;
	 * with no placeholder it returns size minus one, e.g. 3 entries give 2, placing the new entry
	 * before the last one.
	 */
	protected int findInsertIndex(List<ContactPeople> list) {
		for (ContactPeople people : list) {
			if (people.getPerson_id() == ConversationSettingActivity.addMemberPlaceholderId
					|| people.getPerson_id() == ConversationSettingActivity.addAdminPlaceholderId) {
				return list.indexOf(people);
			}
		}

		return list.size() - 1;
	}

	/**
	 * Receives grid actions from peopleAdapter; msg.what picks the action, and for removal and
	 * details msg.obj carries the person id as a numeric String.
	 */
	private class MembersHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0: // add members
				// Opens the picker with the current members preselected; the chosen people come
				// back under REQUEST_SELECT_PEOPLE.
				ContactsParams params = new ContactsParams.Builder()
						.setMode(101).setSelectedPersons(memberIds)
						.build(GroupMembersActivity.this);
				ContactIntentAdapter adapter = ContactIntentAdapter
						.getInstance();
				adapter.startContactActivityForResult(
						GroupMembersActivity.this, params,
						REQUEST_SELECT_PEOPLE);
				break;

			case 2: // remove a member
				final int person_id = Integer.parseInt((String) msg.obj);

				if (person_id == currentPersonId) {
					KitCommonUtils
							.showToast(
									GroupMembersActivity.this,
									GroupMembersActivity.this
											.getString(R.string.mx_toast_cannot_remove_self),
									Toast.LENGTH_SHORT);

				} else {

					// The local lists change only in success, so a failed request leaves the grid
					// and count as they were.
					groupService
							.removeGroupMember(groupId, person_id,
									new ServiceCallback(
											GroupMembersActivity.this, true,
											GroupMembersActivity.this
													.getResources()
													.getString(
															R.string.mx_warning_dialog_title),
											GroupMembersActivity.this
													.getResources()
													.getString(
															R.string.mx_warning_dialog_in_progress)) {

										@Override
										public void failure(MXError error) {
											super.failure(error);
										}

										@Override
										public void success(Object object) {

											// Removes only the first entry with this id;
											// memberIds.remove gets a String, so it removes by
											// value, not by index.
											for (int i = 0; i < peopleList
													.size(); i++) {
												if (peopleList.get(i)
														.getPerson_id() == person_id) {
													peopleList.remove(i);
													memberIds
															.remove(String
																	.valueOf(person_id));
													break;
												}

											}
											// Recounted from memberIds, so placeholders are never
											// counted.
											peopleLabel
													.setText(GroupMembersActivity.this
															.getString(
																	R.string.mx_work_circle_setting_people_label,
																	memberIds
																			.size()));
											peopleAdapter
													.notifyDataSetChanged();

											// resultIntent is shared, so extras added by earlier
											// actions on this screen are kept.
											resultIntent.putExtra(
													"need_reload", true);
											setResult(RESULT_OK, resultIntent);
										}

									});
				}
				break;
			case 1: // open the person's details

				int person_id_error = Integer.parseInt((String) msg.obj);
				showErrorMessage(person_id_error);
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null intent, e.g. when the picker or rename screen returns without data, leaves
		// everything unchanged.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_SELECT_PEOPLE: {
			ContactsResult result = (ContactsResult) data
					.getSerializableExtra("result_for_choice");
			List<WBPersonPO> selectPersons = result.getPersonResult();
			final List<WBPersonPO> newPersons = new ArrayList<WBPersonPO>();
			// Keeps only people not already in memberIds, so existing members picked again are
			// never sent to the server.
			for (int i = 0; i < selectPersons.size(); i++) {
				String id = String.valueOf(selectPersons.get(i).getId());
				if (!memberIds.contains(id)) {
					newPersons.add(selectPersons.get(i));
				}
			}

			// Nothing new chosen means no request is made at all.
			if (newPersons.isEmpty()) {
				return;
			}

			// The group id goes as a string and the new ids as one comma-separated list from
			// handleNewGroupUsers.
			groupService.addGroupMembers(String.valueOf(groupId),
					handleNewGroupUsers(newPersons), new ServiceCallback(
							GroupMembersActivity.this, true, GroupMembersActivity.this
									.getResources().getString(
											R.string.mx_warning_dialog_title),
									GroupMembersActivity.this.getResources().getString(
											R.string.mx_warning_dialog_in_progress)) {
						@Override
						public void failure(MXError error) {
							super.failure(error);
						}

						@Override
						public void success(Object object) {
							// Each new person is inserted just before the placeholders and
							// recorded in memberIds, keeping both lists aligned for later
							// removals.
							for (WBPersonPO person : newPersons) {

								ContactPeople cp = new ContactPeople(IContact.ContactType.PEOPLE);
								copyPersonToContact(person, cp);
								memberIds.add(String.valueOf(person.getId()));
								int index = findInsertIndex(peopleList);
								peopleList.add(index, cp);
							}
							peopleLabel.setText(GroupMembersActivity.this
									.getString(
											R.string.mx_work_circle_setting_people_label,
											memberIds.size()));
							peopleAdapter.notifyDataSetChanged();

							resultIntent.putExtra("need_reload", true);
							setResult(RESULT_OK, resultIntent);
						}

					});

		}
			break;
		case REQUEST_CHANGE_NAME:
			String name = data.getStringExtra("group_name");
			// A missing or empty name is ignored and the old name kept.
			if (name == null || "".equals(name)) {
				return;
			} else {
				groupName = name;
				groupNameView.setText(name);
				titleView.setText(groupName);
				// The member count is unchanged here; the label is only set again.
				peopleLabel
						.setText(GroupMembersActivity.this
								.getString(
										R.string.mx_work_circle_setting_people_label,
										memberIds.size()));
				resultIntent.putExtra("need_reload", true);
				setResult(RESULT_OK, resultIntent);
			}
			break;
		}

	}

	/**
	 * Shared by every success handler here, including the nested callbacks, which add need_reload
	 * and sometimes group_id before setResult.
	 */
	Intent resultIntent = new Intent();

	GroupService groupService;

	/**
	 * Handles the member list reply; it is the only place that fills the lists and shows the
	 * role-dependent controls, and the nested listeners reach the activity and its context through
	 * it.
	 */
	private class MemberLoadCallback extends ServiceCallback {
		 private final GroupMembersActivity activity;

		MemberLoadCallback(GroupMembersActivity activity,Context context) {
			super(context);
			this.activity = activity;
		}

		@Override
		public void failure(MXError error) {
			 // Hidden on both outcomes so the spinner never outlasts the reply.
			 activity.loadingBar.setVisibility(View.GONE);
			super.failure(error);
		}

		@Override
		public void success(Object object) {

 activity.loadingBar.setVisibility(View.GONE);

			GroupMember group = (GroupMember) object;

			// With no data the role-dependent controls stay as the layout left them, since their
			// visibility is only set below.
			if (group == null) {
				return;
			}

 activity.isAdmin = group.isAdmin();
 activity.isFreeLeave = group.isFreeLeave();

			// Entries of other types are dropped; people also go into memberIds for counting and
			// picker preselection.
			List<IContact> contacts = group.getMemberData();
			if (contacts != null && !contacts.isEmpty()) {

				Iterator<IContact> iterator = contacts.iterator();
				while (iterator.hasNext()) {

					IContact contact = iterator.next();
					if (contact.getContactType() == IContact.ContactType.PEOPLE) {
 activity.memberIds.add(String
								.valueOf(((ContactPeople) contact)
										.getPerson_id()));
 activity.peopleList.add((ContactPeople) contact);
					} else if (contact.getContactType() == IContact.ContactType.DEPARTMENT) {
 activity.departmentList
								.add((ContactDepartment) contact);
					}
				}

				if (!activity.peopleList.isEmpty()) {

 // Set before the placeholders are appended, and memberIds never holds them, so the count shows
 // real members only.
 activity.peopleLabel
							.setText(activity.getString(
									R.string.mx_work_circle_setting_people_label,
									activity.memberIds.size()));
 activity.peopleLabel.setVisibility(View.VISIBLE);

					// add plus & minus
					if (activity.isAdmin) {
						ContactPeople contactPlus = new ContactPeople(
								IContact.ContactType.PEOPLE);
						contactPlus.setPerson_id(ConversationSettingActivity.addMemberPlaceholderId);
 activity.peopleList.add(contactPlus);
						// peopleList was non-empty before the add placeholder, so here it holds at
						// least two entries and the second placeholder is added for every admin.
						if ( activity.peopleList.size() > 1) {
							ContactPeople contactMinus = new ContactPeople(
									IContact.ContactType.PEOPLE);
							contactMinus
									.setPerson_id(ConversationSettingActivity.addAdminPlaceholderId);
 activity.peopleList.add(contactMinus);
						}
					} else if (!activity.isAdmin && activity.isPublic) {
						ContactPeople contactPlus = new ContactPeople(
								IContact.ContactType.PEOPLE);
						contactPlus.setPerson_id(ConversationSettingActivity.addMemberPlaceholderId);
 activity.peopleList.add(contactPlus);
					}
 activity.peopleGrid
							.setVisibility(View.VISIBLE);
 activity.peopleAdapter
							.notifyDataSetChanged();
				}

				if (!activity.departmentList.isEmpty()) {
 activity.departmentLabel
							.setText(activity.getString(
									R.string.mx_work_circle_setting_dept_label,
									activity.departmentList.size()));
 activity.departmentLabel.setVisibility(View.VISIBLE);
 activity.departmentGrid
							.setVisibility(View.VISIBLE);
 activity.departmentAdapter
							.notifyDataSetChanged();
				}

			}

			// Leaving is offered only when the server reports free leave.
			if ( activity.isFreeLeave) {
 activity.exitLayout.setVisibility(View.VISIBLE);
 activity.exitButton.setOnClickListener(new ExitGroupClickListener(this ));
			} else {
 activity.exitLayout.setVisibility(View.GONE);
			}

			// Renaming requires both admin rights and free leave.
			if ( activity.groupNameLayout != null && activity.isAdmin &&  activity.isFreeLeave) {
 activity.groupNameLayout.setVisibility(View.VISIBLE);
			}
			if ( activity.isAdmin &&  activity.isFreeLeave) {
 activity.groupNameView.setText( activity.groupName);
 activity.groupNameLayout
						.setOnClickListener(new ChangeGroupNameClickListener(
								this ));
			}

			// Only admins get the delete control.
			if ( activity.isAdmin) {
 activity.deleteLayout.setVisibility(View.VISIBLE);
 activity.deleteButton.setOnClickListener(new DeleteGroupClickListener(
						this ));
			}

		}

		/**
		 * Sends the leave request with false as its second argument; the reply is handled by
		 * ExitGroupCallback.
		 */
		private class ExitGroupClickListener implements View.OnClickListener {

			MemberLoadCallback listener;

			ExitGroupClickListener(MemberLoadCallback listener) {
				this.listener = listener;
			}

			@Override
			public void onClick(View v) {

				listener.activity.groupService.leaveGroup(String.valueOf(listener.activity.groupId), false,
						new ExitGroupCallback(listener, listener.activity, true,
								listener.mContext.getResources().getString(
										R.string.mx_warning_dialog_title),
										listener.mContext.getResources().getString(
												R.string.mx_warning_dialog_in_progress)));
			}

		}

		/**
		 * After success the screen always finishes: a has_joined_by of "true" or no group object
		 * gives RESULT_CANCELED, otherwise RESULT_OK with need_reload and the group id.
		 */
		private class ExitGroupCallback extends ServiceCallback {
			final  MemberLoadCallback listener;

			public ExitGroupCallback(MemberLoadCallback listener,Context context,
					boolean isProgress, String title, String message) {
				super(context, isProgress, title, message);
				this.listener = listener;
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
			}

			@Override
			public void success(Object object) {

				GroupPO groupPO = (GroupPO) object;
				if (groupPO != null) {
					if ("true".equals(groupPO.getHas_joined_by())) {
 listener.activity.setResult(RESULT_CANCELED);
					} else {
 listener.activity.resultIntent.putExtra("need_reload", true);
 listener.activity.resultIntent.putExtra("group_id",  listener.activity.groupId);
 listener.activity.setResult(RESULT_OK,  listener.activity.resultIntent);
					}
				} else {
 listener.activity.setResult(RESULT_CANCELED);
				}
 listener.activity.finish();

			}

		}

		/**
		 * Opens the rename screen with the current name, if any, and the group id; the reply
		 * arrives under REQUEST_CHANGE_NAME.
		 */
		private class ChangeGroupNameClickListener implements View.OnClickListener {
			MemberLoadCallback memberCallback;

			ChangeGroupNameClickListener(MemberLoadCallback memberCallback) {
				this.memberCallback = memberCallback;
			}

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(memberCallback.activity,
						WorkcircleSettingChangeNameActivity.class);
				if (memberCallback.activity.groupName != null) {
					intent.putExtra("group_name", memberCallback.activity.groupName);
				}
				intent.putExtra("group_id", memberCallback.activity.groupId);
				memberCallback.activity.startActivityForResult(intent, REQUEST_CHANGE_NAME);
			}

		}

		private class DeleteGroupClickListener implements View.OnClickListener {
			MemberLoadCallback memberCallback;

			DeleteGroupClickListener(MemberLoadCallback memberCallback) {
				this.memberCallback = memberCallback;
			}

			/**
			 * Only the OK button goes on to DeleteGroupConfirmListener; cancel just closes the
			 * dialog.
			 */
			@Override
			public void onClick(View v) {
				// ask for confirmation before deleting the group
				new AlertDialog.Builder(memberCallback.activity)
						.setPositiveButton(android.R.string.ok,
								new DeleteGroupConfirmListener(this))
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}

		}

		private class DeleteGroupConfirmListener implements
				DialogInterface.OnClickListener {
			DeleteGroupClickListener listener;

			DeleteGroupConfirmListener(DeleteGroupClickListener listener) {
				this.listener = listener;

			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Starts the delete request and dismisses the dialog right away, without waiting
				// for the reply.
				listener.memberCallback.activity.groupService.deleteGroup(listener.memberCallback.activity.groupId, new DeleteGroupCallback(this,listener.memberCallback.activity,true, listener.memberCallback.mContext
						.getResources().getString(R.string.mx_warning_dialog_title),
						listener.memberCallback.mContext.getResources().getString(
								R.string.mx_warning_dialog_in_progress)));
				dialog.dismiss();
			}

		}

		/**
		 * On success reports RESULT_OK with need_reload and the group id, then closes this screen;
		 * on failure the screen stays open.
		 */
		private class DeleteGroupCallback extends ServiceCallback {
			final  DeleteGroupConfirmListener listener;

			public DeleteGroupCallback(DeleteGroupConfirmListener listener,Context context,
					boolean isProgress, String title, String message) {
				super(context, isProgress, title, message);
				this.listener = listener;
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
			}

			@Override
			public void success(Object object) {

			 listener.listener.memberCallback.activity.resultIntent.putExtra("need_reload", true);
					 listener.listener.memberCallback.activity.resultIntent.putExtra("group_id",listener.listener.memberCallback.activity.groupId);
					 listener.listener.memberCallback.activity.setResult(RESULT_OK,
							 listener.listener.memberCallback.activity. resultIntent);
					 listener.listener.memberCallback.activity.finish();

			}

		}

	}

	/**
	 * Appends to peopleList, departmentList and memberIds without clearing them; onCreate is its
	 * only caller here.
	 */
	public void loadGroupMembers() {
		if (groupId == -999) {
			return;
		}
		loadingBar.setVisibility(View.VISIBLE);
		groupService.getGroupMembers(groupId, new MemberLoadCallback(this,GroupMembersActivity.this));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service must exist before loadGroupMembers, and the adapters must wrap the lists
		// before the reply calls notifyDataSetChanged.
		groupService = new GroupService();
		handleIntentData();
		initView();
		peopleAdapter = new GroupMemberGridAdapter(this, peopleList);
		// Grid actions from the people adapter are handled by MembersHandler.
		peopleAdapter.setHandler(new MembersHandler());
		peopleGrid.setAdapter(peopleAdapter);
		departmentAdapter = new ContactDepartmentAdapter(this, departmentList);
		departmentGrid.setAdapter(departmentAdapter);
		loadGroupMembers();

	}

}
