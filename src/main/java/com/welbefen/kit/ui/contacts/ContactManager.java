/*
 * Holds the contact-screen settings and callbacks the host app registers, and carries out contact
 * actions: choosing how to dial, starting voice or video calls, sending mail and opening contact
 * screens. Two jobs run through callbacks. In one, a server update check leads to an optional
 * Wi-Fi warning, then a download of a local contact database that is checked by MD5 and copied
 * into the app cache. In the other, handleOcu merges a server list of public accounts into the
 * chat database, updates their conversations and deletes owners the server no longer lists.
 * Permission checks read the cached current user and that account's ClientSettings, answering
 * false whenever either is missing.
 */
package com.welbefen.kit.ui.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CustomContactOption;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXDownLoaderCallback;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.ContactsDataUpdateInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileHashUtils;
import com.welbefen.kit.internal.common.view.dialog.ContactCallBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.MXMeetingBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.OnClickEventListener;
import com.welbefen.kit.internal.common.view.pop.ContactListMenuPopup;
import com.welbefen.kit.internal.contact.AddPersonalContactActivity;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.ContactQueryByStarActivity;
import com.welbefen.kit.internal.core.downloader.DownloadObserver;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ViewCallBack;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.meetkit.XYVideoHelper;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ContactDataStore;
import unnamed.ContactRepository;
import unnamed.MessageParser;

/**
 * Manage the communication of contacts.
 */
public class ContactManager {

    /**
     * Set through setNetworkSwitchListener; switchNetwork passes its argument here and does
     * nothing while this is null.
     */
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    private HomeScreenBackListener backListener;

    private View headerView; //头视图

    /**
     * Registered by setContactActivity and cleared by clearContactActivity; while set, addContacts
     * starts its screen from this activity instead of the one the caller passed.
     */
    private MXContactsActivity mContactsActivity;

    /**
     * Kept only as a string through setContactLauncher and getContactLauncher; no method in this
     * class reads or uses it.
     */
    private String launchUrl; //自定义启动器

    private boolean inputSearchEnable = true; //开启输入搜索

    /**
     * Mail and SMS quick buttons start off while chat, call and voice start on. These flags are
     * only stored and returned here; this class does not act on them.
     */
    private boolean quickBtnMail = false; //开启快捷键邮件

    private boolean quickBtnSMS = false; //开启快捷键短信

    private boolean quickBtnChat = true; //开启快捷键聊天

    private boolean quickBtnCall = true; //开启快捷键电话

    private boolean quickBtnVoice = true;//开启声音按钮

    /**
     * Read in call() only through MXUIEngine's ContactManager, not through this field directly, so
     * it takes effect when this instance is the one that engine returns.
     */
    private ContactDialListener dialListener; //拨号监听

    /**
     * Together the five order defaults give multi chat 1, public accounts 2, VIP 3, company 4 and
     * my department 5. The setters accept any int, with no range or uniqueness check.
     */
    private int companyOptionOrder = 4; //企业选项的显示顺序,默认4

    private int ocuOptionOrder = 2; //公众选项的显示顺序,2

    private int multiChatOptionOrder = 1; //群聊选项的显示顺序,1 表示第一个，依次类推

    private int vipOptionOrder = 3; //VIP选项的显示顺序,3

    private int mineDeptOptionOrder = 5; //我的部门选项的显示顺序，默认5

    private ContactAdapterListener contactAdapterListener;//联系人适配器监听

    /**
     * Filled only by addCustomContactOption, which skips null options and options with a null or
     * empty unique key. Duplicate keys are still appended.
     */
    private List<CustomContactOption> customOptions = new ArrayList<CustomContactOption>(); //自定义选项列表

    private CustomOptionClickListener onCustomOptionClickListener;

    private OnSearchClickListener searchClickListener;

    private ConfigurationContactListener configurationContactListener;

    private boolean isShowSelectedName = true; //是否显示已选择人员面板

    /**
     * Keyed by the caller's tagId. A second registration under the same tag replaces the first,
     * and results for a tag with no entry are dropped.
     */
    private Map<String, OnContactUserSelectListener> contactUserSelectListenerMaps = new HashMap<String, OnContactUserSelectListener>();

    /**
     * Per-tag interceptors for selection results, managed through add, remove, get and clear. A
     * lookup for an unknown tag returns null.
     */
    private Map<String, MXShouldInterceptSelectResult> handleSelectResultMaps = new HashMap<String, MXShouldInterceptSelectResult>();

    /**
     * Keyed by tag ID through addContactDepartment. getContactDepartment also scans it by full
     * name.
     */
    private Map<String, ContactDepartment> contactDepartmentMap = new HashMap<String, ContactDepartment>();

    /**
     * Stored and returned as given; no method here reads its contents.
     */
    private JSONArray originalSelectedUsers;

    private MXDrawerLockModeListener drawerLockModeListener;

    public ContactManager() {
    }

