/*
 * Singleton front end for contact data used by the contact screens. Remote loads and searches go
 * straight to one static PersonInfoService, and results come back through the ServiceCallback. The
 * count, list and query methods instead read ChatDatabase synchronously and return directly. The
 * option builders combine kit configuration flags, ContactManager orders and resource values into
 * ContactOption entries for the contact home list. Instances come only from getInstance, which
 * also creates the service, so every instance method sees a non-null service; the contacts map is
 * shared state that callers fill through getContacts and that buildParamsJson reads in mode 101.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CustomContactOption;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactOptionDeptGroup;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactRepository {

    /**
     * Created lazily by getInstance; the private constructor leaves no other way to obtain one.
     */
    private static ContactRepository instance;
    /**
     * Static and shared by every forwarding method; getInstance sets it before returning the
     * instance, so instance methods never see it null.
     */
    private static PersonInfoService service;

    public static ContactRepository getInstance() {
        if (instance == null) {
            instance = new ContactRepository();
        }
        if (service == null) {
            service = new PersonInfoService();
        }
        return instance;
    }

    private ContactRepository() {
    }

    /**
     * Insertion order is kept, which fixes the order of newSelectedPersons in buildParamsJson.
     * Nothing in this class adds entries; callers fill it through the live reference from
     * getContacts, and keys that start with user are read as person ids.
     */
    private Map<String, IContact> contacts = new LinkedHashMap<>();

    public void loadDepartments(int companyId, int orderType, ServiceCallback serviceCallback) {
        service.loadDepartments(companyId, orderType, serviceCallback);
    }

    public void loadOrgTree(boolean allDept, int companyId, ServiceCallback serviceCallback) {
        service.updateCommonPerson(allDept, companyId, serviceCallback);
    }

    /**
     * Reads the local ChatDatabase synchronously and returns the count directly, unlike the
     * service methods that answer through a callback.
     */
    public int countPeople(Context context, int position, int isDeptLeader) {
        return ChatDatabase.getInstance(context).countPersonalContact(position, isDeptLeader);
    }

    /**
     * Returns null when the company contact flag is off, so callers must check the result. Unlike
     * the company entry in getContactOptions, no order is set here.
     */
    public ContactOption createCompanyOption(Context context) {
        if (MXKit.getInstance().getKitConfiguration().isContactCompany()) {
            ContactOption companyContactOption = new ContactOption(IContact.ContactType.OPTION_COMPANY);
            companyContactOption.setName(context.getResources().getString(R.string.mx_all_person_contact));
            return companyContactOption;
        }
        return null;
    }

    public List<ContactPeople> getPeopleInDept(Context context, int deptId) {
        return ChatDatabase.getInstance(context).listPersonalContacts(deptId);
    }

    public ContactOption createMineDeptOption(Context context) {
        // A missing mx_contact_show_mine_dept resource counts as false, so this returns null
        // unless the app defines that flag as true.
        boolean showMineDeptOption = ResourceUtils.getBooleanByNameOrDefault(context, "mx_contact_show_mine_dept", false);
        if (showMineDeptOption) {
            ContactOption mineContactOption = new ContactOption(IContact.ContactType.OPTION_MINE_DEPT);
            mineContactOption.setName(context.getResources().getString(R.string.mx_contact_mine_dept_option));
            return mineContactOption;
        }
        return null;
    }

    /**
     * Each name in the mx_contact_custom_option_group array names another string array whose first
     * three items are name, custom key and avatar URL; items past the third are ignored. Every
     * group gets the same order from mx_contact_custom_option_group_order (3 when missing), while
     * inOrder keeps its index in the list.
     */
    public List<ContactOptionDeptGroup> getCustomDeptGroups(Context context) {
        String[] strGroups;
        List<ContactOptionDeptGroup> groups = new ArrayList<>();
        strGroups = ResourceUtils.getStringArrayByName(context, "mx_contact_custom_option_group");
        int groupOrder = ResourceUtils.getIntByNameOrDefault(context, "mx_contact_custom_option_group_order", 3);
        // A missing group list gives an empty list, never null.
        if (strGroups == null) return groups;
        for (int i = 0; i < strGroups.length; i++) {
            ContactOptionDeptGroup group = new ContactOptionDeptGroup(IContact.ContactType.OPTION_DEPT_GROUP);
            String[] group_data = ResourceUtils.getStringArrayByName(context, strGroups[i]);
            // Groups whose array is missing or has fewer than three items are skipped, but they
            // still use up an index.
            if (group_data == null) continue;
            if (group_data.length < 3) continue;
            group.setName(group_data[0]);
            group.setCustomKey(group_data[1]);
            group.setInOrder(i);
            group.setAvatarUrl(group_data[2]);
            group.setOrder(groupOrder);
            // First and last are judged by index in strGroups, not by position in the result. With
            // three names where the third array is invalid, groups 0 and 1 are returned, group 0
            // is marked first and no group is marked last.
            if (i == 0) {
                group.setFirst(true);
            }
            if (i == strGroups.length - 1) {
                group.setLast(true);
            }
            groups.add(group);
        }

        return groups;
    }

    /**
     * Collects every enabled option, each gated by kit configuration, a feature check or a
     * resource flag, then sorts them by order, smallest first.
     */
    public List<ContactOption> getContactOptions(Context context) {
        List<ContactOption> contactOptions = new ArrayList<>();
        ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
        boolean isOcuEnabled = MXKit.getInstance().getKitConfiguration().isContactOcu();
        boolean isCompanyContactEnabled = MXKit.getInstance().getKitConfiguration().isContactCompany();
        // With both isContactOcu and isContactCompany off, the VIP and multi-chat orders are
        // rewritten on the shared ContactManager before they are read below. The change stays on
        // the manager after this call.
        if (!isOcuEnabled && !isCompanyContactEnabled) {
            contactManager.setVipOptionOrder(1);
            contactManager.setMultiChatOptionOrder(3);
        }
        List<CustomContactOption> customContactOptions = contactManager.getCustomOptions();
        if (customContactOptions != null && (!customContactOptions.isEmpty())) {
            for (CustomContactOption customContactOption : customContactOptions) {
                ContactOption contactOption = new ContactOption(IContact.ContactType.OPTION_CUSTOM);
                contactOption.setName(customContactOption.getName());
                contactOption.setAvatarUrl(customContactOption.getAvatar());
                contactOption.setCustomKey(customContactOption.getUniqueKey());
                contactOption.setOrder(customContactOption.getOrder());
                contactOptions.add(contactOption);
            }
        }
        // Multi-chat and VIP entries also need FeatureChecker to report IM enabled; the
        // configuration flag alone is not enough.
        if (MXKit.getInstance().getKitConfiguration().isContactMultiChat() && FeatureChecker.getInstance(context).isImEnabled()) {
            ContactOption multiChatOption = new ContactOption(IContact.ContactType.OPTION_MULTICHAT);
            multiChatOption.setName(context.getResources().getString(R.string.mx_multi_chat));
            multiChatOption.setOrder(contactManager.getMultiChatOptionOrder());
            contactOptions.add(multiChatOption);
        }

        if (MXKit.getInstance().getKitConfiguration().isContactOcu()) {
            ContactOption serviceOption = new ContactOption(IContact.ContactType.OPTION_SERVICE);
            serviceOption.setName(context.getResources().getString(R.string.mx_service_contact));
            serviceOption.setOrder(contactManager.getOcuOptionOrder());
            contactOptions.add(serviceOption);
        }

        if (MXKit.getInstance().getKitConfiguration().isContactVip() && FeatureChecker.getInstance(context).isImEnabled()) {
            ContactOption vipContactOption = new ContactOption(IContact.ContactType.OPTION_VIP);
            vipContactOption.setName(context.getResources().getString(R.string.mx_vip_contact));
            vipContactOption.setOrder(contactManager.getVipOptionOrder());
            contactOptions.add(vipContactOption);
        }
        boolean showAllContact = contactManager.isShowContactsEnabled();
        // The company entry needs both the configuration flag and
        // ContactManager.isShowContactsEnabled.
        if (MXKit.getInstance().getKitConfiguration().isContactCompany() && showAllContact) {
            ContactOption companyContactOption = new ContactOption(IContact.ContactType.OPTION_COMPANY);
            companyContactOption.setName(context.getResources().getString(R.string.mx_all_person_contact));
            companyContactOption.setOrder(contactManager.getCompanyOptionOrder());
            contactOptions.add(companyContactOption);
        }
        boolean showMineDeptOption = ResourceUtils.getBooleanByNameOrDefault(context, "mx_contact_show_mine_dept", false);
        if (showMineDeptOption) {
            ContactOption mineContactOption = new ContactOption(IContact.ContactType.OPTION_MINE_DEPT);
            mineContactOption.setName(context.getResources().getString(R.string.mx_contact_mine_dept_option));
            mineContactOption.setOrder(contactManager.getMineDeptOptionOrder());
            contactOptions.add(mineContactOption);
        }
        // Dept groups are added after all other options and all carry the same order value, so
        // they stay together in resource order.
        List<ContactOptionDeptGroup> contactOptionDeptGroups = getCustomDeptGroups(context);
        if (contactOptionDeptGroups != null && (!contactOptionDeptGroups.isEmpty())) {
            contactOptions.addAll(contactOptionDeptGroups);
        }
        // Collections.sort is stable, so options with equal order keep the insertion order used
        // above: custom, multi-chat, service, VIP, company, mine-dept, then dept groups. For
        // example, after the override above, VIP (1) sorts before multi-chat (3).
        Collections.sort(contactOptions, new Comparator<ContactOption>() {
            @Override
            public int compare(ContactOption o1, ContactOption o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
        return contactOptions;
    }

    /**
     * Returns the live map, not a copy; entries callers put here are what buildParamsJson reads in
     * mode 101.
     */
    public Map<String, IContact> getContacts() {
        return contacts;
    }

    public void loadPeople(int startDeptId, int parentDeptId, int orderType, boolean allDept, boolean botResp, ServiceCallback callback) {
        service.loadPeople(startDeptId, parentDeptId, orderType, allDept, botResp, callback);
    }

    public void loadPeopleByKeyword(int startDeptId, int parentDeptId, int orderType, boolean allDept, boolean botResp, String keyword, boolean useCache, ServiceCallback callback) {
        service.loadPeopleByKeyword(startDeptId, parentDeptId, orderType, allDept, botResp, keyword, useCache, callback);
    }

    /**
     * Passes -1 for both the start and the parent department id.
     */
    public void loadPeopleByName(int orderType, boolean allDept, boolean botResp, String keyword, ServiceCallback callback) {
        service.loadPeopleByName(-1, -1, orderType, allDept, botResp, keyword, callback);
    }

    /**
     * When loadDepartmentsFirst is set, the department list is loaded first and cached in the ContactManager
     * before the people are loaded; on failure the people are loaded anyway.
     */
    public void loadDeptTree(Context context, int type, boolean loadDepartmentsFirst, int parentDeptId, boolean allDept, boolean onlyDepts, ServiceCallback callback) {
        if (loadDepartmentsFirst) {
            service.loadDepartmentList(parentDeptId, new ServiceCallback(context) {
                @Override
                public void success(Object obj) {
                    super.success(obj);
                    // A null result skips caching but still falls through to the people load.
                    if (obj != null) {
                        JSONArray response = (JSONArray) obj;
                        ContactListParser parser = new ContactListParser();
                        List<IContact> contactList = parser.parse(response, -999);
                        for (IContact contact : contactList) {
                            // Only ContactDepartment entries are cached; any other IContact the
                            // parser returns is ignored.
                            if (contact instanceof ContactDepartment) {
                                ContactDepartment department = (ContactDepartment) contact;
                                int deptId = department.getDept_id();
                                // The key is the type, a dash and the department id. For example,
                                // type 2 with dept 15 gives "2-15", so the same department gets a
                                // separate key per type.
                                String key = String.valueOf(type).concat("-").concat(String.valueOf(deptId));
                                MXUIEngine.getInstance().getContactManager().addContactDepartment(key, department);
                            }
                        }
                    }
                    // The people load starts only after the loop, so every department is already
                    // cached when the caller's callback fires. allDept, not loadDepartmentsFirst, is what gets
                    // forwarded here.
                    service.loadPeople(-1, -1, parentDeptId, allDept, onlyDepts, callback);
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    // A failed department load is passed to super.failure and the people load then
                    // runs anyway, so the caller's callback still gets a result.
                    service.loadPeople(-1, -1, parentDeptId, allDept, onlyDepts, callback);
                }
            });
        } else {
            // Without the department step nothing is cached and the people load starts at once.
            service.loadPeople(-1, -1, parentDeptId, allDept, onlyDepts, callback);
        }
    }

    public void loadCompanyContacts(ServiceCallback serviceCallback) {
        service.loadCompanyContacts(serviceCallback);
    }

    public void loadGroup(int startDeptId, int parentDeptId, int orderType, String keyword, boolean botResp, boolean isMultiSelect, ServiceCallback callback) {
        service.loadGroup(startDeptId, parentDeptId, orderType, keyword, botResp, isMultiSelect, callback);
    }

    public void searchPersons(int orderType, String keyword, boolean isPublicAccount, boolean isMultiSelect, ServiceCallback callback) {
        // Passes -1 for both department ids and null for the argument between keyword and
        // isPublicAccount.
        service.searchPersons(-1, -1, orderType, keyword, null, isPublicAccount, isMultiSelect, callback);
    }

    public void loadPersonsByIds(List<String> ids, ServiceCallback callback) {
        service.loadPersonsByIds(ids, callback);
    }

    public void loadChatMembers(int startDeptId, int parentDeptId, String keyword, boolean isMultiSelect, String conversationId, ServiceCallback callback) {
        service.loadChatMembers(startDeptId, parentDeptId, keyword, isMultiSelect, conversationId, callback);
    }

    public void loadOnlineStatus(int orderType, boolean isPublicAccount, boolean isMultiSelect, boolean isLoadIndex, ServiceCallback callback) {
        service.loadOnlineStatus(orderType, isPublicAccount, isMultiSelect, isLoadIndex, callback);
    }

    /**
     * Copies each ContactsParams field into an org.json object under a fixed key and returns its
     * string form.
     */
    public String buildParamsJson(ContactsParams params) {
        JSONObject jsonParams = new JSONObject();
        // Any exception is only logged. Keys put before it stay, and the partial object is still
        // returned as a string.
        try {
            jsonParams.put("mode", params.getMode());
            jsonParams.put("startDeptID", params.getStartDeptID());
            jsonParams.put("customDept", params.isCustomDept());
            jsonParams.put("customPersonalContactEnable", params.isCustomPersonalContactEnable());
            jsonParams.put("customDeptIDs", params.getCustomDeptIDs());
            jsonParams.put("isAllDept", params.isAllDept());
            jsonParams.put("personInfo", params.getPersonInfo());
            jsonParams.put("deptSelectAble", params.isDeptSelectAble());
            jsonParams.put("judgeImPermission", params.isJudgeImPermission());
            jsonParams.put("judgeMailPermission", params.isJudgeMailPermission());
            jsonParams.put("headTitle", params.getHeadTitle());
            jsonParams.put("hiddenPhone", params.getStateHiddenPhone());
            jsonParams.put("callbackIndex", params.getCallbackIndex());
            jsonParams.put("allowSelectSelf", params.isAllowSelectSelf());
            jsonParams.put("allowSelectNoPerson", params.isAllowSelectNoPerson());

            // 主动选人
            List<String> selectedPersons = params.getSelectedPersons();
            org.json.JSONArray personsJsonArray = new org.json.JSONArray(selectedPersons);
            jsonParams.put("selectedPersons", personsJsonArray);
            // 主动选择的部门
            List<String> selectedDepts = params.getSelectedDeptIds();
            org.json.JSONArray deptsJsonArray = new org.json.JSONArray(selectedDepts);
            jsonParams.put("selectedDepts", deptsJsonArray);

            // Mode 101 also lists selected people from contacts: each key starting with user has
            // those four letters cut off, so "user42" becomes "42". A key that is just "user"
            // leaves an empty id and is skipped; all other keys are ignored.
            if (params.getMode() == 101) {
                List<String> newSelectedPersons = new ArrayList<>();
                for (String key : contacts.keySet()) {
                    if (key.startsWith("user")) {
                        String userId = key.substring(4);
                        if (!TextUtils.isEmpty(userId)) {
                            newSelectedPersons.add(userId);
                        }
                    }
                }
                org.json.JSONArray newSelectedJsonArray = new org.json.JSONArray(newSelectedPersons);
                jsonParams.put("newSelectedPersons", newSelectedJsonArray);
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return jsonParams.toString();
    }

    public void searchPeople(String keyword, int orderType, boolean isMultiSelect, String filter, ServiceCallback serviceCallback) {
        // searchPeople and searchPeopleByMode share service.searchPeople: this one fixes the mode
        // flag to false and passes the filter, while the other passes its mode and a null filter.
        service.searchPeople(keyword, orderType, false, isMultiSelect, filter, serviceCallback);
    }

    public void searchPeopleByMode(String keyword, int orderType, boolean mode, boolean isMultiSelect, ServiceCallback serviceCallback) {
        service.searchPeople(keyword, orderType, mode, isMultiSelect, null, serviceCallback);
    }

    public void loadUserByKey(String key, int position, String value, ServiceCallback serviceCallback) {
        service.loadUserByKey(key, position, value, serviceCallback);
    }

    /**
     * Synchronous local search in ChatDatabase, returned directly rather than through a callback.
     */
    public List<IContact> queryContacts(Context context, int position, String value) {
        return ChatDatabase.getInstance(context).searchContacts(position, value);
    }

    public void loadConversation(int position, String value, ServiceCallback serviceCallback) {
        service.loadConversation(position, value, serviceCallback);
    }

    public void loadMembersByIds(int orderType, List<String> list, boolean isMultiSelect, ServiceCallback serviceCallback) {
        service.loadMembersByIds(orderType, list, isMultiSelect, serviceCallback);
    }

}
