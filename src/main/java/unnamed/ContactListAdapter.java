/*
 * Binds a mixed list of contact rows (people, departments, option entries and department-group
 * headers) to views for a contact-picker screen. getView inflates one of four layouts per row
 * kind, caches its child views in a ViewHolder, then fills the row from the item plus adapter-wide
 * settings: select mode, display mode, the ContactsParams object and the excluded-id lists.
 * Selection state is not kept here; checkbox images are derived from the key set of
 * ContactRepository's shared contact map, and taps are reported to the multi- or single-choice
 * listener. Person rows may also carry email, SMS, call and chat shortcut buttons, which start
 * intents, popups or a conversation screen. setContactsParams must be called before any person row
 * is bound, and the listener matching the select mode before a department checkbox is tapped.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactOptionDeptGroup;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.NameIndexUtil;
import com.welbefen.kit.internal.common.view.pop.EmailListMenuPopup;
import com.welbefen.kit.internal.common.view.pop.SmsContactMenuPopup;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;
import com.welbefen.kit.internal.contact.view.SingleChoiceContactView;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.widget.MXScaleImageView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows are recycled per view type, so every branch of getView must reset every view it can change;
 * a recycled row otherwise keeps state from whatever item it showed last.
 */
public class ContactListAdapter extends BaseAdapter {

	/**
	 * Backing list, replaced wholesale by setContacts; getCount treats null as an empty list, but
	 * getItem, getItemViewType and getView index into it directly.
	 */
	private List<IContact> contacts;

	/**
	 * Search text passed to the highlighter for person and department names; null or empty leaves
	 * names unhighlighted.
	 */
	private String keyword;

	private Context context;

	private MultiChoiceContactView.SelectionListener multiChoiceListener;
	/**
	 * Read without a null check while binding person rows (select checks, index label, online
	 * status), so it must be set before the list is shown.
	 */
	private ContactsParams contactsParams;
	private SingleChoiceContactView.SelectionListener singleChoiceListener;

	/**
	 * Person ids stored as strings and compared with String.valueOf(person_id); an id found here
	 * gets a disabled checkbox image when selected users may not be removed.
	 */
	private List<String> excludedPersonIds;

	private List<String> excludedDeptIds;

	/**
	 * Shared singleton loader used for avatar URLs and for the default avatar resource.
	 */
	private final ImageLoader imageLoader;

	/**
	 * The four slot constants are compile-time values so they can serve as case labels in
	 * setActionIconState, which maps each slot to an enabled and a disabled button image.
	 */
	private final int slotOne = 1;// 带邮箱的

	private final int slotTwo = 2;// 带手机号的

	private final int slotThree = 3;// 带聊天的

	private final int slotFour = 4;// 带打电话的

	/**
	 * Compared against 100, 101 and 102 in getView: 101 binds multi-choice checkboxes, 102 binds
	 * single-choice department checkboxes, and 100 together with selectedDeptId -1 shows the
	 * shortcut buttons.
	 */
	private int selectMode;

	// 当前页面的显示模式
	private int displayMode;

	/**
	 * Largest person-row cell height measured so far across all rows, starting at 0; shorter rows
	 * are stretched to it after layout so person rows end up the same height.
	 */
	private int cellHeight = 0;

	// 当前用户id
	private int currentUserId;

	// 部门条目是否显示选择控件
	private boolean showCheckbox;

	// 为 -1 时显示快捷操作按钮
	private int selectedDeptId;

	/**
	 * Caches child views for one inflated row. Each layout fills a different subset of fields
	 * (contactCell and the shortcut icons only for people, arrowRight and selectIconSingle only
	 * for departments, the option icons only for option rows, the dividers only for group rows);
	 * the rest stay null.
	 */
	static class ViewHolder {
		ImageView avatarView;

		ImageView departmentIcon;
		ImageView multiChatIcon;
		ImageView serviceIcon;
		ImageView vipIcon;

		LinearLayout contactCell;

		ImageView emailIcon;
		ImageView smsIcon;
		ImageView callIcon;

		ImageView chatIcon;

		TextView nameView;

		TextView departmentView;

		TextView indexLabel;

		TextView cellNumView;

		TextView mailAddressView;

		ImageView selectIcon;
		ImageView selectIconSingle;
		ImageView arrowRight;

		MXScaleImageView avatarCover;

		// group上下方的分割线
		TextView groupTopDivider;
		TextView groupBottomDivider;

		LinearLayout indexLabelParent;
		TextView indexLabelTip;

		// 行内边距是否已减半
		boolean paddingHalved;

	}

	/**
	 * Holder of the row currently being bound. showOptionIcons and updateContactHeader read this
	 * field rather than a parameter, so they are only valid inside getView after it has been
	 * assigned.
	 */
	private ViewHolder holder;

	/**
	 * deptId is stored as selectedDeptId; -1 is the value that enables shortcut buttons in
	 * getView.
	 */
	public ContactListAdapter(List<IContact> contacts, Context context, int selectMode,
			int displayMode, boolean showCheckbox, int deptId,
			List<String> excludedPersonIds, List<String> excludedDeptIds) {
		super();
		this.context = context;
		this.contacts = contacts;
		this.selectMode = selectMode;
		this.displayMode = displayMode;
		this.showCheckbox = showCheckbox;
		this.selectedDeptId = deptId;
		this.excludedPersonIds = excludedPersonIds;
		this.excludedDeptIds = excludedDeptIds;

		// The current user's id is read once here, so a CacheManager current user with an identity
		// must exist before the adapter is created.
		imageLoader = ImageLoader.getInstance();

		currentUserId = CacheManager.getInstance().getCurrentUser()
				.getCurrentIdentity().getId();

	}

