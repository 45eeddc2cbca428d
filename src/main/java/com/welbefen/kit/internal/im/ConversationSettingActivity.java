/*
 * Drives the settings screen for one chat conversation, single or group, built from a Conversation
 * passed in the intent. onCreate reads the intent and the person cache into members, memberIds and
 * the VIP lists, then builds the views and wires a member grid adapter whose tile taps come back
 * through MemberHandler. It registers a conversation-update receiver only while the screen is
 * resumed. Toggles and edits call ConversationService and, on success, copy the change into the
 * conversation object and the local ChatDatabase, setting changed. Sub-screens return through
 * onActivityResult, which rebuilds the grid by calling limitDisplayMembers, addActionPlaceholders
 * and rebuildMemberList in that order.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.assist.FrequentConfigReader;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.view.ConversationSettingGridView;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.bean.MXChatRobot;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.MXChatRobotListActivity;
import com.welbefen.kit.ui.chat.MXConversationTopicsActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.ResourceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.AccountHolder;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.MemberGridAdapter;
import unnamed.MessageCache;
import unnamed.PersonCacheManager;

@SuppressLint("UseSparseArrays") public class ConversationSettingActivity extends BaseActivity {

    /**
     * Intent extra keys. EXTRA_ORG_CONVERSATION carries the Conversation and is required, because
     * handleIntentData dereferences it straight away.
     */
    public static final String EXTRA_ORG_PEOPLES = "setting_org_peoples";

    /**
     * Serialized List of ContactPeople holding the conversation's VIPs. In editable mode, a
     * missing extra makes handleIntentData return before the action tiles and rebuildMemberList.
     */
    public static final String EXTRA_VIP_PEOPLES = "setting_vip_peoples";

    public static final String EXTRA_ORG_CONVERSATION = "setting_org_conversation";

    /**
     * Boolean, false by default. When true, initView shows an enter-chat button in place of the
     * top, notify and group editing rows.
     */
    public static final String EXTRA_READONLY = "setting_readonly";

    /**
     * Key of the announcement id in the fetchAnnounce JSON. When present, the value is parsed with
     * Integer.parseInt.
     */
    public static final String EXTRA_NOTICE_ID = "notice_id";

    /**
     * Key of the announcement text in the fetchAnnounce JSON. A missing or empty value hides the
     * text and shows the unsettled label.
     */
    public static final String EXTRA_BODY = "body";

    public static final String EXTRA_UPDATED_AT = "updated_at";

    /**
     * Keys used both to send VIP state to ConversationVipSettingActivity and to read it back in
     * onActivityResult, so both sides must use the same names.
     */
    public static final String EXTRA_ORG_VIP_ID = "org_vipid";

    public static final String EXTRA_ORG_PEOPLE_ID = "org_peopleid";

    public static final String EXTRA_ORG_VIP_DATA = "setting_org_vipdata";

    public static final String EXTRA_VIP_DATA = "setting_vipdata";

    /**
     * Carries the changed flag to the VIP screen; the value that comes back overwrites changed.
     */
    public static final String EXTRA_REFRESH = "setting_refresh";

    /**
     * Request codes for startActivityForResult. Each one is matched by a case in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_MEMBERS = 1006;

    private static final int REQUEST_CHANGE_NAME = 1007;

    private static final int REQUEST_RESERVED = 1008;

    private static final int REQUEST_DELETE_MEMBERS = 1013;

    private static final int REQUEST_ALL_USERS = 1009;

    private static final int REQUEST_ANNOUNCE = 1010;//群通告

    private static final int REQUEST_VIP_SETTING = 1011;

    private static final int REQUEST_MANAGEMENT = 1012;

    /**
     * Shared by the notify and add-contact switch touch listeners, so a tap on either one blocks
     * both for one second.
     */
    private long lastClickTime = 0;

    private final Object lock = new Object();

    private ConversationSettingGridView memberGrid = null;

    private TextView titleView = null;

    private LinearLayout allUserLayout = null;

    private TextView allUserLabel = null;

    private LinearLayout nameChangeLayout = null;

    private LinearLayout vipSettingLayout = null;

    private TextView nameView = null;

    private LinearLayout qrCodeLayout = null;

    private FrameLayout fileImageLine = null;

    private FrameLayout searchRecordLine;

    private FrameLayout managementLine;

    private FrameLayout newMessageLine = null;

    private RelativeLayout announceLayout;

    private MXVariableTextView announceView = null;//群通告

    private MXVariableTextView announceEmptyView = null;

    private LinearLayout topLayout = null;

    private Switch topSwitch = null;

    private LinearLayout notifyLayout = null;

    private Switch notifySwitch = null;

    private LinearLayout addContactLayout = null;

    private Switch addContactSwitch = null;

    private LinearLayout exitLayout = null;

    private TextView exitButton = null;

    private TextView enterGroupButton = null;

    /**
     * Grid contents, handed by reference to MemberGridAdapter. It is refilled in place with clear
     * and addAll so the adapter keeps the same list object. Action tiles included, it holds at
     * most 40 entries.
     */
    private List<ContactPeople> displayMembers = new LinkedList<>();
    /**
     * Every resolved member of the conversation. It stays null unless handleIntentData finds a
     * non-empty interlocutor id string.
     */
    private List<ContactPeople> members = null;

    public static final int DEFAULT_PAGE_SIZE = 1000;

    /**
     * Member ids as strings. They serve as the picker's preselection and let onActivityResult skip
     * people who are already members.
     */
    List<String> memberIds = new ArrayList<String>();

    /**
     * The VIPs plus the add and remove VIP action tiles appended by addVipPlaceholders.
     */
    List<ContactPeople> vipPeoples = new ArrayList<ContactPeople>();

    /**
     * The VIPs without action tiles, trimmed by handleIntentData to people who are still members.
     */
    List<ContactPeople> orgVipPeoples = null;

    /**
     * String ids of the VIPs kept in orgVipPeoples. The VIP screen can replace this list
     * wholesale.
     */
    List<String> vipIds = new ArrayList<String>();

    MemberGridAdapter memberAdapter = null;

    ConversationService conversationService = null;

    private boolean readOnly = false;

    /**
     * Set when a setting or the member list changed. On exit it decides whether the chat list is
     * refreshed before finishing.
     */
    boolean changed = false;

    Conversation conversation = null;

    /**
     * Stays -999 unless the cached current user has an identity. It keys the database, preference
     * and self-removal checks.
     */
    private int currentUserId = -999;

    private int resultCode = 0;

    /**
     * Reused for every finish path. It always carries the current conversation under
     * "conversation_object".
     */
    private Intent resultIntent = new Intent();

    private LinearLayout searchRecordLayout = null;

    private LinearLayout managementLayout;
    private Switch quickPluginSwitch;
    private LinearLayout robotLayout;
    private LinearLayout quickOpenLayout;
    private TextView quickPluginTip;
    private TextView robotCountView;
    private LinearLayout robotContainer;
    /**
     * Negative sentinel person ids that mark action tiles in the grid and VIP lists.
     * rebuildMemberList filters the first two out by these values.
     */
    public static int addMemberPlaceholderId = -10001;

    public static int addAdminPlaceholderId = -10002;

    public static int addVipPlaceholderId = -10003;

    public static int removeVipPlaceholderId = -10004;

    /**
     * Created in onCreate and registered only between onResume and onPause.
     */
    private BroadcastReceiver updateReceiver;

    private LinearLayout topicLayout;

    private View waterView;

    private LinearLayout settingLayout;

    public ConversationSettingActivity() {

    }

    /**
     * Refills displayMembers from members in member order, skipping null entries and entries with
     * role code 5. The size check after each add stops the copy at 40 entries; for example, 55
     * eligible members leave the first 40. Action tiles are added afterwards by
     * addActionPlaceholders or rebuildMemberList.
     */
    final void limitDisplayMembers() {
        displayMembers.clear();
        for (int i = 0; i < members.size(); i++) {
            ContactPeople people = members.get(i);
            if (people == null || people.getRole_code() == 5) {
                continue;
            }
            displayMembers.add(people);
            if (displayMembers.size() > 39) {
                break;
            }
        }
    }
    /**
     * Turns a comma-separated id string into ContactPeople taken from the person cache. Null or
     * empty input returns null rather than an empty list. An id missing from the cache still adds
     * a null slot, so there is one entry per id: "3,7,9" with 7 uncached gives [p3, null, p9]. The
     * grid builders skip these nulls.
     */
    private List<ContactPeople> buildPeopleList(String ids) {
        if (ids == null || "".equals(ids)) {
            return null;
        }
        List<ContactPeople> peoples = new ArrayList<ContactPeople>();
        String[] idsArray = ids.split(",");
        for (int i = 0; i < idsArray.length; i++) {
            CachePerson cachePerson = PersonCacheManager.getInstance().getCachePerson(this, idsArray[i]);
            ContactPeople people = null;
            if (cachePerson != null) {
                people = new ContactPeople(IContact.ContactType.PEOPLE);
                people.setAvatar_url(cachePerson.getAvatarUrlForDB());
                people.setPerson_id(cachePerson.getPersonID());
                people.setPerson_name(cachePerson.getName());
                people.setLogin_name(cachePerson.getLogin_name());
                people.setPinyin(cachePerson.getPinyin());
                people.setShort_pinyin(cachePerson.getShort_pinyin());
                people.setRole_code(cachePerson.getRole_code());
            }
            peoples.add(people);
        }
        return peoples;
    }
    /**
     * 拼接人员名称
     *
     * @param perpos
     * @return
     */
    private String joinPersonNames(List<WBPersonPO> perpos) {
        // Joins the chosen people's names with commas for the wait-audit system message. A null
        // list gives null.
        if (perpos == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (WBPersonPO po : perpos) {
            names.add(po.getName());
        }
        return ListLogFormatter.joinWithComma(names);
    }
    /**
     * Removes one id from both the members list and a comma-separated id array. Only the first
     * member with that id leaves members, while every matching array entry is dropped and the
     * trailing comma trimmed: ["4","8","15"] with 8 gives "4,15", and removing the only id gives
     * "". Each entry goes through Integer.parseInt, so a non-numeric entry throws
     * NumberFormatException.
     */
    final String removeMemberIdFromIds(String[] original, int id) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i) != null && members.get(i).getPerson_id() == id) {
                members.remove(i);
                break;
            }
        }
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < original.length; i++) {
            if (id != Integer.parseInt(original[i])) {
                ids.append(original[i]);
                ids.append(",");
            }
        }
        String res = ids.toString();
        if (res.indexOf(",") != -1) {
            res = res.substring(0, res.length() - 1);
        }
        return res;
    }
    /**
     * Batch form of removeMemberIdFromIds. Matching members are dropped through the iterator,
     * which avoids ConcurrentModificationException while removing during the loop; the id string
     * is then rebuilt without those ids. Example: ["4","8","15"] minus [4, 15] gives "8".
     */
    private String removeMemberIdsFromIds(String[] original, List<Integer> ids) {
        Iterator<ContactPeople> iterator = members.iterator();
        while (iterator.hasNext()) {
            ContactPeople people = iterator.next();
            if (people != null && ids.contains(people.getPerson_id())) {
                iterator.remove();
            }
        }
        StringBuffer allids = new StringBuffer();
        for (String s : original) {
            if (!ids.contains(Integer.parseInt(s))) {
                allids.append(s);
                allids.append(",");
            }
        }
        String res = allids.toString();
        if (res.indexOf(",") != -1) {
            res = res.substring(0, res.length() - 1);
        }
        return res;
    }
    /**
     * Same rebuild as removeMemberIdFromIds, but against orgVipPeoples, whose entries must be
     * non-null. An id that matches nothing, such as the -1 passed by handleIntentData, removes no
     * VIP and filters no entry, so the call simply joins the array: ["2","5"] gives "2,5".
     */
    final String removeVipId(String[] original, int id) {
        for (int i = 0; i < orgVipPeoples.size(); i++) {
            if (orgVipPeoples.get(i).getPerson_id() == id) {
                orgVipPeoples.remove(i);
                break;
            }
        }
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < original.length; i++) {
            if (id != Integer.parseInt(original[i])) {
                ids.append(original[i]);
                ids.append(",");
            }
        }
        String res = ids.toString();
        if (res.indexOf(",") != -1) {
            res = res.substring(0, res.length() - 1);
        }
        return res;
    }
    /**
     * Shows the calendar row that matches the conversation kind, group or single, together with
     * its own divider, and points it at launchCalendarApp. The other row keeps whatever visibility
     * the layout gave it.
     */
    private void initCalendarEntry() {
        View groupCalendarLine = findViewById(R.id.mx_line_group_calendar_divider);
        LinearLayout groupCalendarLayout = findViewById(R.id.ll_conversation_group_calendar);
        View singleCalendarLine = findViewById(R.id.mx_line_single_calendar_divider);
        LinearLayout singleCalendarLayout = findViewById(R.id.ll_conversation_single_calendar);
        if (conversation.isMultiUser()) {
            groupCalendarLine.setVisibility(View.VISIBLE);
            groupCalendarLayout.setVisibility(View.VISIBLE);
            groupCalendarLayout.setOnClickListener(
                    v -> launchCalendarApp()
            );
        } else {
            singleCalendarLine.setVisibility(View.VISIBLE);
            singleCalendarLayout.setVisibility(View.VISIBLE);
            singleCalendarLayout.setOnClickListener(
                    v -> launchCalendarApp()
            );
        }
    }
    /**
     * Records a local system message saying the invitation awaits approval, with no server round
     * trip. The format argument is newName when it is non-empty, else the chosen people's names
     * joined. The local sort id is cleared before the insert, the database row id becomes the
     * message id, the conversation's last message is updated for the current user, and the message
     * is stored in MessageCache.
     */
    private void sendWaitAuditMessage(Conversation conversation, List<WBPersonPO> perpos, String newName) {
        ConversationMessage message = MXUIEngine.getInstance().getChatManager().createSystemMessage(this, conversation,
                String.format(getString(R.string.mx_label_group_wait_audit), TextUtils.isEmpty(newName) ? joinPersonNames(perpos) : newName));
        message.setLocalSortId(null);
        ChatDatabase database = ChatDatabase.getInstance(this);
        message.setId(database.insertMessage(message));
        database.updateLastMessage(message, message.getConversation_id(), currentUserId);
        MessageCache.getInstance().addOrReplaceMessage(message);
        AppSessionState.getInstance().enterFullScreen();
    }
    /**
     * True only for a one-to-one conversation whose interlocutor id equals the current identity's
     * id; a zero id never counts as self. The id string is parsed as a single integer, so a value
     * containing commas or non-digits throws NumberFormatException.
     */
    private boolean isSelfSingleChat() {
        Conversation parcelableConversation = conversation;
        if (parcelableConversation == null) {
            return false;
        }
        if (parcelableConversation.isMultiUser()) {
            return false;
        }
        UserAccount currentUserAccount = CacheManager.getInstance().getCurrentUser();
        return currentUserAccount != null && currentUserAccount.getCurrentIdentity() != null && Integer.parseInt(conversation.getInterlocutor_user_ids()) != 0
            && Integer.parseInt(conversation.getInterlocutor_user_ids()) == CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }
    /**
     * A fixed group is a multi-user conversation flagged fixed. addActionPlaceholders, the QR row,
     * renaming and the exit row all check this.
     */
    private boolean isFixedGroup() {
        Conversation conv = conversation;
        if (conv == null) {
            return false;
        }
        if (!conv.isMultiUser()) {
            return false;
        }
        return conversation.isFixed();
    }
    /**
     * For a department conversation, returns true when the guest id list is empty or lacks the
     * current user, for example false for guests "4,9" with current user 9. Any other conversation
     * gives false. initView hides the exit row when this is true.
     */
    private boolean isDeptGuest() {
        if (!conversation.isIs_dept_conv()) {
            return false;
        }
        String dept_guest_user_ids = conversation.getDept_guest_user_ids();
        if (TextUtils.isEmpty(dept_guest_user_ids)) {
            return true;
        }
        List<String> ids = Arrays.asList(dept_guest_user_ids.split(","));
        return !ids.contains(String.valueOf(currentUserId));
    }
    private boolean canShowFocus() {
        return FeatureChecker.getInstance(this).isCalendarScheduleEnabled();
    }
    /**
     * VIP settings appear only for group chats, and only when the kit configuration enables
     * contact VIPs.
     */
    private boolean isVipSettingVisible() {
        return conversation.isMultiUser() && MXKit.getInstance().getKitConfiguration().isChatSettingsShowContactVip();
    }
    /**
     * Decides the topic row from the chat-panel configuration. Self-chat uses the base panel list;
     * other chats use the secret, OCU or default list. Each panel name is resolved by name to
     * another array resource, and a name with no resource gives id 0, for which obtainTypedArray
     * throws. A panel counts only if its array has exactly four items with item 2 true. The row
     * shows when such a panel's item 1 is "create_a_topic".
     */
    private boolean isChatTopicVisible() {
        String[] chatPanels = null;
        if (!isSelfSingleChat()) {
            if (conversation.isSecretChat()) {
                chatPanels = getResources().getStringArray(R.array.chat_panel_comment_secret_chat_visible);
            } else if (conversation.isOCUConversation()) {
                chatPanels = getResources().getStringArray(R.array.chat_panel_comment_ocu_visible);
            } else {
                chatPanels = getResources().getStringArray(R.array.chat_panel_comment_visible);
            }
        } else {
            chatPanels = getResources().getStringArray(R.array.chat_panel_comment_base_visible);
        }
        if (chatPanels != null) {
            for (int i = 0; i < chatPanels.length; i++) {
                final String panelArray = chatPanels[i];
                int menuArrayId = getResources().getIdentifier(panelArray, "array", getPackageName());
                TypedArray panelTypedArray = getResources().obtainTypedArray(menuArrayId);
                if (panelTypedArray.length() == 4 && panelTypedArray.getBoolean(2, false)) {
                    ConversationMenuInfo menuInfo = new ConversationMenuInfo();
                    if ("create_a_topic".equals(panelTypedArray.getString(1))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Opens the default contact detail screen for the tapped member's id.
     */
    private void openChatSetting(int personId) {
        KitCommonUtils.openContactDetailDefault(this, personId);
    }

    /**
     * 拉起日程应用
     */
    private void launchCalendarApp() {
        String urlPattern = "launchApp://" + ResourceUtils.getStringByName(this, "mx_calendar_app_id");
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
        nativeOperation.getExtParamMap().put("type", "dayView");
        nativeOperation.construct(urlPattern);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(this, nativeOperation, urlPattern, null, false);
    }

    /**
     * Appends the add-member tile and, for admins once there are more than two entries, the admin
     * tile, keeping displayMembers at no more than 40. With 40 entries, index 39 is dropped before
     * the add tile, then index 38 before the admin tile, so 40 people become 38 people plus two
     * tiles. Nothing is added for fixed groups. rebuildMemberList, which always follows, strips
     * these tiles and appends its own.
     */
    final void addActionPlaceholders() {
        if (isFixedGroup()) {
            return;
        }
        if (displayMembers != null && conversation != null) {
            ContactPeople addMemberPeople = new ContactPeople(IContact.ContactType.PEOPLE);
            addMemberPeople.setPerson_id(addMemberPlaceholderId);
            if (displayMembers.size() == 40) {
                displayMembers.remove(39);
            }
            displayMembers.add(addMemberPeople);

            if (displayMembers.size() > 2 && conversation.hasAdminAuthority()) {
                if (displayMembers.size() == 40) {
                    displayMembers.remove(38);
                }
                ContactPeople removeMemberPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                removeMemberPeople.setPerson_id(addAdminPlaceholderId);
                displayMembers.add(removeMemberPeople);
            }
        }
    }
    /**
     * Pushes the current list and conversation into the adapter and marks changed. Before onCreate
     * builds the adapter it does nothing, so the rebuild inside handleIntentData does not set
     * changed.
     */
    private void notifyAdapterChanged() {
        if (memberAdapter != null) {
            memberAdapter.setContacts(displayMembers);
            memberAdapter.setConversation(conversation);
            changed = true;
        }
    }
    /**
     * Reorders the grid: the creator first, then admins other than the creator, then the remaining
     * display entries. Duplicates by person id are dropped and the list stops at 40. Example:
     * display [B, C, A] with A as creator and C as admin becomes [A, C, B], then the add tile,
     * then for admins with more than two entries the admin tile. Synchronized on the activity.
     */
    final synchronized void rebuildMemberList() {
        // This local holds the creator id and shadows the field of the same name for the rest of
        // the method.
        int currentUserId = conversation.getCreator_id();
        // Management rows are hidden for non-admins. The null checks cover the first call from
        // handleIntentData, which runs before initView finds these views.
        if (!conversation.hasAdminAuthority()) {
            if (managementLine != null) {
                managementLine.setVisibility(View.GONE);
            }
            if (managementLayout != null) {
                managementLayout.setVisibility(View.GONE);
            }
        }

        List<ContactPeople> createPeoples = new ArrayList<>();
        List<ContactPeople> adminsPeoples = new ArrayList<>();
        for (ContactPeople people : members) {
            if (people == null) {
                continue;
            }
            if (currentUserId == people.getPerson_id()) {
                createPeoples.add(people);
            }
            // The admin list is split again for each member. Any duplicates it produces are kept
            // out of the final list by the containsPerson check below.
            String admins = conversation.getAdmin_user_ids();
            if (!TextUtils.isEmpty(admins)) {
                String[] adminArray = admins.split(",");
                for (String adminId : adminArray) {
                    if (adminId.equals(String.valueOf(people.getPerson_id())) && !adminId.equals(String.valueOf(currentUserId))) {
                        adminsPeoples.add(people);
                    }
                }
            }
        }
        List<ContactPeople> peoples = new LinkedList<>();
        for (ContactPeople people : createPeoples) {
            if (people == null) {
                continue;
            }

            if (peoples.size() > 39) {
                break;
            }

            if (!containsPerson(peoples, people)) {
                peoples.add(people);
            }
        }
        for (ContactPeople people : adminsPeoples) {
            if (people == null) {
                continue;
            }

            if (peoples.size() > 39) {
                break;
            }

            if (!containsPerson(peoples, people)) {
                peoples.add(people);
            }
        }
        // Everyone else comes from the previous displayMembers, not from members, so only people
        // already shown keep a slot. Only the two member-action tiles are filtered out here.
        for (ContactPeople people : displayMembers) {
            if (people == null) {
                continue;
            }
            if (people.getPerson_id() == addMemberPlaceholderId || people.getPerson_id() == addAdminPlaceholderId) {
                continue;
            }

            if (peoples.size() > 39) {
                break;
            }

            if (!containsPerson(peoples, people)) {
                peoples.add(people);
            }
        }
        // Same 40-entry rule as addActionPlaceholders: a full list loses its last person to the
        // add tile, and the admin tile then replaces index 38.
        ContactPeople addMemberPeople = new ContactPeople(IContact.ContactType.PEOPLE);
        addMemberPeople.setPerson_id(addMemberPlaceholderId);
        if (peoples.size() == 40) {
            peoples.remove(39);
        }
        peoples.add(addMemberPeople);

        //  如果为管理员自动添加群管理移除按钮
        // 否则不显示
        if (peoples.size() > 2 && conversation.hasAdminAuthority()) {
            if (peoples.size() == 40) {
                peoples.remove(38);
            }
            ContactPeople adminsPeople = new ContactPeople(IContact.ContactType.PEOPLE);
            adminsPeople.setPerson_id(addAdminPlaceholderId);
            peoples.add(adminsPeople);
        }

        // Refilled in place rather than reassigned, because the adapter was constructed with this
        // list object.
        displayMembers.clear();

        displayMembers.addAll(peoples);

        notifyAdapterChanged();
    }
    /**
     * Finishes with RESULT_OK and the conversation under "conversation_object", refreshing the
     * chat list before finishing. Used when changed is set.
     */
    private void finishWithResult(Conversation resultConversation) {
        resultCode = Activity.RESULT_OK;
        resultIntent.putExtra("conversation_object", resultConversation);
        setResult(resultCode, resultIntent);
        ChatController.getInstance().refreshChatList(ConversationSettingActivity.this);
        finish();
    }
    /**
     * Confirms leaving the group. OK calls deleteConversation behind a progress dialog, and on
     * success the kit switches to its main screen; Cancel only dismisses the dialog.
     */
    private void showExitConfirm() {
        new MXDialog.Builder(this).setMessage(getResources().getString(R.string.mx_conversation_muti_exit))
                .setPositiveButton(getResources().getString(R.string.mx_ok), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        conversationService.deleteConversation(conversation, new ViewCallBack(ConversationSettingActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                                    @Override public void failure(MXError error) {
                                        super.failure(error);
                                    }

                                    @Override public void success(Object t) {
                                        MXKit.getInstance().switchToMainScreen(mContext);
                                    }
                                });
                    }
                }).setNegativeButton(getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
    /**
     * Opens the chat screen for the given conversation. KitCommonUtils.refreshConversation runs
     * before the extras are added. With FLAG_ACTIVITY_CLEAR_TOP, if a ConversationActivity is
     * already in the task, the activities above it, including this one, are finished.
     */
    private void openConversation(Conversation conversation) {
        Intent conversationIntent = new Intent(ConversationSettingActivity.this, ConversationActivity.class);
        KitCommonUtils.refreshConversation(ConversationSettingActivity.this, conversation, conversationIntent);
        conversationIntent.putExtra("conversation_object", conversation);
        conversationIntent.putExtra("conversation_back", true);
        // 清除会话界面之上的界面
        conversationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(conversationIntent);
    }
    /**
     * Sends the inverse of the switch's current state to the server as the text "true" or "false".
     * The switch is not clickable, so its checked state, the conversation's notify value and the
     * database row change only in the success callback. A failure shows the error message and
     * leaves all three as they were.
     */
    private void toggleNotify() {
        final boolean newNotify = !notifySwitch.isChecked();
        final String tempStrNewNotify = String.valueOf(newNotify);
        // 修改群组的设置,并更新本地缓存
        conversationService.updateRemindSetting(tempStrNewNotify, conversation.getConversation_id(), new ViewCallBack(this) {
            @Override public void failure(MXError error) {
                KitCommonUtils.showToast(ConversationSettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override public void success(Object t) {
                notifySwitch.setChecked(newNotify);
                changed = true;
                conversation.setNotify(tempStrNewNotify);
                ChatDatabase.getInstance(ConversationSettingActivity.this).updateNotify(conversation);
                AppSessionState.getInstance().enterFullScreen();
            }
        });
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void toggleTop() {
        changed = true;
        ChatDatabase.getInstance(this).toggleConversationTop(conversation);
        topSwitch.setChecked(!topSwitch.isChecked());
    }
    /**
     * Recounts members and writes the title and the all-members label. A member counts as virtual
     * when the cached chat-scene config has robot ids containing its id, or, if there is no such
     * config, when its role code is 5. The shown count is members.size() minus the virtual ones,
     * so null slots count as real: 10 members with 2 robot ids show "(8)". Does nothing while
     * members is null.
     */
    final void updateMemberCount() {
        if (members != null) {
            int realUserCount = 0;
            int virtualUserCount = 0;
            for (int i = 0; i < members.size(); i++) {
                ContactPeople member = members.get(i);
                // The config lookup is repeated for every member with the same arguments.
                ChatScenesConfig chatScenesConfig =
                        ChatTplConfigHelper.getInstance().getChatConfigCache(conversation.getCurrent_user_id(), conversation.getConversation_id());
                if (chatScenesConfig != null && chatScenesConfig.getRobot_user_ids() != null) {
                    if (member != null && chatScenesConfig.getRobot_user_ids().contains(String.valueOf(member.getPerson_id()))) {
                        virtualUserCount++;
                    }
                } else {
                    if (member != null) {
                        if (member.getRole_code() == 5) {
                            virtualUserCount++;
                        }
                    }
                }
            }
            realUserCount = members.size() - virtualUserCount;

            StringBuffer navTitlebuffer = new StringBuffer();
            if (conversation.isMultiUser()) {
                navTitlebuffer.append(getString(R.string.mx_message_setting_title));
            } else {
                navTitlebuffer.append(getString(R.string.mx_message_setting_title_private));
            }
            navTitlebuffer.append("(").append(realUserCount).append(")");
            titleView.setText(navTitlebuffer.toString());

            // 更新标题
            allUserLabel.setText(String.format(this.getString(R.string.mx_message_setting_alluser_label), realUserCount));
        }
    }
    /**
     * Appends the add-VIP tile, then the remove tile when at least one VIP comes before it. No
     * VIPs gives [add]; two VIPs give [v1, v2, add, remove]. A second call without clearing
     * appends another pair.
     */
    final void addVipPlaceholders() {
        if (vipPeoples == null) {
            return;
        }
        ContactPeople addMemberPeople = new ContactPeople(IContact.ContactType.PEOPLE);
        addMemberPeople.setPerson_id(addVipPlaceholderId);
        vipPeoples.add(addMemberPeople);

        if (vipPeoples.size() > 1) {
            ContactPeople removeMemberPeople = new ContactPeople(IContact.ContactType.PEOPLE);
            removeMemberPeople.setPerson_id(removeVipPlaceholderId);
            vipPeoples.add(removeMemberPeople);
        }
    }

    /**
     * Loads the state the rest of the screen depends on: current user id, conversation, members,
     * memberIds, the display list, the read-only flag and the VIP lists. It must run before
     * initView, which reads conversation and readOnly, and before the adapter is built from
     * displayMembers.
     */
    private void handleIntentData() {
        if (CacheManager.getInstance().getCurrentUser() != null && CacheManager.getInstance().getCurrentUser().getCurrentIdentity() != null) {
            currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        }
        // 会话详情
        conversation = (Conversation) getIntent().getSerializableExtra(EXTRA_ORG_CONVERSATION);
        // The intent must carry the conversation; a missing extra makes this dereference throw.
        String persons = conversation.getInterlocutor_user_ids();
        // 填充成员
        if (persons != null && !"".equals(persons)) {
            // Unlike buildPeopleList, this loop leaves out people who are missing from the person
            // cache.
            members = new ArrayList<ContactPeople>();

            String[] ids = persons.split(",");
            for (int i = 0; i < ids.length; i++) {
                CachePerson cache = PersonCacheManager.getInstance().getCachePerson(this, ids[i]);
                if (cache != null) {
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    people.setPerson_id(cache.getPersonID());
                    people.setPerson_name(cache.getName());
                    people.setLogin_name(cache.getLogin_name());
                    people.setAvatar_url(cache.getAvatarUrlForDB());
                    people.setPinyin(cache.getPinyin());
                    people.setShort_pinyin(cache.getShort_pinyin());
                    people.setRole_code(cache.getRole_code());
                    members.add(people);
                }
            }
        }
        // With no members, the rest of setup is skipped, including reading EXTRA_READONLY, so
        // readOnly stays false and no grid tiles are added.
        if (members == null) {
            return;
        }

        for (int i = 0; i < members.size(); i++) {
            ContactPeople members = this.members.get(i);
            if (members != null) {
                memberIds.add(String.valueOf(members.getPerson_id()));
            }
        }
        limitDisplayMembers();
        /**
         * 只读模式
         */
        readOnly = getIntent().getBooleanExtra(EXTRA_READONLY, false);

        // VIPs are reconciled only in editable mode; read-only mode goes straight to
        // rebuildMemberList.
        if (!readOnly) {
            /**
             * 移除所有在群成员中未发现的vip
             */
            List<ContactPeople> removePeopleList = new ArrayList<ContactPeople>();
            // A missing VIP extra returns here, before the action tiles and rebuildMemberList.
            orgVipPeoples = (List<ContactPeople>) getIntent().getSerializableExtra(EXTRA_VIP_PEOPLES);
            if (orgVipPeoples == null) {
                return;
            }
            boolean needUpdate = false;
            // Keeps VIPs who are still members and records their ids. Those missing from memberIds
            // are collected and removed after the loop, so the list is not changed while it is
            // being indexed.
            for (int i = 0; i < orgVipPeoples.size(); i++) {
                ContactPeople people = orgVipPeoples.get(i);
                if (people != null) {
                    if (memberIds.contains(String.valueOf(people.getPerson_id()))) {
                        vipIds.add(String.valueOf(people.getPerson_id()));
                    } else {
                        /**
                         * 移除
                         */
                        removePeopleList.add(people);
                        needUpdate = true;
                    }
                }
            }

            orgVipPeoples.removeAll(removePeopleList);

            vipPeoples.addAll(orgVipPeoples);

            // Order matters: the member tiles are added before rebuildMemberList reorders the
            // grid, and the VIP tiles are added after orgVipPeoples is copied, so they stay out of
            // orgVipPeoples.
            addActionPlaceholders();
            addVipPlaceholders();

            // 更新对话的vip
            if (needUpdate) {
                changed = true;
                // When VIPs were dropped, the kept ids are joined (removeVipId with -1 removes
                // nothing) and the conversation is saved locally.
                String[] newIds = vipIds.toArray(new String[vipIds.size()]);
                conversation.setVip_ids(removeVipId(newIds, -1));
                ChatDatabase.getInstance(this).saveConversation(conversation, false);
            }
        }

        rebuildMemberList();
    }

    /**
     * Inflates the layout, then sets visibility and click handling for every row from
     * conversation, readOnly and the feature switches. It must run after handleIntentData, and
     * after conversationService is created because group chats call fetchAnnounce here.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) private void initView() {
        setContentView(R.layout.mx_conversation_message_setting);
        waterView = findViewById(R.id.mx_conversation_setting_water);
        settingLayout = findViewById(R.id.mx_conversation_setting_layout);
        announceView = (MXVariableTextView) findViewById(R.id.ll_mx_group_settings_announce_detail);
        announceEmptyView = (MXVariableTextView) findViewById(R.id.ll_mx_group_settings_announce_none);
        memberGrid = (ConversationSettingGridView) findViewById(R.id.mx_gridview);
        ImageButton leftButton = (ImageButton) findViewById(R.id.title_left_button);
        fileImageLine = findViewById(R.id.mx_line_file_image_bellow);
        newMessageLine = findViewById(R.id.mx_line__new_message_notice_bellow);
        leftButton.setVisibility(View.VISIBLE);
        // The back arrow matches onKeyDown: both paths return RESULT_OK with the conversation, and
        // only a changed screen also refreshes the chat list.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (changed) {
                    finishWithResult(conversation);
                } else {
                    resultCode = Activity.RESULT_OK;
                    resultIntent.putExtra("conversation_object", conversation);
                    setResult(resultCode, resultIntent);
                    finish();
                }
            }
        });
        titleView = (TextView) findViewById(R.id.title_name);
        allUserLayout = (LinearLayout) findViewById(R.id.conversatin_alluser_layout);
        allUserLabel = (TextView) findViewById(R.id.conversatin_alluser_label);

        // 专注icon显示
        LinearLayout focusLayout = findViewById(R.id.ll_person_focus);
        // The focus row holds VIP settings and the calendar entry, and it shows when either of
        // them is enabled.
        if (isVipSettingVisible() || canShowFocus()) {
            focusLayout.setVisibility(View.VISIBLE);
            if (isVipSettingVisible()) {
                vipSettingLayout = (LinearLayout) findViewById(R.id.conversating_vip_setting_layout);
                vipSettingLayout.setVisibility(View.VISIBLE);
                vipSettingLayout.setSelected(true);
                vipSettingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Passes the VIP lists, their ids, the member ids and the changed flag.
                        // onActivityResult for REQUEST_VIP_SETTING replaces all of these with what
                        // comes back. The ArrayList casts hold because both id lists are ArrayList
                        // instances here.
                        Intent vipIntent = new Intent(ConversationSettingActivity.this, ConversationVipSettingActivity.class);
                        vipIntent.putExtra(EXTRA_ORG_CONVERSATION, conversation);
                        vipIntent.putExtra(EXTRA_VIP_DATA, (Serializable) vipPeoples);
                        vipIntent.putExtra(EXTRA_ORG_VIP_DATA, (Serializable) orgVipPeoples);
                        vipIntent.putStringArrayListExtra(EXTRA_ORG_VIP_ID, (ArrayList<String>) vipIds);
                        vipIntent.putStringArrayListExtra(EXTRA_ORG_PEOPLE_ID, (ArrayList<String>) memberIds);
                        vipIntent.putExtra(EXTRA_REFRESH, changed);
                        startActivityForResult(vipIntent, REQUEST_VIP_SETTING);
                    }
                });
            }
            if (canShowFocus()) {
                initCalendarEntry();
            }
        } else {
            focusLayout.setVisibility(View.GONE);
        }

        // 聊天机器人
        robotLayout = (LinearLayout) findViewById(R.id.mx_chat_robot_layout);
        robotCountView = (TextView) findViewById(R.id.mx_chat_robot_num_view);
        robotContainer = (LinearLayout) findViewById(R.id.mx_robot_layout);
        quickOpenLayout = (LinearLayout) findViewById(R.id.mx_single_chat_quick_open_layout);
        quickPluginTip = (TextView) findViewById(R.id.mx_label_chat_quick_plugin_tip);
        quickPluginSwitch = (Switch) findViewById(R.id.conversation_quick_plugin_check);

        LinearLayout fileAndImageLayout = (LinearLayout) findViewById(R.id.conversatin_file_image_layout);
        fileAndImageLayout.setVisibility(View.VISIBLE);
        fileAndImageLayout.setSelected(true);
        fileAndImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent fileImageIntent = new Intent(ConversationSettingActivity.this, ConversationFileAndImageActivity.class);
                // The file screen gets the conversation id as a string, while the search screen
                // below gets it unconverted under the same key.
                fileImageIntent.putExtra("Conversation_id", String.valueOf(conversation.getConversation_id()));
                startActivity(fileImageIntent);
            }
        });

        this.searchRecordLayout = (LinearLayout) findViewById(R.id.conversation_search_chat_record_layout);
        searchRecordLayout.setVisibility(View.VISIBLE);
        searchRecordLayout.setSelected(true);
        searchRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(ConversationSettingActivity.this, ConversationSearchChatRecordActivity.class);
                intent.putExtra("Conversation_id", conversation.getConversation_id());
                startActivity(intent);
            }
        });

        // Group-only rows share one visibility value. The management divider is then hidden again
        // for non-admins.
        int multiUserVisibility = conversation.isMultiUser() ? View.VISIBLE : View.GONE;
        managementLine = (FrameLayout) findViewById(R.id.mx_line_group_mangagement_bellow);
        managementLine.setVisibility(multiUserVisibility);
        if (!conversation.hasAdminAuthority()) {
            managementLine.setVisibility(View.GONE);
        }

        searchRecordLine = (FrameLayout) findViewById(R.id.mx_line_search_chat_record_bellow_line);
        findViewById(R.id.mx_view_conversation_setting_one).setVisibility(multiUserVisibility);
        findViewById(R.id.mx_view_conversation_setting_two).setVisibility(multiUserVisibility);

        final View multiContainer = findViewById(R.id.multiContainer);
        // 多人

        if (conversation.isMultiUser()) {
            // Member count and title are computed only for group chats; single chats get the
            // private title in the else branch.
            updateMemberCount();

            multiContainer.setVisibility(View.VISIBLE);

            // 群所有成员
            allUserLayout.setSelected(true);
            allUserLayout.setVisibility(View.VISIBLE);
            allUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent allUserIntent = new Intent(ConversationSettingActivity.this, ConversationSettingAllUserActivity.class);
                    allUserIntent.putExtra("conversation_key", conversation);
                    allUserIntent.putExtra("conversation_is_admin", conversation.hasAdminAuthority());
                    startActivityForResult(allUserIntent, REQUEST_ALL_USERS);
                }
            });
            quickOpenLayout.setVisibility(View.GONE);
            quickPluginTip.setVisibility(View.GONE);
            // Loads the announcement asynchronously. When present, the notice id is parsed as an
            // integer; the update time and text are copied onto the conversation, and the view
            // keeps last_message_id as its tag. An empty body hides the text and shows the
            // unsettled label.
            conversationService.fetchAnnounce(conversation.getConversation_id(), new ViewCallBack(ConversationSettingActivity.this, false, null, null) {

                @Override public void failure(MXError error) {
                    super.failure(error);
                }

                @Override public void success(Object t) {
                    super.success(t);
                    JSONObject json = (JSONObject) t;
                    String strNoticeId = json.getString(EXTRA_NOTICE_ID);
                    if (null != strNoticeId) {
                        conversation.setmConversationAnnounceId(Integer.parseInt(strNoticeId));
                    }
                    String strUpdatedAt = json.getString(EXTRA_UPDATED_AT);
                    conversation.setmStrConversationUpdatedAt(strUpdatedAt);
                    String strAnnounce = json.getString(EXTRA_BODY);
                    String strLastMessageID = json.getString("last_message_id");
                    conversation.setmStrConversationAnnounce(strAnnounce);
                    if (strAnnounce != null && !"".equals(strAnnounce)) {
                        announceView.setVisibility(View.VISIBLE);
                        announceView.setText(AccountHolder.renderText(context, strAnnounce, announceView.getTextSize()));
                        announceView.setTag(strLastMessageID);
                    } else {
                        announceView.setVisibility(View.GONE);
                        announceEmptyView.setText(R.string.mx_conversation_announce_unsettled);
                    }
                }
            });
        } else {
            titleView.setText(R.string.mx_message_setting_title_private);
            multiContainer.setVisibility(View.GONE);
            // 单人双人 不显示群所有成员
            allUserLayout.setVisibility(View.GONE);
            fileImageLine.setVisibility(View.GONE);
            newMessageLine.setVisibility(View.GONE);

            // Single chats offer the quick-plugin switch only outside OCU conversations and with
            // scene groups enabled. Each change is saved per user as soon as the switch flips.
            if (!conversation.isOCUConversation() && FeatureChecker.getInstance(this).isSceneGroupEnabled()) {
                quickOpenLayout.setVisibility(View.VISIBLE);
                quickPluginTip.setVisibility(View.VISIBLE);

                boolean isOPen = MXPreferenceEngine.getInstance(this).getSingleChatQuickAppOpen(currentUserId);
                quickPluginSwitch.setChecked(isOPen);
                quickPluginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MXPreferenceEngine.getInstance(ConversationSettingActivity.this).saveSingleChatQuickAppOpen(currentUserId, isChecked);
                    }
                });
            }
        }

        // 群二维码
        qrCodeLayout = (LinearLayout) findViewById(R.id.conversatin_qrcode_layout);
        // The QR row and its divider show only for non-fixed groups.
        if (conversation.isMultiUser() && !isFixedGroup()) {
            qrCodeLayout.setVisibility(View.VISIBLE);
            fileImageLine.setVisibility(View.VISIBLE);
        } else {
            qrCodeLayout.setVisibility(View.GONE);
            fileImageLine.setVisibility(View.GONE);
        }

        // Renaming, the QR click, the announcement, group management and exit are wired only for
        // editable group chats.
        if (conversation.isMultiUser() && !readOnly) {
            // 群名称
            nameChangeLayout = (LinearLayout) findViewById(R.id.conversatin_name_change_layout);
            nameChangeLayout.setSelected(true);
            nameChangeLayout.setVisibility(View.VISIBLE);
            nameView = (TextView) findViewById(R.id.conversatin_name);
            if (conversation.getConversation_name() != null) {
                nameView.setText(AccountHolder.renderText(this, conversation.getConversation_name(), nameView.getTextSize()));
            } else {
                nameView.setText(getString(R.string.mx_work_circle_setting_unname));
            }
            nameChangeLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    // Fixed groups ignore the tap. When renaming is admin-only, non-admins get a
                    // toast in place of the rename screen.
                    if (isFixedGroup()) {
                        return;
                    }
                    /**
                     * 当前对话群名修改只有管理员 判断是否有管理员权限
                     */
                    if (conversation.isOnlyAdminChangeName()) {
                        if (conversation.hasAdminAuthority()) {
                            Intent nameIntent = new Intent(ConversationSettingActivity.this, ConversationSettingChangeNameActivity.class);

                            if (conversation.getConversation_name() != null) {
                                nameIntent.putExtra("Conversation_name", conversation.getConversation_name());
                            }
                            nameIntent.putExtra("Conversation_id", conversation.getConversation_id());
                            startActivityForResult(nameIntent, REQUEST_CHANGE_NAME);
                        } else {
                            KitCommonUtils.showToastResId(ConversationSettingActivity.this, R.string.mx_label_group_management_conversation_modify_by_admin, Toast.LENGTH_LONG);
                        }
                    } else {
                        Intent nameIntent = new Intent(ConversationSettingActivity.this, ConversationSettingChangeNameActivity.class);
                        if (conversation.getConversation_name() != null) {
                            nameIntent.putExtra("Conversation_name", conversation.getConversation_name());
                        }
                        nameIntent.putExtra("Conversation_id", conversation.getConversation_id());
                        startActivityForResult(nameIntent, REQUEST_CHANGE_NAME);
                    }
                }
            });
            qrCodeLayout.setSelected(true);
            qrCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent qrCodeIntent = new Intent(ConversationSettingActivity.this, ConversationSettingQRCodeActivity.class);
                    qrCodeIntent.putExtra("conversation", conversation);
                    if (conversation.getConversation_name() != null) {
                        qrCodeIntent.putExtra("Conversation_name", conversation.getConversation_name());
                    } else {
                        qrCodeIntent.putExtra("Conversation_name", conversation.getInterlocutor_user_name());
                    }
                    qrCodeIntent.putExtra("Conversation_avatar", conversation.getAvatar_url());
                    qrCodeIntent.putExtra("Conversation_id", conversation.getConversation_id());
                    startActivity(qrCodeIntent);
                }
            });

            // 群通告
            announceLayout = (RelativeLayout) findViewById(R.id.rl_mx_conversation_messagae_setting_announce);
            announceLayout.setSelected(true);
            announceLayout.setVisibility(View.VISIBLE);
            announceLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    /**
                     * 管理员修改群通告 普通用户只能读
                     */
                    if (TextUtils.isEmpty(announceView.getText()) && !conversation.hasAdminAuthority()) {
                        KitCommonUtils.showToastResId(ConversationSettingActivity.this, R.string.mx_conversation_announce_modify_permission, Toast.LENGTH_LONG);
                        return;
                    }
                    String announce = announceView.getText().toString();
                    String msgID = (String) announceView.getTag();
                    String strUpdatedAt = conversation.getmStrConversationUpdatedAt();
                    // The announce screen receives the conversation and creator ids and reports
                    // back through REQUEST_ANNOUNCE.
                    ConversationAnnounceActivity.startRequestForResult(ConversationSettingActivity.this, conversation.getConversation_id(), conversation.getCreator_id(), REQUEST_ANNOUNCE);
                }
            });

            // 群管理
            managementLayout = (LinearLayout) findViewById(R.id.ll_mx_conversation_messagae_setting_group_mangagement);
            managementLayout.setSelected(true);
            if (conversation.hasAdminAuthority()) {
                managementLayout.setVisibility(View.VISIBLE);
            }
            managementLayout.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    Intent mannageIntent = new Intent(ConversationSettingActivity.this, ConversationManagementActivity.class);
                    mannageIntent.putExtra("conversation", conversation);
                    // The management screen receives the member count as the size of memberIds.
                    mannageIntent.putExtra("mxkit_conversation_members_count", memberIds.size());
                    startActivityForResult(mannageIntent, REQUEST_MANAGEMENT);
                }
            });

            // 退出
            exitLayout = (LinearLayout) findViewById(R.id.exit_btn_layout);
            // Exit is hidden when the conversation forbids it, for fixed groups, and when
            // isDeptGuest is true; otherwise it is shown.
            if (conversation.isForbid_exit()) {
                // 隐藏退出按钮
                exitLayout.setVisibility(View.GONE);
            } else if (isFixedGroup()) {
                // 隐藏退出按钮
                exitLayout.setVisibility(View.GONE);
            } else if (isDeptGuest()) {
                // 部门群的正式成员隐藏退群功能
                exitLayout.setVisibility(View.GONE);
            } else {
                // 显示退出按钮
                exitLayout.setVisibility(View.VISIBLE);
            }
            exitButton = (TextView) findViewById(R.id.exit_btn);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showExitConfirm();
                }
            });
        }
        // 群的只读模式
        if (readOnly) {
            // Read-only mode replaces the switches with an enter-chat button that opens the
            // conversation.
            enterGroupButton = (Button) findViewById(R.id.enter_group_conversation);
            LinearLayout enterChatLayout = (LinearLayout) findViewById(R.id.ll_enter_chat);
            enterChatLayout.setVisibility(View.VISIBLE);
            enterGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // 打开聊天
                    openConversation(conversation);
                }
            });
        } else {
            // 顶置会话
            topLayout = (LinearLayout) findViewById(R.id.conversatin_top_layout);
            notifyLayout = (LinearLayout) findViewById(R.id.conversatin_notify_layout);
            topLayout.setVisibility(View.VISIBLE);
            topSwitch = (Switch) findViewById(R.id.conversatin_top_check);
            if (conversation.isTop()) {
                topSwitch.setChecked(true);
            } else {
                topSwitch.setChecked(false);
            }
            // The listener runs after the switch has already flipped. A draft single chat first
            // fetches its real conversation; any other chat asks the server for the inverse of
            // conversation.isTop() and toggles the local top state on success.
            topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    /**
                     * 草稿单聊先获取会话
                     */
                    if (!conversation.isMultiUser() && conversation.isDraft()) {
                        ConversationService conversationService = new ConversationService();
                        conversationService.getSingleConversation(conversation.getInterlocutor_user_ids(), new ViewCallBack(ConversationSettingActivity.this) {

                            @Override public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override public void success(Object t) {
                                super.success(t);
                                if (t == null) {
                                    return;
                                }
                                Conversation conversation = (Conversation) t;
                                ChatDatabase database = ChatDatabase.getInstance(ConversationSettingActivity.this);
                                // The fetched conversation is saved with an empty text last
                                // message and becomes this screen's conversation. Its top state is
                                // then toggled locally only; no sticky request is sent on this
                                // path.
                                conversation.setLast_msg_att_catalog("text_message");
                                conversation.setLast_msg_text("");
                                database.saveConversation(conversation, true);
                                ConversationSettingActivity.this.conversation = conversation;
                                changed = true;
                                ChatDatabase.getInstance(ConversationSettingActivity.this).toggleConversationTop(ConversationSettingActivity.this.conversation);
                                ChatController.getInstance().refreshChatList(context);
                            }
                        });
                    } else {
                        ConversationService.updateStickyConversation(conversation.getConversation_id(), !conversation.isTop(), new ViewCallBack(ConversationSettingActivity.this) {

                            @Override public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override public void success(Object t) {
                                super.success(t);
                                changed = true;
                                ChatDatabase.getInstance(mContext).toggleConversationTop(conversation);
                            }
                        });
                    }
                }
            });

            // 消息免打扰
            notifyLayout.setVisibility(View.VISIBLE);
            notifySwitch = (Switch) findViewById(R.id.conversatin_notify_check);
            // The switch is made non-clickable. The touch listener below starts changes, and
            // toggleNotify sets the checked state once the server agrees.
            notifySwitch.setChecked(conversation.isNotify());
            notifySwitch.setClickable(false);
            notifySwitch.setOnTouchListener(new View.OnTouchListener() {
                // onTouch runs for each motion event of a gesture. The one-second window on
                // lastClickTime lets the first event of a tap act and ignores the rest: a down at
                // 0 ms toggles, and the up at 120 ms is dropped. Returning false leaves the event
                // to the view.
                @Override public boolean onTouch(View v, MotionEvent event) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime < 1000) {
                        return false;
                    } else {
                        lastClickTime = currentTime;
                    }
                    boolean isChecked = notifySwitch.isChecked();
                    /**
                     * 草稿单聊先获取会话
                     */
                    if (!conversation.isMultiUser() && conversation.isDraft()) {
                        ConversationService conversationService = new ConversationService();
                        conversationService.getSingleConversation(conversation.getInterlocutor_user_ids(), new ViewCallBack(ConversationSettingActivity.this) {

                            @Override public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override public void success(Object t) {
                                super.success(t);
                                if (t == null) {
                                    return;
                                }
                                Conversation conversation = (Conversation) t;
                                ChatDatabase database = ChatDatabase.getInstance(ConversationSettingActivity.this);
                                conversation.setLast_msg_att_catalog("text_message");
                                conversation.setLast_msg_text("");
                                database.saveConversation(conversation, true);
                                ConversationSettingActivity.this.conversation = conversation;

                                if (!KitCommonUtils.isNetworkAvailable(ConversationSettingActivity.this)) {
                                    KitCommonUtils.showToastResId(ConversationSettingActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                                    return;
                                }
                                toggleNotify();
                                ChatController.getInstance().refreshChatList(context);
                            }
                        });
                    } else {
                        // An offline tap shows a toast and skips the toggle.
                        if (!KitCommonUtils.isNetworkAvailable(ConversationSettingActivity.this)) {
                            KitCommonUtils.showToastResId(ConversationSettingActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                            return false;
                        }
                        toggleNotify();
                    }
                    return false;
                }
            });

            // For group chats, the topic row and the search-record divider follow
            // isChatTopicVisible.
            if (conversation.isMultiUser()) {
                topicLayout = (LinearLayout) findViewById(R.id.conversation_chat_topic_layout);
                if (isChatTopicVisible()) {
                    topicLayout.setVisibility(View.VISIBLE);
                    searchRecordLine.setVisibility(View.VISIBLE);
                } else {
                    topicLayout.setVisibility(View.GONE);
                    searchRecordLine.setVisibility(View.GONE);
                }

                topicLayout.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Intent intent = new Intent(ConversationSettingActivity.this, MXConversationTopicsActivity.class);
                        intent.putExtra("conversation_id", conversation.getConversation_id());
                        startActivity(intent);
                    }
                });
            }

            // 群聊添加联系人
            if (conversation.isMultiUser() && MXKit.getInstance().getKitConfiguration().isContactMultiChat()) {
                // Group contact-adding switch: it is checked when the conversation state is above
                // 1.
                addContactLayout = (LinearLayout) findViewById(R.id.conversatin_add_contact_layout);
                addContactLayout.setVisibility(View.VISIBLE);
                addContactSwitch = (Switch) findViewById(R.id.conversatin_add_contact_check);
                addContactSwitch.setClickable(false);
                addContactSwitch.setChecked(conversation.getState() > 1);
                addContactSwitch.setOnTouchListener(new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event) {
                        // The offline check comes before the debounce, so an offline tap does not
                        // use up the one-second window.
                        if (!KitCommonUtils.isNetworkAvailable(ConversationSettingActivity.this)) {
                            KitCommonUtils.showToastResId(ConversationSettingActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                            return false;
                        }
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastClickTime < 1000) {
                            return false;
                        } else {
                            lastClickTime = currentTime;
                        }
                        changed = true;
                        boolean isChecked = addContactSwitch.isChecked();
                        // The local state (3 when turned on, 1 when turned off) and the database
                        // are updated at once, without waiting for setMultiConversation's
                        // callback.
                        if (!isChecked) {
                            addContactSwitch.setChecked(!isChecked);
                            conversation.setState(3);
                            conversationService.setMultiConversation(true, conversation.getConversation_id(), new ViewCallBack(ConversationSettingActivity.this));
                        } else {
                            addContactSwitch.setChecked(false);
                            conversation.setState(1);
                            conversationService.setMultiConversation(false, conversation.getConversation_id(), new ViewCallBack(ConversationSettingActivity.this));
                        }
                        ChatDatabase.getInstance(ConversationSettingActivity.this).updateConversationState(conversation);
                        return false;
                    }
                });
            }
        }

    }
    /**
     * Shows the robot row for group chats when scene groups are enabled. It is called from
     * onResume, so the row is rebuilt each time the screen comes back.
     */
    private void requestChatRobot() {
        if (!FeatureChecker.getInstance(this).isSceneGroupEnabled()) {
            return;
        }
        if (!conversation.isMultiUser()) {
            return;
        }
        conversationService.getRobotList(conversation.getConversation_id(), 0, new ViewCallBack(ConversationSettingActivity.this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object t) {
                super.success(t);
                List<MXChatRobot> addData = (List<MXChatRobot>) t;
                // An empty or missing list hides the whole row.
                if (addData == null || addData.isEmpty()) {
                    robotLayout.setVisibility(View.GONE);
                    return;
                }
                robotLayout.setVisibility(View.VISIBLE);

                List<MXChatRobot> robots = new ArrayList<>();
                for (MXChatRobot add : addData) {
                    if (add == null) {
                        continue;
                    }
                    // Only robots with add type 0 count toward the number and the avatars. When
                    // none qualify, the row still opens the full robot list.
                    boolean add_type = add.getAdd_type() == 0;
                    if (add_type) {
                        robots.add(add);
                    }
                }
                robotLayout.setOnClickListener(view -> {
                    MXChatRobotListActivity.start(ConversationSettingActivity.this, conversation.getConversation_id());
                });

                if (robots.isEmpty()) {
                    robotContainer.setVisibility(View.GONE);
                    robotCountView.setText(R.string.mx_group_chat_robot_active_empty_tip);
                    return;
                } else {
                    robotContainer.setVisibility(View.VISIBLE);
                }

                robotCountView.setText(getString(R.string.mx_chat_setting_robot_num, robots.size()));
                // Old avatars are removed first because this runs on every resume.
                robotContainer.removeAllViews();
                //显示6个头像
                int showAvatarNum = 6;
                // There are always six equal-weight slots. Robots fill them in order and the rest
                // stay transparent, so 2 robots give 2 avatars and 4 blank slots, and robots past
                // the sixth get no avatar.
                for (int i = 0; i < showAvatarNum; i++) {
                    RoundedImageView userImage = new RoundedImageView(ConversationSettingActivity.this, null, 0, WindowUtils.dip2px(ConversationSettingActivity.this, 8));
                    LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    avatarParams.weight = 1;
                    avatarParams.leftMargin = WindowUtils.dip2px(ConversationSettingActivity.this, 6);
                    avatarParams.rightMargin = WindowUtils.dip2px(ConversationSettingActivity.this, 6);
                    robotContainer.addView(userImage, avatarParams);

                    if (i < robots.size() && robots.get(i) != null) {
                        MXChatRobot item = robots.get(i);
                        String avatar = item.getAvatar_url();
                        avatar = ImageUtil.resolveUrl(avatar);
                        ImageLoader.getInstance().displayImage(avatar, userImage);
                    } else {
                        userImage.setBackgroundColor(getResources().getColor(R.color.mx_transparent));
                    }
                }
            }
        });
    }
    /**
     * Linear match on person id; every entry of dataSources must be non-null.
     */
    private boolean containsPerson(List<ContactPeople> dataSources, ContactPeople people) {
        for (int i = 0; i < dataSources.size(); i++) {
            if (dataSources.get(i).getPerson_id() == people.getPerson_id()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Dispatches results from the sub-screens. A null data intent is ignored for every request
     * code whatever the result code, and only REQUEST_ALL_USERS checks for RESULT_OK.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
        case REQUEST_CHOOSE_MEMBERS:

            // Picker result: the chosen people become ids to add, skipping those already in
            // memberIds, and every chosen department is passed on.
            final ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
            final String historyMessageIds = data.getStringExtra("select_history_message");
            final String chatName = data.getStringExtra("conversation_name");
            final String conversationTemplateId = data.getStringExtra("conv_scene_template_id");
            List<WBPersonPO> perpos = result.getPersonResult();
            List<ContactDepartment> deps = result.getDepartmentResult();
            List<String> ids = new ArrayList<String>();

            for (int i = 0; i < perpos.size(); i++) {
                String id = String.valueOf(perpos.get(i).getId());
                if (!memberIds.contains(id)) {
                    ids.add(id);
                }
            }

            List<String> departmentIds = new ArrayList<>();
            for (int i = 0; i < deps.size(); i++) {
                String departmentId = String.valueOf(deps.get(i).getDept_id());
                departmentIds.add(departmentId);
            }

            // If nothing new was chosen, no request is sent.
            if (ids.isEmpty() && departmentIds.isEmpty()) {
                return;
            }
            // A draft conversation is not extended. Instead, a new group is created from the
            // current user, the new picks and the existing members; for example, current user 5,
            // memberIds [9] and new ids [12] give "5,12,9". The result is opened only when its id
            // differs from this conversation's.
            if (conversation.isDraft()) {

                ids.addAll(memberIds);
                StringBuffer allIds = new StringBuffer(String.valueOf(currentUserId));
                for (String id : ids) {
                    allIds.append(",").append(id);
                }

                conversationService.createMultiConversation(null, allIds.toString(), ListLogFormatter.joinWithComma(departmentIds), chatName, conversationTemplateId, new ViewCallBack(this, true, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_dialog_group_chat_creating)) {
                    @Override public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override public void success(Object t) {
                        if (t == null) {
                            KitCommonUtils.showToast(ConversationSettingActivity.this, getString(R.string.mx_dialog_group_chat_creat_fail_warnning), Toast.LENGTH_SHORT);
                            return;
                        }
                        Conversation resultConversation = (Conversation) t;
                        if (resultConversation.getConversation_id() != conversation.getConversation_id()) {
                            // 插入数据库
                            ChatDatabase database = ChatDatabase.getInstance(mContext);
                            database.saveConversation(resultConversation, true);
                            openConversation(resultConversation);
                        }
                    }
                });
            } else {
                // An existing conversation invites the new people and departments, with the
                // optional history message ids split on commas.
                conversationService.inviteToConversation(conversation.getConversation_id(), ids, departmentIds, TextUtils.isEmpty(historyMessageIds) ? null : historyMessageIds.split(","), chatName, conversationTemplateId, new ViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title),
                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                    @Override public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override public void success(Object t) {
                        if (t == null) {
                            return;
                        }
                        // Invite-mode conversations pick the toast text by admin authority; all
                        // others always use the added text.
                        if (conversation.isInvite()) {
                            if (conversation.hasAdminAuthority()) {
                                KitCommonUtils.showToast(ConversationSettingActivity.this, getString(R.string.mx_toast_have_been_added), Toast.LENGTH_LONG);
                            } else {
                                KitCommonUtils.showToast(ConversationSettingActivity.this, getString(R.string.mx_toast_have_been_added_not_creator), Toast.LENGTH_LONG);
                            }
                        } else {
                            KitCommonUtils.showToast(ConversationSettingActivity.this, getString(R.string.mx_toast_have_been_added), Toast.LENGTH_LONG);
                        }
                        Conversation resultConversation = (Conversation) t;
                        // A different id means another conversation came back, and it is saved and
                        // opened. The same id keeps this screen, carrying the local notify, top
                        // and state values over before adopting the returned object.
                        if (resultConversation.getConversation_id() != conversation.getConversation_id()) {
                            // 插入数据库
                            ChatDatabase database = ChatDatabase.getInstance(mContext);
                            database.saveConversation(resultConversation, true);
                            openConversation(resultConversation);
                        } else {
                            changed = true;
                            resultConversation.setNotify(conversation.getNotify());
                            resultConversation.setTop_at(conversation.getTop_at());
                            resultConversation.setState(conversation.getState());
                            conversation = resultConversation;

                            // Members are rebuilt from the returned id string, the grid goes
                            // through the usual limit, tiles and rebuild sequence, and the creator
                            // is moved to the front.
                            List<ContactPeople> peoples = buildPeopleList(conversation.getInterlocutor_user_ids());

                            members.clear();
                            members.addAll(peoples);

                            limitDisplayMembers();
                            addActionPlaceholders();
                            rebuildMemberList();
                            memberAdapter.moveContactToFront(conversation.getCreator_id());
                            memberAdapter.notifyDataSetChanged();
                            // 更新成员数
                            if (conversation.isMultiUser()) {
                                updateMemberCount();
                            }
                            memberIds.addAll(ids);

                            // 选人走审核流程
                            if (conversation.isInvite() && conversation.getCreator_id() != currentUserId) {
                                String newName = null;
                                if (departmentIds.size() > 0 && ids.size() == 0) {
                                    ContactDepartment department = deps.get(0);
                                    newName = department.getShort_name();
                                }
                                sendWaitAuditMessage(conversation, perpos, newName);
                            }
                        }
                        // The group avatar is removed from the image disk cache by its full server
                        // URL.
                        KitCommonUtils.clearImageDiskCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                    }
                });
            }
            break;
        case REQUEST_CHANGE_NAME:
            String chatNewName = data.getStringExtra("Conversation_name");
            // An empty new name is ignored.
            if (chatNewName == null || "".equals(chatNewName)) {
                break;
            }
            nameView.setText(AccountHolder.renderText(this, chatNewName, nameView.getTextSize()));
            changed = true;
            conversation.setConversation_name(chatNewName);
            break;
        case REQUEST_ALL_USERS:
            // Only RESULT_OK applies. The returned conversation, if any, replaces the current one,
            // and members and memberIds are rebuilt from its ids.
            if (resultCode == Activity.RESULT_OK) {
                changed = true;
                Serializable conversationObject = data.getSerializableExtra("conversation_result_key");
                if (conversationObject != null) {
                    conversation = (Conversation) conversationObject;
                }

                List<ContactPeople> peoples = buildPeopleList(conversation.getInterlocutor_user_ids());

                members.clear();
                members.addAll(peoples);

                limitDisplayMembers();

                memberIds.clear();

                for (int i = 0; i < members.size(); i++) {
                    ContactPeople member = members.get(i);
                    if (member != null) {
                        memberIds.add(String.valueOf(member.getPerson_id()));
                    }
                }
                addActionPlaceholders();
                rebuildMemberList();
                memberAdapter.moveContactToFront(conversation.getCreator_id());
                memberAdapter.notifyDataSetChanged();
                if (conversation.isMultiUser()) {
                    updateMemberCount();
                }
            }
            break;
        case REQUEST_ANNOUNCE:
            String announce = data.getStringExtra("Conversation_announce");
            String updatedAt = data.getStringExtra("Conversation_update_time");
            int announceMessageId = data.getIntExtra("conversation_message_id", -1);
            // An empty announcement hides the text and clears its tag. Otherwise the tag takes the
            // returned message id (-1 if absent), and a message-refresh broadcast is sent.
            if (announce == null || "".equals(announce)) {
                announceView.setVisibility(View.GONE);
                announceView.setText("");
                announceView.setTag(null);
                announceEmptyView.setText(R.string.mx_conversation_announce_unsettled);
                break;
            }
            announceView.setText(AccountHolder.renderText(this, announce, announceView.getTextSize()));
            announceView.setTag(String.valueOf(announceMessageId));
            changed = true;
            conversation.setmStrConversationAnnounce(announce);
            conversation.setmStrConversationUpdatedAt(updatedAt);
            announceView.setVisibility(View.VISIBLE);
            announceEmptyView.setText("");
            sendBroadcast(new Intent("com.welbefen.action.message.refresh"));
            break;
        case REQUEST_VIP_SETTING:
            // The VIP screen's results replace conversation, vipIds, vipPeoples and orgVipPeoples
            // wholesale. changed takes the returned value, which can reset it to false.
            conversation = (Conversation) data.getSerializableExtra(EXTRA_ORG_CONVERSATION);
            vipIds = data.getStringArrayListExtra(EXTRA_ORG_VIP_ID);
            vipPeoples = (List<ContactPeople>) data.getSerializableExtra(EXTRA_VIP_DATA);
            orgVipPeoples = (List<ContactPeople>) data.getSerializableExtra(EXTRA_ORG_VIP_DATA);
            changed = data.getBooleanExtra(EXTRA_REFRESH, false);
            break;
        case REQUEST_MANAGEMENT:
            int conversationId = data.getIntExtra("conversation_id", 0);
            int creatorId = data.getIntExtra("contact_user_id", 0);
            int dissolveId = data.getIntExtra("dissove_id", -1);
            //会话解散时
            if (dissolveId >= 0) {
                Intent intent = new Intent();
                intent.putExtra("dissove_id", dissolveId);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            }
            ChatDatabase database = ChatDatabase.getInstance(this);
            // Reloaded from the local database; when it is not found, the current copy is kept.
            Conversation reloadedConversation = database.getConversation(conversationId, this.currentUserId);
            if (reloadedConversation != null) {
                conversation = reloadedConversation;
            }

            // Management row visibility follows the admin authority of the reloaded conversation.
            if (conversation != null && conversation.hasAdminAuthority()) {
                managementLayout.setVisibility(View.VISIBLE);
            } else {
                managementLayout.setVisibility(View.GONE);
            }

            if (conversation != null) {
                // A creator id of 0 means none came back, so the current creator is kept.
                conversation.setCreator_id(creatorId == 0 ? conversation.getCreator_id() : creatorId);
            }

            // The grid is rebuilt so the creator and admin ordering reflects the updated
            // conversation.
            limitDisplayMembers();
            addActionPlaceholders();
            rebuildMemberList();
            memberAdapter.notifyDataSetChanged();

            break;
        case REQUEST_DELETE_MEMBERS:
            // Batch removal. The server deletes the chosen people; on success, memberIds, members,
            // the id string, names, count and grid are updated, then the VIP and admin lists are
            // trimmed and the conversation is saved.
            List<ContactPeople> users = (List<ContactPeople>) data.getSerializableExtra("conversation_people_result");
            final List<Integer> uids = new ArrayList<Integer>();
            for (ContactPeople people : users) {
                uids.add(people.getPerson_id());
            }

            conversationService.deleteUsers(conversation.getConversation_id(), ListLogFormatter.joinWithComma(uids), new ViewCallBack(ConversationSettingActivity.this) {
                @Override public void failure(MXError error) {
                    super.failure(error);
                }

                @Override public void success(Object t) {
                    String[] originalIds = conversation.getInterlocutor_user_ids().split(",");
                    for (Integer uid : uids) {
                        memberIds.remove(String.valueOf(uid));
                    }
                    conversation.setInterlocutor_user_ids(removeMemberIdsFromIds(originalIds, uids));

                    conversation.convertInterlocutor_user_name(mContext);
                    updateMemberCount();

                    limitDisplayMembers();
                    addActionPlaceholders();
                    rebuildMemberList();
                    memberAdapter.moveContactToFront(conversation.getCreator_id());
                    memberAdapter.notifyDataSetChanged();
                    KitCommonUtils.clearImageDiskCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                    String adminIds = conversation.getAdmin_user_ids();
                    List<String> adminList = new ArrayList<String>();
                    if (adminIds != null) {
                        // Admin ids are split only when they contain a comma: "3,7" gives [3, 7],
                        // and "3" gives [3].
                        boolean isMultiConversation = adminIds.contains(",");
                        if (isMultiConversation) {
                            String[] adminIdArray = adminIds.split(",");
                            adminList = new ArrayList<String>(Arrays.asList(adminIdArray));
                        } else {
                            adminList.add(adminIds);
                        }
                    }
                    for (Integer uid : uids) {
                        if (vipIds.contains(String.valueOf(uid))) {
                            vipIds.remove(String.valueOf(uid));
                            String[] newIds = vipIds.toArray(new String[vipIds.size()]);
                            conversation.setVip_ids(removeVipId(newIds, uid));
                            ContactPeople removepeople = new ContactPeople(IContact.ContactType.PEOPLE);
                            removepeople.setPerson_id(uid);
                            // Removal by a new object that holds only the id works only if
                            // ContactPeople equality compares person ids. vipPeoples is then
                            // refilled from orgVipPeoples without any VIP tiles.
                            orgVipPeoples.remove(removepeople);
                            vipPeoples.clear();
                            vipPeoples.addAll(orgVipPeoples);
                            ChatDatabase.getInstance(mContext).saveConversation(conversation, false);
                        } else {
                            ChatDatabase.getInstance(mContext).saveConversation(conversation, false);
                        }
                        // Only the first matching admin entry is removed for each id.
                        for (int i = 0; i < adminList.size(); i++) {
                            if (adminList.get(i) != null && adminList.get(i).equals(String.valueOf(uid))) {
                                adminList.remove(i);
                                break;
                            }
                        }
                    }
                    // The remaining admins are joined, the conversation is saved, and the stored
                    // interlocutor names are updated.
                    conversation.setAdmin_user_ids(ListLogFormatter.joinWithComma(adminList));
                    ChatDatabase.getInstance(context).saveConversation(conversation, true);
                    ChatDatabase.getInstance(context).updateInterlocutorNames(conversation);
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Receives tile events from MemberGridAdapter. what 0 opens the member picker, 1 opens a
     * member's details, 2 removes one member after confirmation, and 5 opens the batch-remove
     * screen. Created in onCreate, it runs on the main thread's looper.
     */
    class MemberHandler extends Handler {

        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // 添加成员
                ContactsParams.Builder builder = new ContactsParams.Builder();

                // The picker starts with memberIds preselected, allows department selection
                // including child departments, and does not allow choosing oneself.
                builder.setMode(101).setSelectedPersons(memberIds).setJudgeImPermission(true).setSelectDeptContainChild(true)
                        .setDeptSelectAble(true).setAllowSelectSelf(false);
                // Group chats send the count of non-system messages and the conversation id as
                // JSON for the invite step.
                if (conversation.isMultiUser()) {
                    int totla = ChatDatabase.getInstance(ConversationSettingActivity.this).countMessagesExcludingSystem(conversation.getConversation_id(), conversation.getCurrent_user_id());
                    JSONObject json = new JSONObject();
                    json.put("message_num", totla);
                    json.put("conversation_id", conversation.getConversation_id());
                    builder.setInviteToConversationParam(json.toJSONString());
                }

                // With scene groups and the config flag on, a draft or single chat asks the picker
                // to treat the result as a new group and passes the other user's id.
                if (FeatureChecker.getInstance(ConversationSettingActivity.this).isSceneGroupEnabled()
                        && FrequentConfigReader.getInstance().getBooleanConfig("product_cfg_client_conversation_without_scene")) {

                    if (conversation.isDraft() || !conversation.isMultiUser()) {
                        builder.setHandleSelectResultKey("new_multi_conversation_key");
                        String usr = ChatMessageHelper.pickOtherUserId(conversation.getInterlocutor_user_ids(), conversation.getCurrent_user_id());
                        builder.setOutCustomParam(usr);
                    }
                }
                ContactsParams params = builder.build(ConversationSettingActivity.this);
                ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
                // A configured launcher replaces the default picker, with the conversation id and
                // type appended as query parameters.
                if (contactManager.getContactAdapterListener() != null) {
                    ContactManager.ConfigurationContactListener listener = contactManager.getContactAdapterListener().getAdapter();
                    if (listener != null && !TextUtils.isEmpty(listener.getMultiContactLauncher(params))) {
                        contactManager.setContactLauncher(listener.getMultiContactLauncher(params) + "?conversation_id=" + conversation.getConversation_id() + "&type="
                                + conversation.getType());
                    }
                }
                ContactIntentAdapter.getInstance().startContactActivityForResult(ConversationSettingActivity.this, params, REQUEST_CHOOSE_MEMBERS);
                break;
            case 1:
                // 查看成员详情
                String id = (String) msg.obj;
                // The tile passes the person id as a string, which must parse as an integer.
                int person_id = Integer.parseInt(id);
                openChatSetting(person_id);
                break;
            case 2:
                // 删除单个成员
                final String delId = (String) msg.obj;
                final int del_person_id = Integer.parseInt(delId);
                // Removing yourself is refused with a toast before any dialog appears.
                if (del_person_id == currentUserId) {
                    KitCommonUtils.showToast(ConversationSettingActivity.this, getString(R.string.mx_toast_cannot_remove_self), Toast.LENGTH_SHORT);
                    return;
                }
                MXDialog.Builder dialogBuilder = new MXDialog.Builder(ConversationSettingActivity.this);
                dialogBuilder.setMessage(R.string.mx_message_setting_alluser_ask_delete);
                dialogBuilder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        conversationService.deleteConversationPeople(conversation.getConversation_id(), del_person_id, new ViewCallBack(ConversationSettingActivity.this, true, getString(R.string.mx_warning_dialog_title),
                                getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override public void failure(MXError error) {
                                super.failure(error);
                            }

                            // After the server removes the member, memberIds, members and the id
                            // string drop the id and the grid is rebuilt. If the person was a VIP,
                            // the VIP lists are trimmed and their tiles re-added before saving.
                            @Override public void success(Object t) {
                                changed = true;
                                String[] originalIds = conversation.getInterlocutor_user_ids().split(",");
                                memberIds.remove(String.valueOf(del_person_id));
                                conversation.setInterlocutor_user_ids(removeMemberIdFromIds(originalIds, del_person_id));
                                conversation.convertInterlocutor_user_name(mContext);
                                updateMemberCount();

                                limitDisplayMembers();
                                addActionPlaceholders();
                                rebuildMemberList();
                                memberAdapter.moveContactToFront(conversation.getCreator_id());
                                memberAdapter.notifyDataSetChanged();
                                KitCommonUtils.clearImageDiskCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                                if (vipIds.contains(String.valueOf(del_person_id))) {
                                    vipIds.remove(String.valueOf(del_person_id));
                                    String[] newIds = vipIds.toArray(new String[vipIds.size()]);
                                    conversation.setVip_ids(removeVipId(newIds, del_person_id));
                                    ContactPeople removepeople = new ContactPeople(IContact.ContactType.PEOPLE);
                                    removepeople.setPerson_id(del_person_id);
                                    orgVipPeoples.remove(removepeople);
                                    vipPeoples.clear();
                                    vipPeoples.addAll(orgVipPeoples);
                                    addVipPlaceholders();
                                    ChatDatabase.getInstance(mContext).saveConversation(conversation, false);
                                } else {
                                    ChatDatabase.getInstance(mContext).saveConversation(conversation, false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().show();
                break;
            case 5:
                // 批量删除成员
                Intent intent = new Intent(ConversationSettingActivity.this, ConversationAtPersonActivity.class);
                intent.putExtra("conversation_at_conversation", conversation);
                intent.putExtra("contact_peoples_title", getString(R.string.mx_conversation_delete_users));
                intent.putExtra("choice_mode_multiple", true);
                intent.putExtra("conversation_delete_users", true);
                startActivityForResult(intent, REQUEST_DELETE_MEMBERS);
                break;
            }

        }
    }

    /**
     * The back key is consumed and finishes the same way as the title back arrow; other keys go to
     * the default handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (changed) {
                finishWithResult(conversation);
            } else {
                resultCode = Activity.RESULT_OK;
                resultIntent.putExtra("conversation_object", conversation);
                setResult(resultCode, resultIntent);
                finish();
            }
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service must exist before initView, which calls fetchAnnounce for group chats.
        this.conversationService = new ConversationService();

        handleIntentData();

        // 禁止截屏
        if (ChatMessageHelper.isSecrecyConversation(conversation)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        initView();

        // The adapter is built only after initView has found the grid, and it shares
        // displayMembers by reference.
        memberAdapter = new MemberGridAdapter(this, displayMembers);
        memberAdapter.setHandler(new MemberHandler());
        memberAdapter.setConversation(conversation);
        memberGrid.setAdapter(memberAdapter);

        memberAdapter.moveContactToFront(conversation.getCreator_id());
        memberAdapter.notifyDataSetChanged();
        AppSessionState.getInstance().enterFullScreen();
        // 加水印
        if (ChatMessageHelper.isSecrecyConversation(conversation)) {
            waterView.setVisibility(View.VISIBLE);
            KitCommonUtils.addWaterMark(waterView, WindowUtils.getDisplayMetrics(this).density);
        } else {
            waterView.setVisibility(View.GONE);
        }

        // An update broadcast replaces the conversation and refreshes the switches and the name. A
        // creator change rebuilds the grid from the new ids.
        updateReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.welbefen.action.conversation.update")) {
                    Conversation resultConversation = (Conversation) intent.getSerializableExtra("updatedConversation");
                    if (resultConversation != null) {
                        conversation = resultConversation;
                        if (addContactSwitch != null) {
                            addContactSwitch.setChecked(conversation.getState() > 1);
                        }
                        if (notifySwitch != null) {
                            notifySwitch.setChecked(conversation.isNotify());
                        }
                        if (nameView != null && !TextUtils.isEmpty(conversation.getConversation_name())) {
                            nameView.setText(AccountHolder.renderText(context, conversation.getConversation_name(), nameView.getTextSize()));
                        }
                        boolean conversationCreatorChange = intent.getBooleanExtra("conversationCreatorChange", false);
                        if (conversationCreatorChange) {
                            List<ContactPeople> peoples = buildPeopleList(conversation.getInterlocutor_user_ids());
                            members.clear();
                            members.addAll(peoples);

                            limitDisplayMembers();
                            addActionPlaceholders();
                            rebuildMemberList();
                            memberAdapter.notifyDataSetChanged();
                        }
                        // An updatedMemberId other than the -999 default sets that member's avatar
                        // URL on the matching shown entries and redraws the grid.
                        int userId = intent.getIntExtra("updatedMemberId", -999);
                        if (userId != -999) {
                            String avatarUrl = intent.getStringExtra("updatedMemberAvatarUrl");
                            for (int i = 0; i < displayMembers.size(); i++) {
                                ContactPeople contactPeople = displayMembers.get(i);
                                if (userId == contactPeople.getPerson_id()) {
                                    contactPeople.setAvatar_url(avatarUrl);
                                }
                            }
                            memberAdapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
            }
        };

    }

    @Override protected void onPause() {
        super.onPause();
        // Unregistered on every pause to pair with the registration in onResume.
        unregisterReceiver(updateReceiver);
    }
    @Override protected void onResume() {
        super.onResume();
        // Robots are refreshed on every resume, after the views exist.
        requestChatRobot();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.action.conversation.update");
        // Only broadcasts from senders holding the kit's signature permission are delivered.
        registerReceiver(updateReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
    }
}
