/*
 * Keeps the shared state of the work-circle screens and starts the composer screens from it. That
 * state is the current group and a pending group, the active message query type, optional host
 * activities, header data and a set of listener callbacks. Each composer launcher picks a host
 * activity in a fixed order: custom activity first, then the registered circle activity, then the
 * caller's activity. It then fills intent extras from the query type and the current group. Group
 * and feature data come from the CacheManager singleton, through its current user, its group map
 * and the ClientSettings for that account. If no user, identity or settings exist, the helpers
 * return false, -1, null or an empty collection. Until setCircleActivity has been given a non-null
 * activity, applicationContext is null. In that state the mx_show_single_circle flag counts as off
 * and the synthetic all-group gets no name.
 */
package com.welbefen.kit.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CirclePopCenter;
import com.welbefen.kit.api.bean.MXCircleGroup;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.circle.NewMessageActionActivity;
import com.welbefen.kit.internal.circle.NewMessagePollActivity;
import com.welbefen.kit.internal.circle.NewMessageTaskActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.circle.NewMessageTopicActivity;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;

public class CircleManager {

    /**
     * Sentinel id -1 marks the synthetic "all" group that createAllGroup builds, and
     * isAllGroupSelected compares against it. The field is public, static and not final, so a
     * write anywhere changes what both of them see.
     */
    public static int ALL_GROUP_ID = -1;
    /**
     * When set, this beats mCircleActivity and the caller's activity as the host that starts
     * composer screens and receives their results.
     */
    private Activity customActivity;
    /**
     * Assigned only in setCircleActivity and never cleared, so resource lookups keep working after
     * clearCircleActivity.
     */
    private Context applicationContext;
    private ClientSettings clientSettings;
    /**
     * When non-null, setMessageQueryType forces the group-message-list mode, and createAllGroup
     * returns currentGroup instead of building a new group.
     */
    private MessageType messageType = null;
    private OnSearchClickListener searchClickListener;
    /**
     * Pending group chosen by switchToGroup; it is kept apart from currentGroup and never copied
     * into it here.
     */
    private GroupPO switchGroup;
    /**
     * Group the composers target; filled lazily by getOrCreateCurrentGroup or
     * getCurrentCircleGroup, replaced by updateCurrentGroup, and reset when my-attention mode is
     * requested.
     */
    private GroupPO currentGroup;
    /**
     * Holds the last result of createAllGroup; each call overwrites it.
     */
    private GroupPO typeAllGroup;
    private OnGroupChangeListener onGroupChangeListener;
    /**
     * Second choice of host activity and the value of getActivity; null after clearCircleActivity.
     */
    private MXCircleActivity mCircleActivity;
    private OnUserCircleEventListenner userCircleEventListenner;
    /**
     * Receives switchNetwork calls; when it is null they do nothing.
     */
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;
    private ReplyMessageDeleteListener replyMessageDeleteListener;
    private CirclePopCenter circlePopCenter;
    private OnCirclePopCenterUpdateListener onCirclePopCenterUpdateListener;
    private View headerView;
    private OnHeaderColorChangedListener mColorChangedListener;
    private HomeScreenBackListener backListener;
    //默认为我关注的
    private MessageQueryType currentMessageQueryType = MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION;

    /**
     * Stores the new value before notifying, so a listener that calls getCirclePopCenter inside
     * onChange sees the updated object.
     */
    void notifyCirclePopCenterChanged(CirclePopCenter circlePopCenter) {
        this.setCirclePopCenter(circlePopCenter);
        if (this.onCirclePopCenterUpdateListener != null) {
            this.onCirclePopCenterUpdateListener.onChange(circlePopCenter);
        }
    }

    public interface OnHeaderColorChangedListener {
        void onColorChanged(int currentColor, int statusColor);
    }

    public interface OnGroupChangeListener {
        void onGroupChange(MXCircleGroup group);
    }

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    public interface ReplyMessageDeleteListener {
        void onDelete();
    }

    public interface HomeScreenBackListener {
        boolean onBack(Context context);
    }

    public interface OnCirclePopCenterUpdateListener {
        void onChange(CirclePopCenter circlePopCenter);
    }

    public interface OnUserCircleEventListenner {
        void onUserEvent(String extra, String action, String eventId);
    }