	/**
	 * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setContacts(List<IContact> contacts) {
		this.contacts = contacts;
	}

	/**
	 * 控制TYPE为option时各ICON的显示与隐藏
	 */
	private void showOptionIcons(IContact.ContactType contactType) {
		// Shows exactly one of the four option icons (or the plain avatar for company) and hides
		// the rest, so a recycled option row does not keep the previous item's icon. Recent and
		// custom entries make no visibility changes here; custom rows set their avatar image in
		// getView instead.
		switch (contactType) {
		case OPTION_COMPANY:
			holder.vipIcon.setVisibility(View.GONE);
			holder.serviceIcon.setVisibility(View.GONE);
			holder.multiChatIcon.setVisibility(View.GONE);
			holder.departmentIcon.setVisibility(View.GONE);

			holder.avatarView.setVisibility(View.VISIBLE);
			break;
		case OPTION_RECENT:
			break;
		case OPTION_MULTICHAT:
			holder.vipIcon.setVisibility(View.GONE);
			holder.serviceIcon.setVisibility(View.GONE);
			holder.multiChatIcon.setVisibility(View.VISIBLE);
			holder.departmentIcon.setVisibility(View.GONE);

			holder.avatarView.setVisibility(View.GONE);
			break;
		case OPTION_SERVICE:
			holder.vipIcon.setVisibility(View.GONE);
			holder.serviceIcon.setVisibility(View.VISIBLE);
			holder.multiChatIcon.setVisibility(View.GONE);
			holder.departmentIcon.setVisibility(View.GONE);

			holder.avatarView.setVisibility(View.GONE);
			break;
		case OPTION_VIP:
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.serviceIcon.setVisibility(View.GONE);
			holder.multiChatIcon.setVisibility(View.GONE);
			holder.departmentIcon.setVisibility(View.GONE);

			holder.avatarView.setVisibility(View.GONE);
			break;
		case OPTION_CUSTOM:
			break;
		case OPTION_MINE_DEPT:
			holder.vipIcon.setVisibility(View.GONE);
			holder.serviceIcon.setVisibility(View.GONE);
			holder.multiChatIcon.setVisibility(View.GONE);
			holder.departmentIcon.setVisibility(View.VISIBLE);

			holder.avatarView.setVisibility(View.GONE);
			break;

		}
	}