    /**
     * Chooses how to reach a person from their semicolon-separated phone list: a chooser dialog, a
     * popup anchored to a view, a host dial listener, or a direct dial.
     */
    private void call(Context context, ContactPeople person, View anchor) {
        String phoneString = person.getCall_phones();
        // A null or empty phone string ends the call with no feedback.
        if (phoneString != null && !"".equals(phoneString)) {
            // For example "A;B" splits into two entries and takes the multi-number branch below,
            // while "A" alone takes the single-number branch.
            String[] call_phones = phoneString.split(";");
            if (call_phones.length == 1) {
                String number = context.getString(R.string.mx_config_dial_plus);
                // With one number, the chooser is shown only when the mx_config_dial_plus string
                // resource is non-empty and the number passes isPhoneNumber. Otherwise the number
                // is dialled straight away.
                if (number != null && !"".equals(number) && ListLogFormatter.isPhoneNumber(call_phones[0])) {
                    // With no anchor, a bottom dialog is shown. With an anchor, a popup is placed
                    // at the bottom, lifted by the soft-key height, which needs the context to be
                    // an Activity for the cast.
                    if (anchor == null) {
                        Dialog d = new ContactCallBottomDialog(context,
                                person.getPerson_name(), person.getAvatar_url(), call_phones);
                        if (!d.isShowing())
                            d.show();
                    } else {
                        PopupWindow mPop = new ContactListMenuPopup(context, person.getPerson_name(),
                                person.getAvatar_url(), call_phones);
                        if (!mPop.isShowing()) {
                            mPop.showAtLocation(anchor, Gravity.BOTTOM, 0, KitCommonUtils.getSoftKeyHeight((Activity) context));
                        }
                    }
                } else {
                    // A host-registered dial listener takes the single number along with the name
                    // and avatar. Without one, KitCommonUtils dials it directly.
                    ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                    if (dialListener != null) {
                        dialListener.onDial(context, person.getPerson_name(), person.getAvatar_url(), call_phones[0]);
                    } else {
                        KitCommonUtils.dialPhone(context, call_phones[0]);
                    }
                }
            } else if (call_phones.length > 1) {
                // Two or more numbers always show the chooser, with no dial-plus or format check,
                // so the user can pick among them.
                if (anchor == null) {
                    Dialog d = new ContactCallBottomDialog(context,
                            person.getPerson_name(), person.getAvatar_url(), call_phones);
                    if (!d.isShowing())
                        d.show();
                } else {
                    PopupWindow mPop = new ContactListMenuPopup(context, person.getPerson_name(),
                            person.getAvatar_url(), call_phones);
                    if (!mPop.isShowing()) {
                        mPop.showAtLocation(anchor, Gravity.BOTTOM, 0, KitCommonUtils.getSoftKeyHeight((Activity) context));
                    }
                }
            }
        }
    }

    void setContactActivity(MXContactsActivity contactsActivity) {
        this.mContactsActivity = contactsActivity;
    }

    void clearContactActivity() {
        this.mContactsActivity = null;
    }

    public MXContactsActivity getContactActivity() {
        return this.mContactsActivity;
    }

    public boolean isInputSearchEnable() {
        return inputSearchEnable;
    }

    public void setInputSearchEnable(boolean inputSearchEnable) {
        this.inputSearchEnable = inputSearchEnable;
    }

    public boolean isQuickBtnMailEnable() {
        return quickBtnMail;
    }

    public void setQuickBtnMailEnable(boolean quickBtnMail) {
        this.quickBtnMail = quickBtnMail;
    }

    public boolean isQuickBtnSMSEnable() {
        return quickBtnSMS;
    }

    public void setQuickBtnSmsEnable(boolean quickBtnSMS) {
        this.quickBtnSMS = quickBtnSMS;
    }

    public boolean isQuickBtnChatEnable() {
        return quickBtnChat;
    }

    public void setQuickBtnChatEnable(boolean quickBtnChat) {
        this.quickBtnChat = quickBtnChat;
    }

    public boolean isQuickBtnCallEnable() {
        return quickBtnCall;
    }

    public void setQuickBtnCallEnable(boolean quickBtnCall) {
        this.quickBtnCall = quickBtnCall;
    }

    public boolean isQuickBtnVoiceEnable() {
        return quickBtnVoice;
    }

    public void setQuickBtnVoice(boolean quickBtnVoice) {
        this.quickBtnVoice = quickBtnVoice;
    }

    public ContactDialListener getDialListener() {
        return dialListener;
    }

    public void setDialListener(ContactDialListener dialListener) {
        this.dialListener = dialListener;
    }

    public ContactAdapterListener getContactAdapterListener() {
        return contactAdapterListener;
    }

    public void setContactAdapterListener(ContactAdapterListener contactAdapterListener) {
        this.contactAdapterListener = contactAdapterListener;
    }

    public int getCompanyOptionOrder() {
        return companyOptionOrder;
    }

    public void setCompanyOptionOrder(int companyOptionOrder) {
        this.companyOptionOrder = companyOptionOrder;
    }

    public int getOcuOptionOrder() {
        return ocuOptionOrder;
    }

    public void setOcuOptionOrder(int ocuOptionOrder) {
        this.ocuOptionOrder = ocuOptionOrder;
    }

    public int getMultiChatOptionOrder() {
        return multiChatOptionOrder;
    }

    public void setMultiChatOptionOrder(int multiChatOptionOrder) {
        this.multiChatOptionOrder = multiChatOptionOrder;
    }

    public int getVipOptionOrder() {
        return vipOptionOrder;
    }

    public void setVipOptionOrder(int vipOptionOrder) {
        this.vipOptionOrder = vipOptionOrder;
    }

    public int getMineDeptOptionOrder() {
        return mineDeptOptionOrder;
    }

    public void setMineDeptOptionOrder(int mineDeptOptionOrder) {
        this.mineDeptOptionOrder = mineDeptOptionOrder;
    }

    public CustomOptionClickListener getCustomOptionClickListener() {
        return onCustomOptionClickListener;
    }

    public void setCustomOptionClickListener(CustomOptionClickListener listener) {
        this.onCustomOptionClickListener = listener;
    }

    public void addCustomContactOption(CustomContactOption customOption) {
        if (customOption != null && customOption.getUniqueKey() != null && !"".equals(customOption.getUniqueKey()))
            this.customOptions.add(customOption);
    }

    public List<CustomContactOption> getCustomOptions() {
        return customOptions;
    }

    public OnSearchClickListener getSearchClickListener() {
        return searchClickListener;
    }