    /**
     * Only the activity reference is dropped; applicationContext stays, so flag and string lookups
     * still resolve.
     */
    void clearCircleActivity() {
        this.mCircleActivity = null;
    }

    /**
     * Opens the action composer; is_need_send_contact is true only when the stored query type is
     * my-attention.
     */
    public void setupActivity(Activity originActivity, String selectedItemName) {

        Activity activity = null;

        // The host chosen here also receives onActivityResult for the request started below.
        if (customActivity != null) {
            activity = customActivity;
        } else if (this.mCircleActivity != null) {
            activity = this.mCircleActivity;
        } else {
            activity = originActivity;
        }

        Intent intent = new Intent(activity, NewMessageActionActivity.class);

        if (isMyAttentionQuery()) {
            intent.putExtra("is_need_send_contact", true);
        } else {
            intent.putExtra("is_need_send_contact", false);
        }

        // getOrCreateCurrentGroup may create the default group here, so the current group changes as a
        // side effect.
        GroupPO group = getOrCreateCurrentGroup();
        // The group can still be null, because createAllGroup returns null in single-circle mode
        // without an all-members group, or with messageType set while currentGroup is null.
        if (group != null) {
            intent.putExtra("selected_group_id", group.getId());
        }
        intent.putExtra("SELECTED_ITEM_NAME", selectedItemName);

        // Request code 0 is shared by the action, task, poll and text launchers; only startATopic
        // uses its own code.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Same host choice, flags and group id as setupActivity, but it opens the task composer.
     */
    public void createTask(Activity originActivity, String selectedItemName) {

        Activity activity = null;

        if (customActivity != null) {
            activity = customActivity;
        } else if (this.mCircleActivity != null) {
            activity = this.mCircleActivity;
        } else {
            activity = originActivity;
        }

        Intent intent = new Intent(activity, NewMessageTaskActivity.class);
        if (isMyAttentionQuery()) {
            intent.putExtra("is_need_send_contact", true);
        } else {
            intent.putExtra("is_need_send_contact", false);
        }

        GroupPO group = getOrCreateCurrentGroup();
        if (group != null) {
            intent.putExtra("selected_group_id", group.getId());
        }
        intent.putExtra("SELECTED_ITEM_NAME", selectedItemName);

        activity.startActivityForResult(intent, 0);
    }

    /**
     * Same host choice, flags and group id as setupActivity, but it opens the poll composer.
     */
    public void poll(Activity originActivity, String selectedItemName) {

        Activity activity = null;

        if (customActivity != null) {
            activity = customActivity;
        } else if (this.mCircleActivity != null) {
            activity = this.mCircleActivity;
        } else {
            activity = originActivity;
        }

        Intent intent = new Intent(activity, NewMessagePollActivity.class);
        if (isMyAttentionQuery()) {
            intent.putExtra("is_need_send_contact", true);
        } else {
            intent.putExtra("is_need_send_contact", false);
        }

        GroupPO group = getOrCreateCurrentGroup();
        if (group != null) {
            intent.putExtra("selected_group_id", group.getId());
        }
        intent.putExtra("SELECTED_ITEM_NAME", selectedItemName);

        activity.startActivityForResult(intent, 0);
    }

    /**
     * Unlike the other text launcher, this one always asks to send contacts, passes no group id
     * and adds unReadRefresh.
     */
    public void shareToCircle(Activity originActivity) {

        Activity activity = null;

        if (customActivity != null) {
            activity = customActivity;
        } else if (this.mCircleActivity != null) {
            activity = this.mCircleActivity;
        } else {
            activity = originActivity;
        }

        Intent intent = new Intent(activity, NewMessageTextActivity.class);
        intent.putExtra("is_need_send_contact", true);
        // The label is read from originActivity, not from the chosen host, so originActivity must
        // be non-null even when a custom activity is set.
        intent.putExtra("SELECTED_ITEM_NAME",
                originActivity.getString(R.string.mx_top_right_circle_message));
        intent.putExtra("unReadRefresh", true);

        activity.startActivityForResult(intent, 0);
    }

    /**
     * Package-level setter; switchToGroup calls it only after a lookup succeeds.
     */
    void setSwitchGroup(GroupPO switchGroup) {
        this.switchGroup = switchGroup;
    }

    GroupPO getSwitchGroup() {
        return this.switchGroup;
    }

    /**
     * A null argument clears the activity but keeps the last application context.
     */
    void setCircleActivity(MXCircleActivity circleActivity) {

        if (circleActivity != null) {
            this.applicationContext = circleActivity.getApplicationContext();
        }
        this.mCircleActivity = circleActivity;
    }

    /**
     * The stored type can differ from the argument: with the single-circle flag on, or with a
     * messageType assigned, it is always the group-message-list type.
     */
    void setMessageQueryType(MessageQueryType messageQueryType) {

        if (this.applicationContext != null && (ResourceUtils
                .getBooleanByNameOrDefault(this.applicationContext, "mx_show_single_circle", false)
                || messageType != null)) {
            this.currentMessageQueryType = MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST;
        } else {
            this.currentMessageQueryType = messageQueryType;
        }

        // This tests the argument, not the stored value. Passing my-attention with messageType set
        // stores group-message-list and still calls createAllGroup, which then returns
        // currentGroup itself when the flag is off.
        if (messageQueryType == MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION) {
            this.currentGroup = this.createAllGroup();
        }
    }

    void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    /**
     * Lazy getter with the same logic as getCurrentCircleGroup. If createAllGroup yields null,
     * nothing is cached and the next call tries again.
     */
    GroupPO getOrCreateCurrentGroup() {

        if (this.currentGroup == null) {
            this.currentGroup = createAllGroup();
        }

        return this.currentGroup;
    }

    MessageQueryType getMessageQueryType() {
        return currentMessageQueryType;
    }

    /**
     * Does not create the group; currentGroup must already be non-null or this throws.
     */
    boolean isAllGroupSelected() {
        return currentGroup.getId() == ALL_GROUP_ID;
    }

    void setCirclePopCenter(CirclePopCenter circlePopCenter) {
        this.circlePopCenter = circlePopCenter;
    }

    /**
     * Reads the stored type, so a request forced into group-message-list mode answers false here.
     */
    boolean isMyAttentionQuery() {
        return currentMessageQueryType == MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION;
    }

    /**
     * Walks joined group ids in order, looks each up in the cached map, and skips ids with no
     * cached group as well as main groups. The result is never null: it is empty when there is no
     * user or identity. Because it keeps the joined-list order, switchToOnlyCircle takes its first
     * element.
     */
    private List<GroupPO> getGroupExceptAll() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        List<GroupPO> groups = new ArrayList<GroupPO>();

        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return groups;
        }
        List<String> joined_groups = userAccount.getCurrentIdentity().getJoined_groups();
        HashMap<String, GroupPO> allGroups = CacheManager.getInstance().getGroupMap();
        for (String groupId : joined_groups) {
            GroupPO group = allGroups.get(groupId);
            if (group != null && !group.isMain()) {
                groups.add(group);
            }
        }