	/**
	 * Builds or reuses the row view, then binds it by contact type. Inflation is chosen by the
	 * item's type, and reuse relies on getItemViewType giving each layout its own type so a
	 * recycled convertView always carries the matching holder. Any Exception or OutOfMemoryError
	 * during binding is caught and the view is returned as far as it was built.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
        try {
            IContact contact = contacts.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                // Views are inflated with a null parent, so root layout params from the XML are
                // not applied at inflation time.
                switch (contact.getContactType()) {
                    case PEOPLE:
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_cmcontact_person_item, null);

                        holder.contactCell = (LinearLayout) convertView
                                .findViewById(R.id.ll_contact_cell);

                        holder.avatarView = (ImageView) convertView
                                .findViewById(R.id.avatar);

                        holder.selectIcon = (ImageView) convertView
                                .findViewById(R.id.selectIcon);

                        holder.emailIcon = (ImageView) convertView
                                .findViewById(R.id.email_icon);
                        holder.smsIcon = (ImageView) convertView
                                .findViewById(R.id.sms_icon);
                        holder.callIcon = (ImageView) convertView
                                .findViewById(R.id.call_icon);
                        holder.chatIcon = (ImageView) convertView
                                .findViewById(R.id.chat_icon);

                        holder.cellNumView = (TextView) convertView
                                .findViewById(R.id.cell_num);
                        holder.nameView = (TextView) convertView
                                .findViewById(R.id.name);
                        holder.indexLabel = (TextView) convertView
                                .findViewById(R.id.index_label);
                        holder.departmentView = (TextView) convertView
                                .findViewById(R.id.department);
                        holder.mailAddressView = (TextView) convertView
                                .findViewById(R.id.mail_address);
                        holder.avatarCover = (MXScaleImageView) convertView.findViewById(R.id.mx_contacts_avatar_cover);

                        holder.indexLabelParent = (LinearLayout) convertView.findViewById(R.id.mx_index_label_parent);
                        holder.indexLabelTip = (TextView) convertView.findViewById(R.id.index_label_tip);

                        convertView.setTag(holder);
                        break;
                    case DEPARTMENT:
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_cmcontact_dept_item, null);
                        holder.nameView = (TextView) convertView
                                .findViewById(R.id.name);
                        holder.avatarView = (ImageView) convertView
                                .findViewById(R.id.avatar);
                        holder.arrowRight = (ImageView) convertView
                                .findViewById(R.id.arrow_right);
                        holder.selectIcon = (ImageView) convertView
                                .findViewById(R.id.selectIcon);
                        holder.selectIcon.setTag(R.drawable.mx_icon_checkbox_normal);
                        holder.selectIconSingle = (ImageView) convertView
                                .findViewById(R.id.selectIconSingle);
                        holder.selectIconSingle.setTag(R.drawable.mx_radio_button_unchecked);
                        convertView.setTag(holder);
                        break;
                    case OPTION_COMPANY:
                    case OPTION_RECENT:
                    case OPTION_MULTICHAT:
                    case OPTION_SERVICE:
                    case OPTION_VIP:
                    case OPTION_CUSTOM:
                    case OPTION_MINE_DEPT:
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.mx_cmcontact_option_item, null);

                        holder.nameView = (TextView) convertView
                                .findViewById(R.id.option_name);
                        holder.avatarView = (ImageView) convertView
                                .findViewById(R.id.option_icon);

                        holder.departmentIcon = (ImageView) convertView
                                .findViewById(R.id.option_icon_1);
                        holder.multiChatIcon = (ImageView) convertView
                                .findViewById(R.id.option_icon_2);
                        holder.serviceIcon = (ImageView) convertView
                                .findViewById(R.id.option_icon_3);
                        holder.vipIcon = (ImageView) convertView
                                .findViewById(R.id.option_icon_4);

                       convertView.setTag(holder);
                       break;
                    // Group header rows use their own layout with top and bottom divider views
                    // toggled per item.
                    case OPTION_DEPT_GROUP:
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_option_group, null);

                        holder.nameView = (TextView) convertView.findViewById(R.id.option_name);
                        holder.avatarView = (ImageView) convertView.findViewById(R.id.option_icon);
                        holder.groupTopDivider = (TextView) convertView.findViewById(R.id.mx_contact_option_group_top_divider);
                        holder.groupBottomDivider = (TextView) convertView.findViewById(R.id.mx_contact_option_group_bottom_divider);

                        convertView.setTag(holder);
                        break;
                    default:
                        break;
                }
			} else {
				// The holder is always present on reused views because every inflating branch
				// above calls setTag before leaving.
				holder = (ViewHolder) convertView.getTag();
			}

			switch (contact.getContactType()) {
			case PEOPLE:
				final ContactPeople person = (ContactPeople) contact;

                // highlightKeyword returns an HTML string, or an empty one when there is nothing
                // to mark; in that case the plain name is shown. When the title option is on and
                // the title is set, it is appended after " | ", e.g. "Li | Manager".
                StringBuilder letter = new StringBuilder(person.getPerson_name());
                String personName = ListLogFormatter.highlightKeyword(context, letter, keyword, 0);
                if (ResourceUtils.getBooleanByNameOrDefault(context, "mx_contact_person_name_show_title", false)) {
                    String title = person.getTitle();
                    if (TextUtils.isEmpty(title)) {
                        if (TextUtils.isEmpty(personName)) {
                            holder.nameView.setText(person.getPerson_name());
                        } else {
                            holder.nameView.setText(Html.fromHtml(personName));
                        }

                    } else {
                        if (TextUtils.isEmpty(personName)) {
                            holder.nameView.setText(person.getPerson_name() + " | " + title);
                        } else {
                            holder.nameView.setText(Html.fromHtml(personName + " | " + title));
                        }

                    }
                } else {
                    if (TextUtils.isEmpty(personName)) {
                        holder.nameView.setText(person.getPerson_name());
                    } else {
                        holder.nameView.setText(Html.fromHtml(personName));
                    }
                }

				// A null avatar URL falls back to the bundled default avatar; an empty non-null
				// URL is still passed to the loader.
				if (person.getAvatar_url() != null)
					imageLoader.displayImage(
							person.getAvatar_url(),
							holder.avatarView,
							MXKit.getInstance().getAvatarDisplayImageOptions());
				else
					imageLoader.displayImage(R.drawable.mx_default_icon_avatar, holder.avatarView);

				String callPhones = person.getCall_phones();
				String email = person.getEmail();
				final String emailExts = person.getEmail_exts();

				// Hiding phone numbers overrides any display mode; the mode-200 branch below also
				// checks the flag so it cannot make the number visible again.
				if (MXKit.getInstance().getKitConfiguration()
						.isHiddenPhoneState()) {
					holder.cellNumView.setVisibility(View.GONE);
				}

				// Each display mode shows exactly one of number, department or email line; other
				// modes leave these three views as the recycled row had them.
				if (displayMode == 200
						&& !MXKit.getInstance().getKitConfiguration()
								.isHiddenPhoneState()) {
					holder.cellNumView.setVisibility(View.VISIBLE);
					holder.departmentView.setVisibility(View.GONE);
					holder.mailAddressView.setVisibility(View.GONE);

					// When the mobile number is null or blank, the first entry of call_phones is
					// used, e.g. "a;b" gives "a". With neither, the number view is hidden.
					String mobileNumber = person.getMobile_number();
					if (mobileNumber == null
							|| "".equals(mobileNumber.trim())) {
						if (callPhones == null || "".equals(callPhones)) {
							// 无电话号码就不显示
							mobileNumber = "";
						} else {
							String[] numbers = callPhones.split(";");
							if (numbers.length > 0) {
								mobileNumber = numbers[0];
							} else {
								mobileNumber = "";
							}
						}
					}

					if (!TextUtils.isEmpty(mobileNumber)) {
						holder.cellNumView.setText(KitCommonUtils.formatPhoneNumber(mobileNumber));
					} else {
						holder.cellNumView.setVisibility(View.GONE);
					}

				} else if (displayMode == 202) {
					// The email line is hidden rather than left blank when the person has no
					// address.
					holder.cellNumView.setVisibility(View.GONE);
					holder.departmentView.setVisibility(View.GONE);
					holder.mailAddressView.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(person.getEmail())) {
						holder.mailAddressView.setVisibility(View.GONE);
					} else {
						holder.mailAddressView.setText(person.getEmail());
					}

				} else if (displayMode == 201) {
					// Department name is shown as-is, even when it is null or empty.
					holder.cellNumView.setVisibility(View.GONE);
					holder.departmentView.setVisibility(View.VISIBLE);
					holder.mailAddressView.setVisibility(View.GONE);
					holder.departmentView.setText(person.getDept_name());
				}

				// Multi-choice mode: the checkbox image reflects whether this person's key is
				// present in the shared selection map.
				if (selectMode == 101) {
					holder.selectIcon.setVisibility(View.VISIBLE);

					final Map map = ContactRepository
							.getInstance().getContacts();

					Set<String> keys = map.keySet();

					boolean contain = false;
					// The key depends on whether a person may be chosen from only one department.
					// With 0 it is "user" plus the id, e.g. "user42"; otherwise the department id
					// is added, e.g. "user42-7", so the same person picked under two departments
					// gives two separate entries.
					if (contactsParams.getAtMostFromOneDept() == 0) {
						contain = keys.contains("user"
								+ String.valueOf(person.getPerson_id()));
					} else {// 选择的人员，可能存在于不同的部门，因此，要区分开来
						String personKey = "user"
								+ person.getPerson_id() + "-"
								+ person.getDept_id();
						contain = keys.contains(personKey);
					}

					if (contain) {
						Drawable select = context
								.getResources()
								.getDrawable(
										R.drawable.mx_icon_checkbox_selected)
								.mutate();

						// mutate gives this drawable its own state, so tinting it with the theme
						// color does not change other users of the same checkbox resource.
						select.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);

						holder.selectIcon.setBackgroundDrawable(select);

					} else {
						holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
					}

					// 设置选人时是否需要判断该用户即时通讯与邮件权限
					if (contactsParams.isJudgeImPermission() && (person.getPermission() & 2) != 2) {
						holder.selectIcon.setVisibility(View.GONE);
					}

					if (contactsParams.isJudgeMailPermission() && (person.getPermission() & 4) != 4) {
						holder.selectIcon.setVisibility(View.GONE);
					}

					// The disabled image is applied after the selected/normal one so it wins for
					// excluded people; only the image changes, not the click handling.
					if(!contactsParams.isCanRemoveSelectedUsers()){
						if (excludedPersonIds != null && !excludedPersonIds.isEmpty()) {
							if (!isPersonNotExcluded(person)) {
								holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_disable);
							}
						}
					}
					//是否可以选择自己
					if(!contactsParams.isAllowSelectSelf()){
						// Selecting oneself is shown as disabled when the params forbid it,
						// compared against the id read in the constructor.
						if(person.getPerson_id() == currentUserId){
							holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_disable);
						}
					}

				} else {
					// Outside multi-choice mode the checkbox is hidden.
					holder.selectIcon.setVisibility(View.GONE);
				}

				// 此处建议封装成一个方法
				if (selectMode == 100 && selectedDeptId == -1) {
					// Shortcut buttons are bound only for people other than the current user; for
					// the current user the visibility is forced off further down.
					int currentUserId = CacheManager.getInstance()
							.getCurrentUser().getCurrentIdentity().getId();
					if (person.getPerson_id() != currentUserId) {

						// 邮件查看存在性调整
						if (MXUIEngine.getInstance().getContactManager()
								.isQuickBtnMailEnable() && FeatureChecker.getInstance(context).isMailEnabled()) {
							// Each shortcut becomes visible only when the contact manager enables
							// it and, for mail and chat, when the matching feature is on; its
							// click handler captures this row's person.
							holder.emailIcon.setVisibility(View.VISIBLE);
							holder.emailIcon
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											sendEmail(person, parent);
										}
									});
						} else {
							holder.emailIcon.setVisibility(View.GONE);
						}

						// 短信显隐调整
						if (MXUIEngine.getInstance().getContactManager()
								.isQuickBtnSMSEnable()) {
							holder.smsIcon.setVisibility(View.VISIBLE);
							holder.smsIcon
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											sendSms(person, parent);
										}
									});
						} else {
							holder.smsIcon.setVisibility(View.GONE);
						}

						// 电话显隐调整
						if (MXUIEngine.getInstance().getContactManager()
								.isQuickBtnCallEnable()) {
							holder.callIcon.setVisibility(View.VISIBLE);

							holder.callIcon
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											MXUIEngine
													.getInstance()
													.getContactManager()
													.showPhoneDialog(context,
															person, null);
										}
									});
						} else {
							holder.callIcon.setVisibility(View.GONE);
						}

						// 聊天显隐调整
						if (MXUIEngine.getInstance().getContactManager()
								.isQuickBtnChatEnable() && FeatureChecker.getInstance(context).isImEnabled()) {
							holder.chatIcon.setVisibility(View.VISIBLE);
							holder.chatIcon
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Opens the conversation screen, reusing an existing
											// one-to-one conversation with this person when the
											// chat database has one.
											Intent intent = new Intent(
													context,
													ConversationActivity.class);

											// Looks up a single-user conversation by interlocutor
											// and current user; the last two arguments are passed
											// as null and false.
											Conversation chat = ChatDatabase
													.getInstance(context)
													.findConversationByInterlocutor(person
															.getPerson_id(),
															currentUserId,
															null,
															false);
											if (chat != null) {
												intent.putExtra(
														"conversation_object",
														chat);
												KitCommonUtils.refreshConversation(
														context, chat, intent);
											} else {
												// No conversation yet: the person is saved to the
												// local cache and an unsaved draft conversation
												// object is built in memory and handed to the
												// activity.
												CacheEngine.getInstance(
														context)
														.savePersonFromContact(
																person);
												Conversation conversation = new Conversation();
												conversation
														.setMulti_user("false");
												conversation
														.setInterlocutor_user_ids(String.valueOf(person
																.getPerson_id()));
												conversation
														.setCreator_id(currentUserId);
												conversation
														.setUpdate_at(String
																.valueOf(System
																		.currentTimeMillis()));
												conversation
														.setDraft("true");
												conversation.setTop_at("");
												conversation
														.setCurrent_user_id(currentUserId);
												// The draft's id is its own object hash, so it is
												// only meaningful within this process until the
												// conversation is stored.
												conversation
														.setConversation_id(conversation
																.hashCode());
												intent.putExtra(
														"conversation_object",
														conversation);
											}

											// Marks the launch so the conversation screen knows it
											// was opened from here.
											intent.putExtra(
													"conversation_back", true);
											context.startActivity(intent);
										}
									});
						} else {
							holder.chatIcon.setVisibility(View.GONE);
						}

					}
				} else {
					holder.emailIcon.setVisibility(View.GONE);
					holder.smsIcon.setVisibility(View.GONE);
					holder.callIcon.setVisibility(View.GONE);
					holder.chatIcon.setVisibility(View.GONE);
				}

				// Starts from the disabled email image so a recycled row never keeps an enabled
				// button; it is switched on only if a valid address is found below.
				setActionIconState(holder.emailIcon, false, slotOne);
				// With mail permission, one valid address is enough: either the single email
				// field, or any entry of email_exts split on ";". Loop stops at the first valid
				// one.
				if ((person.getPermission() & 4) == 4) {
						// 存在邮箱地址并且合法
						if (TextUtils.isEmpty(emailExts)) {
							if (!TextUtils.isEmpty(email)
									&& ListLogFormatter.isValidEmail(email)) {
								setActionIconState(holder.emailIcon, true,
										slotOne);
							}
						} else {// 想要获取的邮箱地址是多个，就只能显示一个，
							// email_exts takes precedence over email; when it is non-empty the
							// single email field is not checked at all.
							String[] emailExtsStrings = emailExts.split(";");
							if (emailExtsStrings.length > 0) {
								for (int i = 0; i < emailExtsStrings.length; i++) {
									if (ListLogFormatter.isValidEmail(emailExtsStrings[i])) {
										setActionIconState(holder.emailIcon,
												true, slotOne);
										break;
									}
								}
							}
						}
				} else {
						// 无邮件权限
						setActionIconState(holder.emailIcon, false, slotOne);
						holder.mailAddressView.setText("");
						holder.mailAddressView.setVisibility(View.GONE);
				}

				// Bit value 1 of the permission field gates phone actions; SMS and call are
				// enabled together whenever call_phones is non-empty.
				if ((person.getPermission() & 1) == 1) {
					if (TextUtils.isEmpty(callPhones)) {
						// 不存在值
						setActionIconState(holder.smsIcon, false, slotTwo);
						setActionIconState(holder.callIcon, false, slotFour);
					} else {
						setActionIconState(holder.smsIcon, true, slotTwo);
						setActionIconState(holder.callIcon, true, slotFour);
					}
				} else {
					// 无电话权限
					setActionIconState(holder.smsIcon, false, slotTwo);
					setActionIconState(holder.callIcon, false, slotFour);
					// Without phone permission the number line is cleared and hidden even if the
					// display mode showed it.
					holder.cellNumView.setText("");
					holder.cellNumView.setVisibility(View.GONE);
				}

				// Only the image and enabled state change here; visibility of these buttons was
				// decided by the shortcut block above.
				if ((person.getPermission() & 2) == 2) {
					setActionIconState(holder.chatIcon, true, slotThree);
				} else {
					setActionIconState(holder.chatIcon, false, slotThree);
				}

				// Index letter, section header and online status are refreshed on every bind
				// because the row may be recycled.
				updateIndexLabel(holder, person, position);
				updateContactHeader(position);
                updateOnlineStatus(holder.avatarCover, holder.nameView, person);
				// Runs last so it overrides any earlier visibility, keeping the current user's own
				// row free of shortcut buttons.
				if (currentUserId == person.getPerson_id()) {
					holder.emailIcon.setVisibility(View.GONE);
					holder.smsIcon.setVisibility(View.GONE);
					holder.callIcon.setVisibility(View.GONE);
					holder.chatIcon.setVisibility(View.GONE);
				}

				break;

			case DEPARTMENT:
				final ContactDepartment department = (ContactDepartment) contact;

                // Department names are highlighted the same way as person names, falling back to
                // plain short_name when nothing is marked.
                StringBuilder sb = new StringBuilder(department.getShort_name());
                String deptName = ListLogFormatter.highlightKeyword(context, sb, keyword, 0);
                if (TextUtils.isEmpty(deptName)) {
                    holder.nameView.setText(department.getShort_name());
                } else {
                    holder.nameView.setText(Html.fromHtml(deptName));
                }

				// Icon is taken from the active skin; when the skin has none, the row keeps
				// whatever background it had.
				Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.mx_icon_department);
				if (drawable != null) {
					holder.avatarView.setBackground(drawable);
				}

				// Multi-choice mode with checkboxes: the arrow is swapped for a checkbox whose
				// image comes from the "department" plus id key in the shared selection map.
				if (selectMode == 101
						&& showCheckbox) {
					holder.selectIcon.setVisibility(View.VISIBLE);
					holder.arrowRight.setVisibility(View.GONE);

					final Map map = ContactRepository
							.getInstance().getContacts();

					Set<String> keys = map.keySet();

					if (keys.contains("department"
							+ String.valueOf(department.getDept_id()))) {
						Drawable select = context
								.getResources()
								.getDrawable(
										R.drawable.mx_icon_checkbox_selected)
								.mutate();
						select.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
						holder.selectIcon.setBackground(select);
					} else {
						holder.selectIcon
								.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
					}

					// 被排除的部门显示为不可选
					if (excludedDeptIds != null && !excludedDeptIds.isEmpty()) {
						// Excluded departments get the disabled image, applied after the
						// selected/normal image so it takes precedence.
						if (!isDeptNotExcluded(department)) {
							holder.selectIcon
									.setBackgroundResource(R.drawable.mx_icon_checkbox_disable);
						}
					}

					// Tapping toggles selection by notifying the multi-choice listener; the image
					// is flipped here directly rather than by rebinding the row.
					holder.selectIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Excluded departments ignore taps, since the disabled image alone
							// does not stop clicks.
							if (excludedDeptIds != null
									&& !excludedDeptIds.isEmpty()) {
								if (!isDeptNotExcluded(department)) {
									return;
								}
							}

							// Membership is checked again at tap time, so the toggle follows the
							// selection map's state then, not at bind time.
							if (map.keySet()
									.contains(
											"department"
													+ department.getDept_id())) {
								v.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);

								multiChoiceListener
										.onContactDeselected(department);
							} else {
								Drawable select = context
										.getResources()
										.getDrawable(
												R.drawable.mx_icon_checkbox_selected)
										.mutate();
								select.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
								v.setBackground(select);

								multiChoiceListener
										.onContactSelected(department);

								// 点中部门后弹出包含子部门用户的提示框
								UserAccount u = CacheManager.getInstance()
										.getCurrentUser();
								// The child-user tip needs all of: a current user, params asking
								// for child users, the per-login preference still on, the static
								// flag still on, and not being in departments-only mode.
								if (u != null) {
									if(contactsParams.isSelectDeptContainChild()){//选部门是否包含子部门的用户
										if (MXSharePreferenceEngine
												.getContactSelectDeptContainChildTip(
														context, u.getLogin_name())) {
											if (ContactsParams.selectDeptContainChildTip) {
												if(!contactsParams.isOnlySelectDeptments()){
													showDeptContainChildTip();
												}
											}
										}
									}
								}
							}
						}
					});
				} else if (selectMode == 102
						&& showCheckbox) {

					// Single-choice department checkboxes use the same key and exclusion rules as
					// multi-choice, but report to singleChoiceListener.
					holder.selectIcon.setVisibility(View.VISIBLE);
					holder.arrowRight.setVisibility(View.GONE);

					final Map map = ContactRepository
							.getInstance().getContacts();
					Set<String> keys = map.keySet();

					if (keys.contains("department"
							+ String.valueOf(department.getDept_id()))) {
						Drawable select = context
								.getResources()
								.getDrawable(
										R.drawable.mx_icon_checkbox_selected)
								.mutate();
						select.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
						holder.selectIcon.setBackground(select);
					} else {
						holder.selectIcon
								.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
					}

					// 被排除的部门显示为不可选
					if (excludedDeptIds != null && !excludedDeptIds.isEmpty()) {
						if (!isDeptNotExcluded(department)) {
							holder.selectIcon
									.setBackgroundResource(R.drawable.mx_icon_checkbox_disable);
						}
					}

					holder.selectIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (excludedDeptIds != null
									&& !excludedDeptIds.isEmpty()) {
								if (!isDeptNotExcluded(department)) {
									return;
								}
							}

							if (map.keySet()
									.contains(
											"department"
													+ department.getDept_id())) {
								v.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);

								singleChoiceListener
										.onContactDeselected(department);
							} else {
								// 仅选部门的单选模式下只能选一个
								if(contactsParams.isOnlySelectDeptments() && map != null && !map.isEmpty()){
									// In departments-only single choice, a second department
									// cannot be added while anything is selected; the user must
									// deselect first.
									KitCommonUtils.showToast(context, context.getString(R.string.mx_contact_single_select_toast), Toast.LENGTH_SHORT);
									return;
								}

								Drawable select = context
										.getResources()
										.getDrawable(
												R.drawable.mx_icon_checkbox_selected)
										.mutate();
								select.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
								v.setBackground(select);

								singleChoiceListener
										.onContactSelected(department);

								// 点中部门后弹出包含子部门用户的提示框
								UserAccount u = CacheManager.getInstance()
										.getCurrentUser();
								if (u != null) {
									if(contactsParams.isSelectDeptContainChild()){//选部门是否包含子部门的用户
										if (MXSharePreferenceEngine
												.getContactSelectDeptContainChildTip(
														context, u.getLogin_name())) {
											if (ContactsParams.selectDeptContainChildTip) {
												if(!contactsParams.isOnlySelectDeptments()){
													showDeptContainChildTip();
												}
											}
										}
									}
								}
							}
						}
					});
				} else {
					// Without checkboxes the row shows a navigation arrow instead.
					holder.selectIcon.setVisibility(View.GONE);
					holder.arrowRight.setVisibility(View.VISIBLE);
				}

				break;
			// Option rows show their name; icon visibility is delegated to showOptionIcons, which
			// reads the shared holder.
			case OPTION_COMPANY:
				ContactOption company = (ContactOption) contact;
				holder.nameView.setText(company.getName());
				showOptionIcons(contact.getContactType());
				break;
			case OPTION_RECENT:
				ContactOption recent = (ContactOption) contact;
				holder.nameView.setText(recent.getName());
				showOptionIcons(contact.getContactType());
				break;
			case OPTION_MULTICHAT:
				ContactOption multiChat = (ContactOption) contact;
				holder.nameView.setText(multiChat.getName());
				showOptionIcons(contact.getContactType());
				break;
			case OPTION_SERVICE:
				ContactOption service = (ContactOption) contact;
				holder.nameView.setText(service.getName());
				showOptionIcons(contact.getContactType());
				break;
			case OPTION_VIP:
				ContactOption vip = (ContactOption) contact;
				holder.nameView.setText(vip.getName());
				showOptionIcons(contact.getContactType());
				break;
			case OPTION_CUSTOM:
				ContactOption custom = (ContactOption) contact;
				holder.nameView.setText(custom.getName());
				// Custom options load their own avatar URL; null or empty falls back to the
				// default avatar.
				if (custom.getAvatarUrl() != null
						&& !"".equals(custom.getAvatarUrl())){
					imageLoader.displayImage(custom.getAvatarUrl(), holder.avatarView, MXKit.getInstance()
							.getAvatarDisplayImageOptions());
				}else {
					holder.avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
				}
				break;
			case OPTION_MINE_DEPT:
				ContactOption mineDept = (ContactOption) contact;
				holder.nameView.setText(mineDept.getName());
				showOptionIcons(contact.getContactType());
				break;

            case OPTION_DEPT_GROUP:
                ContactOptionDeptGroup deptGroup = (ContactOptionDeptGroup) contact;
                holder.nameView.setText(deptGroup.getName());
                if(!TextUtils.isEmpty(deptGroup.getAvatarUrl())){
                    // The avatar string is a drawable resource name looked up in the app package;
                    // getIdentifier returns 0 when no such drawable exists.
                    int resId = context.getResources().getIdentifier(deptGroup.getAvatarUrl(),"drawable", context.getPackageName());
                    holder.avatarView.setImageResource(resId);
                } else {
                    holder.avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
                }

                // Dividers appear only above the first and below the last group entry, framing the
                // group as one block.
                if(deptGroup.isFirst()){
                    holder.groupTopDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.groupTopDivider.setVisibility(View.GONE);
                }
                if(deptGroup.isLast()){
                    holder.groupBottomDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.groupBottomDivider.setVisibility(View.GONE);
                }

                break;
			}

			// Stretching applies only to person rows, the only layout that has a contactCell.
			if (contact.getContactType() == IContact.ContactType.PEOPLE && holder.contactCell != null) {
                final ViewHolder cellHolder = holder;
                // Posting defers the measurement to the UI message queue, after the row has had a
                // chance to be laid out; reading it during getView would give 0.
                cellHolder.contactCell.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cellHolder.contactCell == null) {
                            return;
                        }
                        LinearLayout layout = cellHolder.contactCell;
                        // A copy of the holder is captured because the adapter's holder field
                        // moves on to other rows before this runs.
                        int measuredHeight = layout.getMeasuredHeight();
                        // Rows no taller than the largest height seen are stretched to it; a
                        // taller row raises the maximum instead. Example: first row measures 120
                        // so cellHeight becomes 120; a later row of 100 is set to 120 and its
                        // vertical padding halved, e.g. 16 to 8.
                        if (measuredHeight <= cellHeight) {
                            layout.getLayoutParams().height = cellHeight;
                            layout.requestLayout();
                            // The flag lives on the holder, which stays with the recycled view, so
                            // padding is halved at most once per row view no matter how often it
                            // is rebound.
                            if (!cellHolder.paddingHalved) {
                                layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop() >> 1,
                                        layout.getPaddingRight(), layout.getPaddingBottom() >> 1);
                                cellHolder.paddingHalved = true;
                            }
                        } else {
                            cellHeight = measuredHeight;
                        }
                    }
                });
            }
        } catch (OutOfMemoryError error) {
            // On OutOfMemoryError a collection is requested and the partly bound view is still
            // returned.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Null if the item's type matched no inflating branch and no view was given for reuse.
		return convertView;
	}

	/**
	 * A null list counts as empty, so the list can be shown before data arrives.
	 */
	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	/**
	 * No bounds or null check; the caller must pass a position below getCount.
	 */
	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable across data changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * People map to 0 and each other kind to its own value from 1 to 9; this must stay in step
	 * with the layouts inflated in getView and with getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;