    public void setSearchClickListener(OnSearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    public boolean isIsShowSelectedName() {
        return isShowSelectedName;
    }

    public void setIsShowSelectedName(boolean isShowSelectedName) {
        this.isShowSelectedName = isShowSelectedName;
    }

    public ConfigurationContactListener getConfigurationContactListener() {
        return configurationContactListener;
    }

    public void setConfigurationContactListener(ConfigurationContactListener configurationContactListener) {
        this.configurationContactListener = configurationContactListener;
    }

    public void addContactUserSelectListener(String tagId, OnContactUserSelectListener listener) {
        contactUserSelectListenerMaps.put(tagId, listener);
    }

    public void onContactUserSelectResult(String tagId, final ContactsResult result) {

        final OnContactUserSelectListener listener = contactUserSelectListenerMaps.get(tagId);
        if (listener != null) {
            listener.onUserSelect(tagId, result);
        }

    }

    public void onConversationMemberSelectResult(String tagId, boolean isMutable, final String originalResult) {
        final OnContactUserSelectListener listener = contactUserSelectListenerMaps.get(tagId);
        if (listener != null) {
            listener.onConversationMemberSelect(tagId, isMutable, originalResult);

        }
    }

    public void addHandleSelectResultListener(String tagId, MXShouldInterceptSelectResult listener) {
        handleSelectResultMaps.put(tagId, listener);
    }

    public void removeHandleSelectResultListener(String tagId) {
        handleSelectResultMaps.remove(tagId);
    }

    public MXShouldInterceptSelectResult getHandleSelectResultListener(String tagId) {
        return handleSelectResultMaps.get(tagId);
    }

    public void clearHandleSelectResultListener() {
        handleSelectResultMaps.clear();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getHeaderView() {
        return this.headerView;
    }

    public void setBackListener(HomeScreenBackListener listener) {
        backListener = listener;
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public void setContactLauncher(String launchUrl) {
        this.launchUrl = launchUrl;
    }

    public String getContactLauncher() {
        return launchUrl;
    }

    /**
     * Collects people from the repository's contact map whose key starts with "user" and casts
     * each to ContactPeople. A new list is returned on each call, and an empty map gives an empty
     * list.
     */
    public List<ContactPeople> getHasSelectedPersons() {
        List<ContactPeople> contactPoples = new ArrayList<ContactPeople>();
        Map<String, IContact> peoplePeoples = ContactRepository.getInstance().getContacts();
        for (String key : peoplePeoples.keySet()) {
            if (key.startsWith("user"))
                contactPoples.add((ContactPeople) peoplePeoples.get(key));
        }
        return contactPoples;
    }

    /**
     * Returns the first stored department whose full name equals the argument; TextUtils.equals
     * treats two nulls as equal. HashMap order is undefined, so when two departments share a full
     * name either one may be returned.
     */
    public ContactDepartment getContactDepartment(String departmentName) {
        if (contactDepartmentMap.isEmpty())
            return null;
        Set<String> keys = contactDepartmentMap.keySet();
        for (String key : keys) {
            ContactDepartment contactDepartment = contactDepartmentMap.get(key);
            if (contactDepartment != null && TextUtils.equals(departmentName, contactDepartment.getFull_name()))
                return contactDepartment;
        }
        return null;
    }

    /**
     * Storing under an existing tag ID replaces the earlier department.
     */
    public void addContactDepartment(String tagID, ContactDepartment ContactDepartment) {
        contactDepartmentMap.put(tagID, ContactDepartment);
    }

    public ContactDepartment getContactDepartmentByKey(String tagID) {
        return contactDepartmentMap.get(tagID);
    }

    public void setOriginalSelectedUsers(JSONArray jsonArray) {
        this.originalSelectedUsers = jsonArray;
    }

    public JSONArray getOriginalSelectedUsers() {
        return originalSelectedUsers;
    }

    public void setDrawerLockModeListener(MXDrawerLockModeListener drawerLockModeListener) {
        this.drawerLockModeListener = drawerLockModeListener;
    }

    public MXDrawerLockModeListener getDrawerLockModeListener() {
        return drawerLockModeListener;
    }

    /**
     * 返回当前用户是否有权查看联系人.
     *
     * @return true: 能查看联系人; false: 不能查看联系人。
     */
    public boolean isShowContactsEnabled() {
        // Each of the four permission checks follows the same steps: no current user, no current
        // identity, or no ClientSettings for the account ID all give false. Otherwise the matching
        // settings flag is returned.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null)
            return false;
        int accountID = account.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(accountID);
        if (clientSettings == null)
            return false;
        else
            return clientSettings.isShow_contacts();
    }

    /**
     * 返回当前用户是否有权添加新好友.
     *
     * @param context Android Context.
     * @return true: 有权添加新好友; false: 无权添加新好友.
     */
    public boolean isAddNewFriendEnabled(Context context) {
        // The context argument is not used; the answer comes only from the cached ClientSettings
        // friends-system flag.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null)
            return false;
        int accountID = account.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(accountID);
        if (clientSettings == null)
            return false;
        else
            return clientSettings.isFriends_system();
    }

    /**
     * 返回是否禁用添加本地联系人.
     *
     * @return false:启用添加本地联系人; true:不启用添加本地联系人.
     */
    public boolean isDisableUserContactAddActionEnabled() {
        // When the user or settings are missing, false is returned, which here reads as adding
        // being enabled.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null)
            return false;
        int accountID = account.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(accountID);
        if (clientSettings == null)
            return false;
        else
            return clientSettings.isDisable_user_contact_add_action();
    }

    /**
     * 返回是否禁用删除本地个人联系人.
     *
     * @return false:启用删除本地个人联系人; true:不启用删除本地个人联系人.
     */
    public boolean isDisableUserContactDeleteActionEnabled() {
        // As with the add check, missing user or settings give false, meaning delete is not
        // disabled.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null)
            return false;
        int accountID = account.getAccount_id();
        ClientSettings clientSettings = CacheManager.getInstance().getClientSettings(accountID);
        if (clientSettings == null)
            return false;
        else
            return clientSettings.isDisable_user_contact_delete_action();
    }

    /**
     * 显示拨打对话框
     */
    public void showPhoneDialog(Context context, ContactPeople person, View anchor) {
        // Without a current user and identity, nothing is shown, including no keyboard hide.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null)
            return;

        //隐藏输入法
        context.sendBroadcast(new Intent("com.welbefen.hide.soft.input"), MXKit.getInstance().getAppSignaturePermission());

        // The conversation is looked up by the current identity's ID, not the account ID used by
        // the permission checks.
        int accountId = account.getCurrentIdentity().getId();
        Conversation conversation = ChatDatabase.getInstance(context).findConversationByInterlocutor(person.getPerson_id(), accountId, null, false);
        if (conversation != null) {
            showVideoChooseTypeDialog(context, conversation, person, anchor);
        } else {
            // The person is cached first, before the server request, so that the contact's details
            // are stored locally even if the fetch fails.
            CacheEngine.getInstance(context).savePersonFromContact(person);
            //如果会话不存在，从服务器获取并保存到本地
            new ConversationService().getSingleConversation(String.valueOf(person.getPerson_id()), new ViewCallBack(context) {

                @Override
                public void success(Object result) {
                    // A null server result ends here, so no dialog appears at all.
                    if (result == null)
                        return;
                    Conversation conversation = (Conversation) result;
                    ChatDatabase.getInstance(context).saveConversation(conversation, true);
                    showVideoChooseTypeDialog(mContext, conversation, person, anchor);
                }

                @Override
                public void failure(final MXError error) {
                    // On failure the dialog still opens with a null conversation. The phone option
                    // still works, but voice and video return early in startMeeting.
                    showVideoChooseTypeDialog(mContext, null, person, anchor);
                }
            });
        }

    }

    /**
     * Shows the phone, voice or video chooser. Voice maps to startMeeting mode 1 and video to mode
     * 0, and the phone option falls back to call() with the same anchor.
     */
    private void showVideoChooseTypeDialog(final Context context, final Conversation conversation, final ContactPeople person, final View anchor) {
        final MXMeetingBottomDialog dialog = new MXMeetingBottomDialog(context, true);
        dialog.setOnClickEventListener(new OnClickEventListener() {

            @Override
            public void onClickEventListener(View view, String eventType) {
                switch (eventType) {
                    case "TYPE_PHONE":
                        call(context, person, anchor);
                        break;
                    case "TYPE_VOICE":
                        startMeeting(context, conversation, 1);
                        break;
                    case "TYPE_VIDEO":
                        startMeeting(context, conversation, 0);
                        break;
                }
                // The dialog is dismissed after any event, including event types that match no
                // case.
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Starts a call broadcast for a one-to-one conversation. It first uses the local database, and
     * if no local row exists it fetches the conversation from the server and saves it. On a null
     * result or a failure nothing is started.
     */
    public void startConferenceQuickly(Context context, int interlocutor_id, int owner_id, int video_or_voice) {
        Conversation conversation = ChatDatabase.getInstance(context).findConversationByInterlocutor(interlocutor_id, owner_id, null, false);
        if (conversation == null) {
            new ConversationService().getSingleConversation(String.valueOf(interlocutor_id), new ViewCallBack(context) {

                @Override
                public void success(Object result) {
                    super.success(result);
                    if (result == null)
                        return;
                    Conversation conversation = (Conversation) result;
                    ChatDatabase.getInstance(context).saveConversation(conversation, true);
                    startConference(context, conversation, video_or_voice);
                }

                @Override
                public void failure(final MXError error) {
                    super.failure(error);
                }
            });
        } else {
            startConference(context, conversation, video_or_voice);
        }
    }

    private void startConference(Context context, Conversation conversation, int video_or_voice) {
        Intent intent = new Intent();
        intent.setAction("com.welbefen.client.video.callback");
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // The intent is created before this check, but a missing user or identity returns before
        // anything is sent.
        if (account == null || account.getCurrentIdentity() == null)
            return;
        AppConfig ac = AppCenterController.getInstance().getAppConfigByScheme(context, "video://", account.getCurrentIdentity().getId());
        // If no app is configured for the scheme, a toast is shown and no broadcast is sent.
        if (ac == null) {
            KitCommonUtils.showToast(context, context.getString(R.string.mx_app_store_app_install_alert), Toast.LENGTH_SHORT);
            return;
        }
        intent.putExtra("appID", ac.getAppID());
        //获得配置好的视频服务器地址
        String params = AppCenterManager.getAppLauncherParamsById(context, ac.getAppID());
        // The launcher parameters are passed on unchanged, and below they are also parsed as a
        // JSON object to look for the av_sdk key.
        intent.putExtra("video_server_address", params);
        intent.putExtra("from_single", true);
        //随机生成room的id
        UUID uuid = UUID.randomUUID();
        // A random UUID string of 36 characters with hyphens serves as the room ID.
        String room_id = uuid.toString();
        JSONObject serverAddressJson = JSON.parseObject(params);
        String avUrl = serverAddressJson.getString("av_sdk");
        // When the av_sdk key is present, hyphens are removed, so the 36-character UUID becomes 32
        // hex characters.
        if (avUrl != null) {
            room_id = room_id.replace("-", "");
        }
        intent.putExtra("conversation_room_id", room_id);
        // Only when the conversation ID differs from -999 are the room name, the callee's IDs and
        // name, and both avatars added. The caller ID and mode are added in either case.
        if (conversation.getConversation_id() != -999) {
            intent.putExtra("conversation_room_name", String.valueOf(conversation.getConversation_id()));
            intent.putExtra("call_in_user_id", conversation.getInterlocutor_user_ids());
            intent.putExtra("call_in_user_name", conversation.getInterlocutor_user_name());
            intent.putExtra("avatar_url", conversation.getAvatar_url());
            intent.putExtra("my_avatar_url", account.getCurrentIdentity().getAvatar_url());
        }
        intent.putExtra("call_out_user_id", account.getCurrentIdentity().getId());

        intent.putExtra("video_or_voice", video_or_voice);
        intent.putExtra("mode", 0);
        // Sent as a broadcast guarded by the kit's signature permission rather than started as an
        // activity.
        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }

    /**
     * Returns without action for a null conversation or a missing user or identity. Otherwise it
     * hands the conversation, the account and the mode (1 voice, 0 video, as used by the chooser)
     * to the video helper.
     */
    private void startMeeting(Context context, Conversation conversation, int video_or_voice) {

        if (conversation == null) {
            return;
        }


        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null)
            return;
        XYVideoHelper videoHelper = XYVideoHelper.getInstance();
        videoHelper.startCall(context, conversation, account, video_or_voice);
    }

    /**
     * Host callback receiving a drawer lock mode value; the int is passed through untouched.
     */
    public interface MXDrawerLockModeListener {
        void setDrawerLockMode(int mode);
    }

    /**
     * Back-press hook for the contacts home screen; the boolean is returned to the caller.
     */
    public interface HomeScreenBackListener {
        boolean onBack(Context context);
    }

    /**
     * Per-tag hook that is given the selection result and its parameters; its boolean answer is
     * returned by whoever calls it.
     */
    public interface MXShouldInterceptSelectResult {
        boolean handleSelectResult(Activity context, ContactsResult result, ContactsParams params);
    }

    /**
     * Callbacks for people chosen in the picker and for conversation members, both routed by tagId
     * through the select-listener map.
     */
    public interface OnContactUserSelectListener {
        void onUserSelect(String tagId, ContactsResult result);

        void onConversationMemberSelect(String tagId, boolean isMutable, String originalResult);
    }

    /**
     * Supplies launcher strings for the default, multi and single contact screens, based on the
     * picker parameters.
     */
    public interface ConfigurationContactListener {
        String getDefaultContactLauncher(ContactsParams params);

        String getMultiContactLauncher(ContactsParams params);

        String getSingleContactLauncher(ContactsParams params);
    }

    public interface OnSearchClickListener {
        public void onSearchClick();
    }

    public interface CustomOptionClickListener {
        public void onClick(Context context, String tag);
    }

    public interface ContactDialListener {
        public void onDial(Context context, String name, String avatarUrl, String phoneNumber);
    }

    /**
     * Lets the host supply a ConfigurationContactListener on demand through getAdapter.
     */
    public interface ContactAdapterListener {
        public ConfigurationContactListener getAdapter();
    }

    /**
     * Result of checkContactUpdateOut: success(true) when the server offers a file with a URL and
     * non-zero size, success(false) otherwise, fail on an error.
     */
    public interface MXUpdateCallBack {
        void fail(MXError error);

        void success(boolean hasUpdate);
    }

    void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener listener) {
        this.networkSwitchListener = listener;
    }

    /**
     * The switchType value is forwarded unchanged; with no listener set the call is ignored.
     */
    public void switchNetwork(int switchType) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(switchType);
        }
    }

    /**
     * 下载本地通讯录，更新前弹出提示.
     *
     * @param context   Android Context.
     * @param accountID 要下载通讯录的账户ID.
     * @param callback  下载结果回调.
     */
    public void downLoadContact(final Context context, final int accountID, final boolean updateLocalData, final MXDownLoaderCallback callback) {
        // Same as the full overload with the Wi-Fi warning turned on.
        downLoadContact(context, accountID, updateLocalData, true, callback);
    }

    /**
     * 下载本地通讯录.
     *
     * @param context         Android Context.
     * @param accountID       要下载通讯录的账户ID.
     * @param showWaringAlert 是否在未连接 Wi-Fi 时于更新前弹出提示.
     * @param callback        下载结果回调.
     */
    public void downLoadContact(final Context context, final int accountID, final boolean updateLocalData, final boolean showWaringAlert, final MXDownLoaderCallback callback) {
        // The update check runs first, and only an update with a file URL and non-zero size leads
        // to a download. A null result or no update ends without any callback to the caller.
        checkContactDataUpdate(context, accountID, new ViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // A check failure reaches the caller only as onError with the error message.
                callback.onError(error.getMessage());
            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (result == null)
                    return;
                final ContactsDataUpdateInfo updateInfo = (ContactsDataUpdateInfo) result;
                if (updateInfo.getFile_url() != null && updateInfo.getFile_size() != 0) {
                    // 未连接 Wi-Fi 时下载前弹窗提示
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    boolean netWorkAvaliable = KitCommonUtils.isNetworkAvailable(context);
                    boolean wifiConnected = false;
                    // Wi-Fi counts as connected only when the Wi-Fi network info exists, is
                    // available and reports the CONNECTED detailed state.
                    if (wifiNetInfo != null && wifiNetInfo.isAvailable()) {
                        if (wifiNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                            wifiConnected = true;
                        }
                    }
                    // The warning appears only when some network is up, it is not Wi-Fi, and the
                    // caller asked for it. With no network at all, the download is attempted
                    // without asking. If the user cancels, no callback fires.
                    if (netWorkAvaliable && !wifiConnected && showWaringAlert) {
                        showWaringDialog(context, new DialogPositiveListener() {

                            @Override
                            public void positive() {
                                downloadContactDatabase(context, accountID, updateInfo, updateLocalData, callback);
                            }
                        });
                    } else {
                        downloadContactDatabase(context, accountID, updateInfo, updateLocalData, callback);
                    }
                }
            }
        });
    }

    /**
     * Reports whether an update exists without downloading, using the stored data version for the
     * account. A null server result calls neither success nor fail.
     */
    public void checkContactUpdateOut(final Context context, final int accountID, final MXUpdateCallBack callBack) {
        String versions = MXPreferenceEngine.getInstance(context).getContactsDataVersion(accountID);
        PersonInfoService service = new PersonInfoService();
        service.checkUpdate(versions, new ViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                callBack.fail(error);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (result == null)
                    return;

                ContactsDataUpdateInfo updateInfo = (ContactsDataUpdateInfo) result;
                if (updateInfo.getFile_url() != null && updateInfo.getFile_size() != 0) {
                    callBack.success(true);
                } else {
                    callBack.success(false);
                }
            }
        });
    }

    /**
     * Shared by downLoadContact: sends the locally stored contacts data version so the server can
     * decide whether a newer file exists.
     */
    void checkContactDataUpdate(Context context, int accountID, ViewCallBack callBack) {

        String versions = MXPreferenceEngine.getInstance(context).getContactsDataVersion(accountID);
        PersonInfoService service = new PersonInfoService();
        service.checkUpdate(versions, callBack);
    }

    /**
     * Downloads the update under a temporary name in the SD-card databases folder. On completion
     * the MD5 is checked, the file is copied into the app ROM cache under the final name, and the
     * version, date and size are recorded.
     */
    void downloadContactDatabase(final Context context, int accountID, final ContactsDataUpdateInfo updateInfo, final boolean updateLocalData, final MXDownLoaderCallback callback) {
        // For account 12 and version 7, the final name is "LOCALCONTACT_12.db" and the temporary
        // download name is "LOCALCONTACT_12.db7", so a partial file never carries the final name.
        final String filePath = "LOCALCONTACT_" + accountID + ".db";
        final String tmpPath = filePath + updateInfo.getVersion();
        // The target folder is created if needed, because the downloader writes into this same
        // path.
        File desPath = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases");
        if (!desPath.isDirectory()) {
            desPath.mkdirs();
        }
        // The download target has the server's file URL and the temporary name; progress and
        // results come back through the observer below.
        FilePO target = new FilePO();
        target.setDownload_url(updateInfo.getFile_url());
        target.setName(tmpPath);
        target.setListener(new DownloadObserver() {

            @Override
            public void start() {
                callback.onStart();
            }

            @Override
            public void progress(long current, long total) {
                callback.onProgress(current, total);
            }

            @Override
            public void completed() {
                // The downloaded file is read from the SD-card folder and the destination is the
                // ROM-cache copy. If the download file is missing, this returns without calling
                // onCompelte.
                File downloadFile = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases/", tmpPath);
                File cacahFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", filePath);
                if (!downloadFile.exists())
                    return;
                // Only a file whose MD5 matches the server value replaces the current database.
                if (md5Avaliable(downloadFile, updateInfo)) {
                    // 删除目标数据库
                    ContactDataStore.getInstance(context).clear();
                    if (cacahFile.exists()) {
                        cacahFile.delete();
                    }
                    try {
                        InputStream in = new FileInputStream(downloadFile);
                        File cacheFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases");
                        if (!cacheFile.isDirectory()) {
                            cacheFile.mkdirs();
                        }
                        // Copied in 1024-byte chunks until read returns no more bytes.
                        OutputStream out = new FileOutputStream(new File(cacheFile, filePath));
                        // 创建存放文件内容的数组
                        byte[] buff = new byte[1024];
                        // 所读取的内容使用n来接收
                        int n;
                        // 当没有读取完时,继续读取,循环
                        while ((n = in.read(buff)) > 0) {
                            // 将读取的内容,写入到output流中
                            out.write(buff, 0, n);
                        }
                        // 刷新此缓冲的输出流
                        out.flush();
                        // 关闭流
                        out.close();
                        in.close();

                        // 删除下载数据库
                        downloadFile.delete();

                        // The new version is saved only after a successful copy, so a failed copy
                        // leaves the old version and the next check offers the update again.
                        MXPreferenceEngine.getInstance(context).saveContactsDataVersion(updateInfo.getVersion(), accountID);
                        // The saved date uses the date pattern from the mx_date_format_y_m_d
                        // string resource at the current time.
                        SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d));
                        String date = format.format(new Date());
                        MXPreferenceEngine.getInstance(context).saveContactsDataDate(date, accountID);
                        MXPreferenceEngine.getInstance(context).saveContactsDataSize(updateInfo.getFile_size(), accountID);
                    } catch (Exception e) {
                        // A copy error is only printed, and onCompelte below is still called.
                        e.printStackTrace();
                    }
                } else {

                    // A hash mismatch deletes the download and keeps the existing database and
                    // version.
                    if (downloadFile.exists()) {
                        // 删除下载的库
                        downloadFile.delete();
                    }
                }
                // Called after a successful copy, a failed copy, or a hash mismatch alike; only a
                // missing download file skips it.
                callback.onCompelte();
            }

            @Override
            public void error(String message) {
                callback.onError(message);
            }

        });
        // The downloader writes into the same SD-card databases folder that completed() reads
        // from, and the caller's updateLocalData flag is passed along.
        DownloaderManager.getInstance(context).startDownload(target, MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases/", true, false, updateLocalData);
    }

    /**
     * 搜索联系人.
     *
     * @param context      Android Context.
     * @param keyword      搜索关键字.
     * @param return_total 是否返回总数.
     * @param all          是否查询全部下级部门人员.
     * @param onlyOnline   是否只查询在线人员.
     * @param callback     搜索结果回调
     */
    public void searchContact(final Context context, String keyword, int return_total, boolean all, boolean onlyOnline, final MXCommonCallBack callback) {
        // Thin wrapper: the repository result is passed to onSuccess unchanged, and errors go to
        // mxError after ViewCallBack's own handling.
        ContactRepository.getInstance().searchPeopleByMode(keyword, return_total, all, onlyOnline, new ViewCallBack(context) {
            @Override
            public void success(Object result) {
                super.success(result);
                callback.onSuccess(result);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                callback.mxError(error);
            }
        });
    }

    /**
     * 根据部门ID获取联系人
     *
     * @param context      Context
     * @param departmentID 要查询的部门ID
     * @param return_total 是否返回总数
     * @param c_type       查询类型
     * @param showAll      是否包括子子部门
     * @param onlyOnline   是否只查询在线人员
     * @param keyword      按名字搜索
     * @param callback     查询结果回调
     */
    public void getContactInfoByDeptId(final Context context, int departmentID, int return_total,
                                       int c_type, boolean showAll, boolean onlyOnline, String keyword,
                                       final MXCommonCallBack callback) {
        // Passes the filters to the repository with a true flag fixed by this method, and forwards
        // the result or error as is.
        ContactRepository.getInstance().loadPeopleByKeyword(departmentID, return_total, c_type, showAll, onlyOnline, keyword, true, new ViewCallBack(context) {
            @Override
            public void success(Object result) {
                super.success(result);
                callback.onSuccess(result);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                callback.mxError(error);
            }
        });
    }

    /**
     * 获取所有的部门结构，以 JSON 字符串回调。
     */
    public void getContactAllDept(final Context context, final MXCommonCallBack callback) {
        // The repository result is cast to a fastjson JSONArray and returned as its JSON text. A
        // result of another type would fail at the cast.
        ContactRepository.getInstance().loadCompanyContacts(new ViewCallBack(context) {
            @Override
            public void success(Object result) {
                super.success(result);
                com.alibaba.fastjson.JSONArray membersArray = (com.alibaba.fastjson.JSONArray) result;
                callback.onSuccess(membersArray.toString());
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                callback.mxError(error);
            }
        });
    }

    /**
     * 根据部门ID获取人员信息
     *
     * @param context      Context
     * @param departmentID 部门ID
     * @param onlyOnline   是否只查询当前在线
     * @param callback     查询结果回调
     */
    public void getPersonInfoByDeptID(final Context context, int departmentID, boolean showMe, boolean showSub, boolean onlyOnline,
                                      final MXCommonCallBack callback) {
        // Forwards department ID, show-self, include-sub-departments and online-only flags, then
        // passes the result through unchanged.
        ContactRepository.getInstance().loadOnlineStatus(departmentID, showMe, showSub, onlyOnline, new ViewCallBack(context) {

            @Override
            public void success(Object result) {
                super.success(result);
                callback.onSuccess(result);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                callback.mxError(error);
            }
        });

    }

    /**
     * The registered contacts activity, when present, replaces the given activity as the starting
     * context for the add-contact screen.
     */
    public void addContacts(Activity context) {
        if (mContactsActivity != null) {
            context = mContactsActivity;
        }
        Intent intent = new Intent(context, AddPersonalContactActivity.class);
        context.startActivity(intent);
    }

    /**
     * The type argument travels as the public-account category ID extra read by
     * ContactPublicGridActivity.
     */
    public void addOcu(Context context, int type) {
        Intent intent = new Intent(context, ContactQueryByStarActivity.class);
        intent.putExtra(ContactPublicGridActivity.OCU_CATEGORY_ID_EXTRA, type);
        context.startActivity(intent);
    }

    public void sendEmail(final Context context, String emailAddr) {
        // Builds a mailto URI and first checks that some activity can handle it. If none can, a
        // toast asks the user to install a mail app.
        Uri uri = Uri.parse("mailto:" + emailAddr);
        final PackageManager packageManager = context.getPackageManager();
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        ResolveInfo info = packageManager.resolveActivity(it, 0);

        if (info != null) {
            // When the kit's mail feature and its mail app are both enabled, the intent is pointed
            // at the built-in compose screen while keeping the mailto data.
            if (FeatureChecker.getInstance(context).isMailEnabled() && MXMail.isMailAppEnable(context)) {
                it.setClass(context, MessageCompose.class);
            }
            context.startActivity(it);
        } else {
            KitCommonUtils.showToast(context, context.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 公众服务列表
     */
    public List<ConversationOCUOwner> getServiceOcuList(Context context, int companyId) {
        // Keeps only owners for which some cached public-account info is marked as a service
        // account with a matching user ID. Each owner is added at most once, since the inner loop
        // stops at the first match.
        List<ConversationOCUOwner> ocuOwners = ChatDatabase.getInstance(context).getOcuOwners(companyId);
        HashMap<String, ConversationOcuInfo> ocuInfoMap = CacheManager.getInstance().getOcuInfoMap();
        List<ConversationOCUOwner> resultList = new ArrayList<ConversationOCUOwner>();
        for (ConversationOCUOwner owner : ocuOwners) {
            for (ConversationOcuInfo info : ocuInfoMap.values()) {
                if (info.isService_ocu() && info.getOcuUserID() == owner.getPublic_person_id()) {
                    resultList.add(owner);
                    break;
                }
            }
        }
        return resultList;
    }

    /**
     * 显示一个警告的对话框
     *
     * @param context  Android Context.
     * @param listener 对话框点击确定监听器.
     */
    final void showWaringDialog(Context context, final DialogPositiveListener listener) {
        // Asks before a download over a non-Wi-Fi network. An exception while building or showing
        // the dialog is printed, and then no download starts.
        try {
            MXDialog.Builder builder = new MXDialog.Builder(
                    context);
            builder.setTitle(R.string.mx_system_tip);
            builder.setMessage(R.string.mx_ask_update_contacts_warning);
            builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                    // Closes the dialog first, then runs the listener, which starts the download.
                    listener.positive();

                }
            });
            builder.setNegativeButton(R.string.mx_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            Dialog dlg = builder.create();
            // Not cancelable, so back or an outside touch cannot close it; only the two buttons
            // do.
            dlg.setCancelable(false);
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    interface DialogPositiveListener {
        void positive();
    }

    /**
     * Computes the file's MD5 through FileHashUtils and compares it with the server value. A null
     * hash, a mismatch or an IOException all give false.
     */
    private boolean md5Avaliable(File file, ContactsDataUpdateInfo updateInfo) {
        try {
            String md5 = FileHashUtils.computeMd5(file);
            if (md5 != null && md5.equals(updateInfo.getMd5())) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Syncs public accounts from a JSON response with an "items" array. Server items are saved as
     * owners along with their catalogs, account info and cached persons, and matching
     * conversations get the new display order and category. Service-account owners present locally
     * but absent from the response are deleted.
     */
    public void handleOcu(Context context, int accountId, String response) {
        List<ConversationOCUOwner> ocuOwners = ChatDatabase.getInstance(context).getOcuOwners(accountId);
        HashMap<String, ConversationOcuInfo> ocuInfoMap = CacheManager.getInstance().getOcuInfoMap();
        // Starts as every current service-account owner. Each one matched by a response item is
        // removed below, so what remains are owners the server dropped.
        List<ConversationOCUOwner> old_ocuOwners = new ArrayList<ConversationOCUOwner>();
        for (ConversationOCUOwner owner : ocuOwners) {
            for (ConversationOcuInfo info : ocuInfoMap.values()) {
                if (info.isService_ocu() && info.getOcuUserID() == owner.getPublic_person_id()) {
                    old_ocuOwners.add(owner);
                    break;
                }
            }
        }

        JSONObject json = JSON.parseObject(response);
        com.alibaba.fastjson.JSONArray items = json.getJSONArray("items");
        List<JSONObject> deleteSelf = new ArrayList<>();
        List<ConversationOCUOwner> owners = new ArrayList<ConversationOCUOwner>();
        List<ConversationOcuInfo> ocuInfos = new ArrayList<ConversationOcuInfo>();
        // Example: local service owners 5 and 8 with response items 5 and 9. Owner 5 is removed
        // from the old list, 8 stays and is deleted at the end, and items 5 and 9 are both saved.
        for (int i = 0; i < items.size(); i++) {
            JSONObject itemOcu = (JSONObject) items.get(i);
            int id = itemOcu.getIntValue("id");
            if (!old_ocuOwners.isEmpty()) {
                for (int k = 0; k < old_ocuOwners.size(); k++) {
                    ConversationOCUOwner ownerOld = old_ocuOwners.get(k);
                    if (ownerOld.getPublic_person_id() == id) {
                        old_ocuOwners.remove(ownerOld);
                        break;
                    }
                }
            }
            // Every item is kept for saving, matched or not.
            deleteSelf.add(itemOcu);
        }
        for (int j = 0; j < deleteSelf.size(); j++) {
            JSONObject jsonOwner = deleteSelf.get(j);
            ConversationOCUOwner owner = new ConversationOCUOwner();
            owner.setRole_code(3);
            owner.setPublic_person_id(jsonOwner.getIntValue("id"));
            owner.setAvatar_url(jsonOwner.getString("avatar_url"));
            owner.setPerson_name(jsonOwner.getString("name"));
            owner.setCurrent_user_id(accountId);

            // The server's top display order is stored on the owner and later copied onto its
            // conversation.
            owner.setTop_display_order(jsonOwner.getIntValue("top_display_order"));

            JSONObject categoryObject = jsonOwner.getJSONObject("category");
            ConversationCatalog catalog = null;
            if (categoryObject != null) {
                int catalogId = categoryObject.getIntValue("id");
                // Only category IDs above zero other than 1 are parsed and cached as catalogs;
                // other categories leave the owner without a catalog.
                if (catalogId > 0 && catalogId != 1) {
                    catalog = new MessageParser().parseCatalog(categoryObject);
                }
                if (catalog != null) {
                    CacheManager.getInstance().saveCatalog(catalog);
                    owner.setCatalog_id(catalog.getId());
                    owner.setCatalog_notify(catalog.isNotify());
                }
            }

            // Public-account info is built only when "ocu_info" is present. It is tied to the
            // owner's public person ID, and its ID and type are copied onto the owner as strings.
            JSONObject ocuObject = jsonOwner.getJSONObject("ocu_info");
            ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
            if (ocuObject != null) {
                ocuInfo.construct(ocuObject);
                ocuInfo.setOcuUserID(owner.getPublic_person_id());

                owner.setOcuID(String.valueOf(ocuInfo.getId()));
                owner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));

                ocuInfos.add(ocuInfo);
            }
            owners.add(owner);
            // Each item is also cached as a person, whether or not it carries public-account info.
            CachePerson person = new CachePerson().parseJson(jsonOwner);
            CacheEngine.getInstance(context).savePerson(person);
        }
        // Owners are saved before their conversations are updated, and only conversations that
        // already exist are touched; none are created here.
        if (!owners.isEmpty()) {
            ChatDatabase.getInstance(context).saveOcuOwners(owners);
            boolean isNeedRefreshConversation = false;
            for (ConversationOCUOwner owner : owners) {
                Conversation conversation = ChatDatabase.getInstance(context).findConversationByOcuIdAndUser(owner.getPublic_person_id(), owner.getCurrent_user_id());
                if (conversation != null) {
                    if (conversation.getDisplay_order() != owner.getTop_display_order()) {
                        conversation.setDisplay_order(owner.getTop_display_order());
                    }
                    // If the conversation already has a category, it is replaced by the owner's
                    // catalog ID, or cleared when the owner has none. An uncategorised
                    // conversation only gains a category when the owner has a catalog.
                    if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id())) {
                        if (owner.getCatalog_id() > 0)
                            conversation.setCategory_id(String.valueOf(owner.getCatalog_id()));
                        else
                            conversation.setCategory_id(null);
                    } else if (owner.getCatalog_id() > 0)
                        conversation.setCategory_id(String.valueOf(owner.getCatalog_id()));
                    // The cached avatar image for the server host plus avatar path is cleared so
                    // the list reloads the image.
                    KitCommonUtils.clearImageDiskCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                    ChatDatabase.getInstance(context).upsertConversation(conversation, false, true);
                    ChatDatabase.getInstance(context).updateInterlocutorNames(conversation);
                    isNeedRefreshConversation = true;
                }
            }
            // The chat list and unread counts refresh only when at least one conversation was
            // changed.
            if (isNeedRefreshConversation && context != null) {
                AppSessionState.getInstance().enterFullScreen();
                ChatController.getInstance().refreshChatList(context);
                KitCommonUtils.sendUnreadDispatch(context, false);
            }
        }
        // Public-account info is saved through both cache calls only when the response had some.
        if (!ocuInfos.isEmpty()) {
            CacheManager.getInstance().saveOcus(ocuInfos, accountId);
            CacheManager.getInstance().saveOcuInfos(ocuInfos, accountId);
        }
        // Deletes the service-account owners left unmatched by the response, after the new owners
        // have been saved.
        if (!old_ocuOwners.isEmpty()) {
            ChatDatabase.getInstance(context).deleteOcuOwners(old_ocuOwners);
        }
    }

}