        return groups;
    }

    /**
     * Three cases. With the single-circle flag on, it returns the renamed all-members group or
     * null. With the flag off and messageType set, it returns currentGroup as it is, which may be
     * null. Otherwise it builds a fresh group with id -1, named from resources when a context
     * exists. It does not assign currentGroup; callers do that.
     */
    GroupPO createAllGroup() {

        // This fresh object is replaced in the first two branches and only kept in the last one.
        typeAllGroup = new GroupPO();
        if (this.applicationContext != null && ResourceUtils
                .getBooleanByNameOrDefault(this.applicationContext, "mx_show_single_circle", false)) {

            typeAllGroup = getTypeAllMembersGroup();
        } else {
            if (messageType != null) {

                typeAllGroup = currentGroup;

            } else {

                typeAllGroup.setId(ALL_GROUP_ID);
                if (this.applicationContext != null) {
                    typeAllGroup.setName(this.applicationContext.getString(R.string.mx_work_circle_group_all));
                }
            }
        }

        return typeAllGroup;
    }

    /**
     * Fixed extras: created from a conversation, no contacts, no group id; request code 9996 sets
     * its result apart from the code-0 launchers.
     */
    public void startATopic(Activity originActivity, String selectedItemName) {

        Activity activity = null;

        if (customActivity != null) {
            activity = customActivity;
        } else if (this.mCircleActivity != null) {
            activity = this.mCircleActivity;
        } else {
            activity = originActivity;
        }

        Intent intent = new Intent(activity, NewMessageTopicActivity.class);
        intent.putExtra("is_conversation_create_a_topic", true);
        intent.putExtra("is_need_send_contact", false);
        intent.putExtra("SELECTED_ITEM_NAME", selectedItemName);

        activity.startActivityForResult(intent, 9996);
    }

    /**
     * Text composer with the mode-based contact flag and the current group id; unlike
     * shareToCircle(Activity), it sends no unReadRefresh.
     */
    public void startSendText(Activity originActivity, String selectedItemName) {

        Activity activity = null;

        if (customActivity != null) {
            activity = customActivity;
        } else if (this.mCircleActivity != null) {
            activity = this.mCircleActivity;
        } else {
            activity = originActivity;
        }

        Intent intent = new Intent(activity, NewMessageTextActivity.class);
        if (isMyAttentionQuery()) {
            intent.putExtra("is_need_send_contact", true);
        } else {
            intent.putExtra("is_need_send_contact", false);
        }

        GroupPO group = getOrCreateCurrentGroup();
        if (group != null) {
            intent.putExtra("selected_group_id", group.getId());
        }
        intent.putExtra("SELECTED_ITEM_NAME", selectedItemName);

        activity.startActivityForResult(intent, 0);
    }

    /**
     * 在已加入的群组中查找全员群，并将其名称改为工作圈名称
     */
    public GroupPO getTypeAllMembersGroup() {

        // Matches cached group names against the circle_all_members string of the current
        // resources, so applicationContext must be set once any joined group is cached. The rename
        // changes the object in the cached map, so other readers of that map see the new name as
        // well.
        UserAccount mine = CacheManager.getInstance().getCurrentUser();
        GroupPO group = null;
        if (mine == null || mine.getCurrentIdentity() == null) {
            return null;
        }
        List<String> joined_groups = mine.getCurrentIdentity().getJoined_groups();

        HashMap<String, GroupPO> allGroups = CacheManager.getInstance().getGroupMap();
        for (String groupId : joined_groups) {
            group = allGroups.get(groupId);
            if (group != null && group.getName()
                    .equals(this.applicationContext.getResources().getString(R.string.circle_all_members))) {
                group.setName(
                        this.applicationContext.getResources().getString(R.string.mx_work_circles));
                return group;
            }
        }
        return null;
    }

    /**
     * -1 means there is no user, identity or settings, so callers must tell it apart from a real
     * word limit.
     */
    public int getMaxCircleWords() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return -1;
        }
        int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return -1;
        }

        return clientSettings.getMax_circle_words();
    }

    /**
     * Same lookup chain as the toggles below: current user, then identity, then ClientSettings by
     * account id. A missing link yields false instead of an exception.
     */
    public boolean isCreateGroupActionEnabled() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        }

        return clientSettings.isCreate_group_action();
    }

    /**
     * Reads the topic-button setting; false when no settings are found.
     */
    public boolean isShowTopicIcon() {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        }

        return clientSettings.isShow_button_topic();
    }

    /**
     * Reads the share-button setting; false when no settings are found.
     */
    public boolean isShowShareIcon() {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        }

        return clientSettings.isShow_button_share();
    }

    /**
     * Reads the report-button setting; false when no settings are found.
     */
    public boolean isShowReportIcon() {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        }
        return clientSettings.isShow_button_report();
    }

    /**
     * Reads whether reported content stays visible; false when no settings are found.
     */
    public boolean isDisplayReported() {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        }

        return clientSettings.isDisplay_after_reported();
    }

    /**
     * Reads whether others may add topics; false when no settings are found.
     */
    public boolean isAllowOthersAddTopicEnabled() {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        }
        return clientSettings.isAllow_others_add_topic();
    }

    /**
     * Reads whether topic creation is allowed; false when no settings are found.
     */
    public boolean isAllowCreateTopicEnabled() {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        }

        return clientSettings.isAllow_create_topic();
    }

    public boolean isShowGroupAllowAtAll() {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = userAccount.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        }
        return clientSettings.isPrivate_group_allow_at_all();
    }

    /**
     * Returns null, not an empty list, when there is no user or identity or the joined list is
     * null or empty, so callers must check for null.
     */
    public List<String> getCurrentUserJoinedGroups() {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return null;
        }
        UserIdentity currentUserIdentity = userAccount.getCurrentIdentity();

        if (currentUserIdentity == null || currentUserIdentity.getJoined_groups() == null
                || currentUserIdentity.getJoined_groups().size() <= 0) {
            return null;
        }

        return currentUserIdentity.getJoined_groups();
    }

    /**
     * Matches by thread id alone, so a different message in the same thread counts as contained.
     * It is false when the probe has no item, and list entries without an item are skipped.
     */
    public boolean containsMessage(ArrayList<MessagePO> messagePOs, MessagePO messagePO) {

        boolean contain = false;

        if (messagePO.getMessageItemPO() == null) {
            return contain;
        }

        for (MessagePO item : messagePOs) {
            if (item.getMessageItemPO() != null) {
                if (item.getMessageItemPO().getThread_id() == messagePO.getMessageItemPO().getThread_id()) {
                    contain = true;
                    break;
                }
            }
        }

        return contain;
    }

    /**
     * Returns the first entry in list order whose item has this thread id, or null if there is
     * none or the list is empty.
     */
    public MessagePO getMessageByThreadId(List<MessagePO> contents, int thread_id) {

        for (MessagePO messagePO : contents) {
            if (messagePO.getMessageItemPO() != null) {
                if (messagePO.getMessageItemPO().getThread_id() == thread_id) {
                    return messagePO;
                }
            }
        }

        return null;
    }

    /**
     * Posting is open unless the group limits posts and the current user's id, as a decimal
     * string, is missing from can_post_user_ids. Example: id 42 with ids ["42","7"] gives true,
     * and with ["7"] gives false. A null item gives an empty group marked unlimited.
     */
    public MXCircleGroup convertMXCircleGroup(GroupPO item) {
        MXCircleGroup group = new MXCircleGroup();
        if (item != null && item.isLimit_post()) {
            // On this path the current user and identity must exist, because they are not checked
            // here.
            String current_user_id = Integer
                    .toString(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());

            if (item.getCan_post_user_ids().contains(current_user_id)) {
                group.setIsUnLimitPost(true);
            } else {
                group.setIsUnLimitPost(false);
            }

        } else {
            group.setIsUnLimitPost(true);
        }

        if (item != null) {
            group.setName(item.getName());
            group.setGroupId(item.getId());
            group.setType(item.getGroup_type());
        }

        return group;
    }

    /**
     * Only affects later calls to setMessageQueryType and createAllGroup; the current group and
     * the stored type are not re-evaluated.
     */
    public void setAssignMessageTypeOfCircle(MessageType messageType) {
        this.messageType = messageType;
    }

    public void setOnGroupChangeListener(OnGroupChangeListener onGroupChangeListener) {
        this.onGroupChangeListener = onGroupChangeListener;
    }

    public OnGroupChangeListener getOnGroupChangeListener() {
        return onGroupChangeListener;
    }

    /**
     * Keyed by group id. Unlike getGroupExceptAll, main groups are included and flagged. A
     * repeated id in the joined list overwrites the same key. Posting permission follows the same
     * rule as convertMXCircleGroup.
     */
    public Map<Integer, MXCircleGroup> getJoinedGroup() {
        Map<Integer, MXCircleGroup> result = new HashMap<Integer, MXCircleGroup>();

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return result;
        }

        List<String> groupIds = userAccount.getCurrentIdentity().getJoined_groups();
        HashMap<String, GroupPO> allGroups = CacheManager.getInstance().getGroupMap();

        for (String groupId : groupIds) {
            GroupPO group = allGroups.get(groupId);
            if (group != null) {
                MXCircleGroup circleGroup = new MXCircleGroup();

                if (group.isLimit_post()) {

                    String current_user_id = Integer.toString(
                            CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());

                    if (group.getCan_post_user_ids().contains(current_user_id)) {
                        circleGroup.setIsUnLimitPost(true);
                    } else {
                        circleGroup.setIsUnLimitPost(false);
                    }

                } else {
                    circleGroup.setIsUnLimitPost(true);
                }

                circleGroup.setGroupId(group.getId());
                circleGroup.setName(group.getName());
                circleGroup.setMain(group.isMain());
                circleGroup.setType(group.getGroup_type());
                result.put(group.getId(), circleGroup);
            }
        }

        return result;
    }

    /**
     * Public twin of getOrCreateCurrentGroup with the same lazy creation.
     */
    public GroupPO getCurrentCircleGroup() {
        if (currentGroup == null) {
            currentGroup = createAllGroup();
        }
        return currentGroup;
    }

    /**
     * Returns only the registered circle activity, never customActivity.
     */
    public Activity getActivity() {
        return mCircleActivity;
    }

    /**
     * Clearing first means an id that finds no group leaves switchGroup null, not the previous
     * choice. currentGroup and the group listener are left untouched, and the current user must
     * exist.
     */
    public void switchToGroup(int groupId) {
        switchGroup = null;
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        GroupPO group = userAccount.getCurrentIdentity().getCurrentGroup(groupId);
        if (group != null) {
            this.setSwitchGroup(group);
        }
    }

    public void switchNetwork(int network_id) {
        if (this.networkSwitchListener != null) {

            this.networkSwitchListener.switchNetwork(network_id);
        }
    }

    public void setReplyMessageDeleteListener(ReplyMessageDeleteListener replyMessageDeleteListener) {
        this.replyMessageDeleteListener = replyMessageDeleteListener;
    }

    public ReplyMessageDeleteListener getReplyMessageDeleteListener() {
        return replyMessageDeleteListener;
    }

    public void setSearchClickListener(OnSearchClickListener listener) {
        searchClickListener = listener;
    }

    public OnSearchClickListener getSearchClickListener() {
        return searchClickListener;
    }

    public void setUserCircleEventListenner(
            OnUserCircleEventListenner userCircleEventListenner) {
        this.userCircleEventListenner = userCircleEventListenner;
    }

    public CirclePopCenter getCirclePopCenter() {
        return circlePopCenter;
    }

    public OnUserCircleEventListenner getUserCircleEventListenner() {
        return userCircleEventListenner;
    }

    public void setCustomActivity(Activity activity) {
        customActivity = activity;
    }

    public Activity getCustomActivity() {
        return customActivity;
    }


    public MessageType getMessageType() {
        return this.messageType;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setColorChangedListener(OnHeaderColorChangedListener listener) {
        mColorChangedListener = listener;
    }

    public OnHeaderColorChangedListener getColorChangedListener() {
        return mColorChangedListener;
    }

    public void setBackListener(HomeScreenBackListener listener) {
        this.backListener = listener;
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    /**
     * Assigns first, then notifies with a converted copy; a null item reaches the listener as an
     * empty group marked unlimited.
     */
    void updateCurrentGroup(GroupPO item) {
        this.currentGroup = item;
        if (onGroupChangeListener != null)
            onGroupChangeListener.onGroupChange(convertMXCircleGroup(item));
    }

    /**
     * Sends a share-link message to the given conversation through VoteService. ServiceCallback
     * gets the warning title and in-progress text from the context's resources. callback must be
     * non-null, since both outcomes call it.
     */
    public void shareToCircle(Context context, int conversation_id, ShareLink shareLink, String content, final MXApiCallback callback) {

        VoteService service = new VoteService();

        service.sendMessage(conversation_id, null, shareLink, content, null, null, new ServiceCallback(context, false,
                context.getResources().getString(R.string.mx_warning_dialog_title),
                context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void failure(MXError error) {
                // Base failure handling runs before the caller's onFail.
                super.failure(error);
                callback.onFail(error);
            }

            @Override
            public void success(Object data) {
                // Broadcasts the refreshhome action from the callback's context before reporting
                // success to the caller.
                Intent intent = new Intent("com.welbefen.refreshhome");
                this.mContext.sendBroadcast(intent);
                callback.onSuccess();
            }
        });
    }

    /**
     * Picks the first non-main joined group, hides its name, saves it back to the cache, then
     * switches to it by id. With no such group it clears messageType, so createAllGroup and
     * setMessageQueryType go back to their default branches.
     */
    public void switchToOnlyCircle() {
        List<GroupPO> groups = getGroupExceptAll();

        if (groups != null && groups.size() > 0) {
        	GroupPO group = groups.get(0);

            if (group != null) {
                group.setShowGroupName(false);
                CacheManager.getInstance().saveGroup(group);
                switchToGroup(group.getId());
            }
        } else {
            setAssignMessageTypeOfCircle(null);
        }
    }

}