		IContact contact = contacts.get(position);
		switch (contact.getContactType()) {
		case DEPARTMENT:
			type = 1;
			break;
		case OPTION_COMPANY:
			type = 2;
			break;
		case OPTION_RECENT:
			type = 3;
			break;
		case OPTION_MULTICHAT:
			type = 4;
			break;
		case OPTION_SERVICE:
			type = 5;
			break;
		case OPTION_VIP:
			type = 6;
			break;
		case OPTION_CUSTOM:
			type = 7;
			break;
		case OPTION_MINE_DEPT:
			type = 8;
			break;
            case OPTION_DEPT_GROUP:
                type = 9;
                break;
		}

		return type;
	}

	/**
	 * Ten types, 0 through 9, matching the values returned by getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 10;
	}

	/**
	 * Shows an alphabet index letter above a person only when it differs from the previous row's
	 * letter. Example: previous "A", current "A" hides it; current "B" shows "B".
	 */
	private void updateIndexLabel(ViewHolder indexLableHolder,
			ContactPeople contactPeople, int position) {
		// People whose role_code is not 1 never get an index letter.
		if (contactPeople != null) {
			if (contactPeople.getRole_code() != 1) {
				indexLableHolder.indexLabel.setVisibility(View.GONE);
				return;
			}
		}

		//在自定义组时不显示indexLabel
		if(contactsParams.isCustomDept()){
			// Custom department lists hide the letter entirely.
			indexLableHolder.indexLabel.setVisibility(View.GONE);
			return;
		}

		// The letter comes from the short pinyin; when that yields "#", the first letter of the
		// person name is tried instead.
		String pinyin = ListLogFormatter.getIndexLetter(contactPeople
				.getShort_pinyin());
		if (TextUtils.equals("#", pinyin))
			pinyin = NameIndexUtil.getFirstLetter(contactPeople
					.getPerson_name());
		if (TextUtils.isEmpty(pinyin)) {
			indexLableHolder.indexLabel.setVisibility(View.GONE);
		} else {
			// A previous row that is not a person compares as " ", which never equals a letter, so
			// the first person after a non-person row always shows its letter.
			String preIndexLabel = null;
			if (position - 1 >= 0) {
				IContact preIContact = contacts.get(position - 1);
				if (preIContact instanceof ContactPeople) {
					ContactPeople preContact = (ContactPeople) preIContact;
					if (preContact.getContactType() == IContact.ContactType.PEOPLE) {
						preIndexLabel = ListLogFormatter.getIndexLetter(preContact.getShort_pinyin());
						if (TextUtils.equals("#", preIndexLabel))
							preIndexLabel = NameIndexUtil.getFirstLetter(preContact
									.getPerson_name());
					}
				} else {
					// A previous ContactPeople whose type is not PEOPLE leaves preIndexLabel null,
					// which also forces the letter to show.
					preIndexLabel = " ";
				}
			} else {
				preIndexLabel = " ";
			}
			// equals is called on the previous label, so a null letter from the previous person
			// simply counts as different.
			if (preIndexLabel != null && preIndexLabel.equals(pinyin)) {
				indexLableHolder.indexLabel.setVisibility(View.GONE); // 隐藏label
			} else {
				indexLableHolder.indexLabel.setVisibility(View.VISIBLE);
				indexLableHolder.indexLabel.setText(pinyin);
			}
		}
	}

	/**
	 * 设置选部门时，弹出的提示窗口的相关设置
	 */
	private void showDeptContainChildTip() {
		// Confirmation dialog about departments including child users. The confirm button clears
		// the static ContactsParams flag, which suppresses the tip for the rest of the process;
		// the "don't remind" button writes false to the per-login preference so it is not shown
		// again for that account.
		KitCommonUtils.createConfirmDialog(
				context,
				context.getString(R.string.mx_contact_select_dept_contain_child_title),
				context.getString(R.string.mx_contact_select_dept_contain_child_tip),
				context.getString(R.string.mx_ok),
				context.getString(R.string.mx_label_not_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							int which) {
						ContactsParams.selectDeptContainChildTip = false;
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							int which) {
						// 保存用户勾选的不显示信息
						UserAccount u = CacheManager.getInstance()
								.getCurrentUser();

						// No current user means nothing is saved and the tip may show again.
						if (u != null) {
							MXSharePreferenceEngine
									.setContactSelectDeptContainChildTip(
											context, u.getLogin_name(),
											false);
						}
					}
				}, false).show();
	}

	/**
	 * 查看员工是否被忽略，忽略的员工无法被控件点亮
	 */
	private boolean isPersonNotExcluded(ContactPeople person) {
		// Returns false when the person's id, as a string, equals any excluded id; requires a
		// non-null excludedPersonIds, which callers check first.
		for (String id : excludedPersonIds) {
			if (TextUtils.equals(id, String.valueOf(person.getPerson_id()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 查看部门是否被忽略，忽略的部门无法被控件点亮
	 */
	private boolean isDeptNotExcluded(ContactDepartment department) {
		// Same string comparison as for people, against the department id; callers check that
		// excludedDeptIds is non-null and non-empty.
		for (String id : excludedDeptIds) {
			if (TextUtils.equals(id,
					String.valueOf(department.getDept_id()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows a section header on the first person row that follows an option row, marking where
	 * option entries end and people begin; every other row hides it.
	 */
	private void updateContactHeader(int position) {
		// 类型切换时的header处理
		if (position - 1 >= 0) {
			// Uses the adapter's holder field, so it must run while that holder belongs to the row
			// at this position.
			IContact current = contacts.get(position);
			IContact pre = contacts.get(position - 1);
			if (current instanceof ContactPeople
					&& pre instanceof ContactOption) {
				holder.indexLabelTip.setVisibility(View.VISIBLE);
				holder.indexLabelTip
						.setText(R.string.mx_person_detail_common_person_contact);
				holder.indexLabelParent.setVisibility(View.VISIBLE);
			} else {
				holder.indexLabelTip.setVisibility(View.GONE);
				holder.indexLabelParent.setVisibility(View.GONE);
			}

		} else {
			holder.indexLabelTip.setVisibility(View.GONE);
			holder.indexLabelParent.setVisibility(View.GONE);
		}
	}

	/**
	 * 邮件发送
	 */
	private void sendEmail(ContactPeople person, View parent) {
		// Collects every usable address: the single email when email_exts is empty, otherwise each
		// valid entry of email_exts split on ";". One address opens a compose screen directly;
		// several open a chooser popup; none does nothing.
		String mail = person.getEmail();
		String emailExts = person.getEmail_exts();
		List<String> allMails = new ArrayList<String>();
		if (emailExts == null || "".equals(emailExts)) {
			if (mail != null && !"".equals(mail) && ListLogFormatter.isValidEmail(mail)) {// 存在邮箱地址并且合法
                allMails.add(mail);
            }

		} else {

			String[] emailExtsStrings = emailExts.split(";");
			if (emailExtsStrings.length > 0) {
				for (int i = 0; i < emailExtsStrings.length; i++) {
					if (ListLogFormatter.isValidEmail(emailExtsStrings[i])) {
                        allMails.add(emailExtsStrings[i]);
                    }
				}
			}

		}
		if (!allMails.isEmpty()) {
			if (allMails.size() == 1) {
				Uri uri = Uri.parse("mailto:" + allMails.get(0));

				final PackageManager packageManager = context
						.getPackageManager();
				// The browser application id extra carries this app's package name with the mailto
				// intent.
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("com.android.browser.application_id",
						context.getPackageName());
				// If no activity can handle mailto, a toast asks the user to install a mail app
				// and nothing is started.
				if (packageManager.resolveActivity(intent, 0) == null) {
					KitCommonUtils.showToast(context,
							context.getString(R.string.mx_toast_please_install_mail_app),
							Toast.LENGTH_SHORT);
					return;
				}

				// When in-app mail is enabled, the same intent is redirected to the built-in
				// compose screen instead of an external app.
				if (FeatureChecker.getInstance(context).isMailEnabled() && MXMail.isMailAppEnable(context)) {
					intent.setClass(context, MessageCompose.class);
				}

				context.startActivity(intent);
			} else {
				// The popup is anchored at the bottom of the list's parent, offset by the soft-key
				// bar height; the cast requires the adapter's context to be an Activity.
				PopupWindow emailListMenuPopup = new EmailListMenuPopup(context,
						allMails);
				if (!emailListMenuPopup.isShowing()) {
					emailListMenuPopup.showAtLocation(parent,
							Gravity.BOTTOM, 0, KitCommonUtils.getSoftKeyHeight(((Activity) context)));
				}
			}
		}
	}

	/**
	 * 短信发送
	 */
	private void sendSms(ContactPeople person, View parent) {
		// Sends an SMS to one of the person's numbers from call_phones. One number, e.g. "a",
		// opens the SMS app with "smsto:a"; several, e.g. "a;b", open a popup to choose; a null or
		// empty string does nothing.
		String callPhones = person.getCall_phones();
		if (callPhones == null || "".equals(callPhones)) {
			return;
		} else {
			// String.split drops trailing empty entries, so "a;" counts as one number.
			String[] numbers = callPhones.split(";");
			if (numbers.length == 1) {
				Intent intent = new Intent(
						Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + numbers[0].trim()));
				context.startActivity(intent);
			} else if (numbers.length > 1) {
				// Like the email chooser, this popup needs the context to be an Activity for the
				// soft-key offset.
				PopupWindow smsContactMenuPopup = new SmsContactMenuPopup(
						context, numbers);
				if (!smsContactMenuPopup.isShowing()) {
					smsContactMenuPopup.showAtLocation(parent,
							Gravity.BOTTOM, 0, KitCommonUtils.getSoftKeyHeight(((Activity) context)));
				}
			}
		}
	}

	/**
	 * Sets both the image and the enabled state, so a disabled button also ignores clicks;
	 * visibility is left to the caller.
	 */
	private void setActionIconState(ImageView button, boolean enabled, int slotFor) {
		int imageResource = 0;
		switch (slotFor) {
		case slotOne:
			imageResource = enabled ? R.drawable.mx_btn_send_email_enable : R.drawable.mx_btn_send_email_disable;
			break;
		case slotTwo:
			imageResource = enabled ? R.drawable.mx_btn_send_sms_enable : R.drawable.mx_btn_send_sms_disable;
			break;
		case slotThree:
			imageResource = enabled ? R.drawable.mx_btn_send_message_enable : R.drawable.mx_btn_send_message_disable;
			break;
		case slotFour:
			imageResource = enabled ? R.drawable.mx_btn_call_enable : R.drawable.mx_btn_call_disable;
			break;
		// An unknown slot leaves the resource at 0, which clears the image.
		default:
			break;
		}

		button.setImageResource(imageResource);
		button.setEnabled(enabled);
	}


    /**
     * mx_contacts_online_status_display 默认 false，
     * 为 true 时显示员工在线状态
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateOnlineStatus(MXScaleImageView avatarCover, TextView nameView, ContactPeople contactPeople) {

        // Online status is shown only when the resource flag is true, for people whose role_code
        // is not 1, and outside search mode; otherwise the cover and trailing name icon are
        // cleared.
        boolean onlineStatusFlag = ResourceUtils.getBooleanByNameOrDefault(context, "mx_contacts_online_status_display", false);
        if(onlineStatusFlag && contactPeople.getRole_code() != 1 && !contactsParams.isNeedSearch()){
            String onlineStatus = contactPeople.getOnline();
            // Empty or "offline" shows the grey-out cover over the avatar and removes the name
            // icon.
            if(TextUtils.isEmpty(onlineStatus) || "offline".equals(onlineStatus)){ // 离线
                avatarCover.setVisibility(View.VISIBLE);
                nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else { // 在线
                // "mobile" and "web" hide the cover and put the matching icon at the end of the
                // name; any other value leaves both views as they were.
                if("mobile".equals(onlineStatus)){ // 未登陆web
                    avatarCover.setVisibility(View.GONE);
                    nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mx_contacts_online_mobile, 0);
                } else if("web".equals(onlineStatus)) { // 登陆了web
                    avatarCover.setVisibility(View.GONE);
                    nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mx_contacts_online_web, 0);
                }
            }
        } else {
            avatarCover.setVisibility(View.GONE);
            nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

	/**
	 * The keyword is read by getView on each bind; after changing it the caller must refresh the
	 * list to re-highlight.
	 */
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Required before a department checkbox is tapped in multi-choice mode, where it is called
	 * without a null check.
	 */
	public void setMultiChoiceListener(MultiChoiceContactView.SelectionListener selectionListener) {
		multiChoiceListener = selectionListener;
	}

	/**
	 * Must be set before person rows are bound; see the field.
	 */
	public void setContactsParams(ContactsParams contactsParams) {
		this.contactsParams = contactsParams;
	}

	/**
	 * Required before a department checkbox is tapped in single-choice mode.
	 */
	public void setSingleChoiceListener(SingleChoiceContactView.SelectionListener singleChoiceListener) {
		this.singleChoiceListener = singleChoiceListener;
	}

}
