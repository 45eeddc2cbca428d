/*
 * Every server call goes through execute, which fills a RequestConfig with the HTTP method, an
 * MXInterface endpoint and form parameters built by params. It runs the request on a
 * RequestExecutor, whose callback converts a successful reply with an optional ResultParser before
 * handing it to the caller's ServiceCallback. CONTACTS is the shared parser for lists of people
 * and departments, and toArray first reduces the reply shapes it may meet to one array. Some
 * parsers also write into ChatDatabase using the callback's context, so those writes happen only
 * when a callback with a context is given. The remaining methods read or write ChatDatabase
 * directly, without a request.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ContactsDataUpdateInfo;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ChatDatabase;
import unnamed.ContactListParser;
import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * The directory service: departments and people of the organisation, a person's detail, the
 * current user's common and VIP contacts (kept on the server and copied into the local
 * database), the offline directory and the circle group members used for mentions. Lists of
 * people and departments reach the callback as List&lt;IContact&gt;.
 */
public class PersonInfoService {

    /** Page size of the department lists. */
    private static final int PAGE_SIZE = 20;

    /** Turns a reply into what the caller's callback receives. */
    private interface ResultParser {
        /**
         * Returns the object handed to success; it may cast the reply and so throw on an
         * unexpected shape.
         */
        Object parse(Object response);
    }

    /**
     * Holds no state, so one instance serves every request; it builds a new ContactListParser per
     * reply and passes the constant -999 as the parser's second argument.
     */
    private static final ResultParser CONTACTS = new ResultParser() {
        @Override
        public Object parse(Object response) {
            return new ContactListParser().parse(toArray(response), -999);
        }
    };

    /**
     * Reduces a reply to one array. An array is returned as is, and an object with items yields
     * that array (null if items is null). Any other object is read as a department's children, and
     * anything else yields an empty array. For example, {departments:[d1], users:[u1, u2]} becomes
     * [d1 marked as a department, u1, u2].
     */
    private static JSONArray toArray(Object response) {
        if (response instanceof JSONArray) {
            return (JSONArray) response;
        }
        if (response instanceof JSONObject) {
            JSONObject json = (JSONObject) response;
            if (json.containsKey("items")) {
                return json.getJSONArray("items");
            }
            // a department's children: its sub-departments first, then its people
            JSONArray members = new JSONArray();
            if (json.getJSONArray("departments") != null) {
                for (Object d : json.getJSONArray("departments")) {
                    ((JSONObject) d).put("type", "department");
                    members.add(d);
                }
            }
            if (json.getJSONArray("users") != null) {
                members.addAll(json.getJSONArray("users"));
            }
            return members;
        }
        return new JSONArray();
    }

    /**
     * Skips pairs whose value is null, which is how optional flags are left out: params("all",
     * null, "limit", 20) yields only limit=20. Values go through String.valueOf, so a false
     * boolean would still be sent, which is why callers pass "true" or null. A trailing unpaired
     * name is dropped.
     */
    private static List<NameValuePair> params(Object... pairs) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                list.add(new BasicNameValuePair(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1])));
            }
        }
        return list;
    }

    /**
     * The same flow as GroupService.execute; a null parser passes the raw reply on.
     */
    private void execute(MXMethod method, MXInterface face, List<NameValuePair> params, ServiceCallback callback, final ResultParser parser) {
        RequestConfig config = new RequestConfig();
        config.setMethod(method);
        config.applyInterface(face);
        config.setFormParams(params);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object object) {
                // The parser runs before the caller is told, so any database writes it makes are
                // finished by the time success is called.
                Object result = parser == null ? object : parser.parse(object);
                if (mCallBack != null) {
                    mCallBack.success(result);
                }
            }

            @Override
            public void failure(MXError error) {
                if (mCallBack != null) {
                    mCallBack.failure(error);
                }
            }
        };
        responseCallback.setViewCallBack(callback);
        new RequestExecutor(responseCallback).execute(config);
    }

    /**
     * Lists the children (sub-departments, then people) of a department after the paging cursor:
     * the last department and the last person already shown, -1 for none.
     */
    private void loadMembers(int deptId, int lastDeptId, int lastUserId, boolean allDept, boolean onlyDepts, int limit, String keyword, ServiceCallback callback) {
        // last_dept_id, last_user_id and limit are always sent, -1 included. all and
        // only_departments are sent only when true, and q only when the keyword is non-null.
        execute(MXMethod.GET, MXInterface.CONTACT_DEPARTMENT_MEMBERS.insertParam(deptId),
                params("last_dept_id", lastDeptId, "last_user_id", lastUserId, "limit", limit, "all", allDept ? "true" : null,
                        "only_departments", onlyDepts ? "true" : null, "q", keyword), callback, CONTACTS);
    }

    /** Adds a department of the directory to the current user's common contacts. */
    public void loadDepartments(int identityId, int deptId, ServiceCallback callback) {
        // The department id goes as dept_ids to the common-contacts endpoint, and the raw reply is
        // passed on.
        execute(MXMethod.POST, MXInterface.CONTACT_COMMON, params("dept_ids", deptId), callback, null);
    }

    /** Adds a person to the current user's common contacts, or removes them. */
    public void updateCommonPerson(boolean add, int personId, ServiceCallback callback) {
        if (add) {
            execute(MXMethod.POST, MXInterface.CONTACT_COMMON, params("user_ids", personId), callback, null);
        } else {
            // Removal puts the person id in the path rather than in a form field.
            execute(MXMethod.DELETE, MXInterface.CONTACT_COMMON_DELETE.insertParam(personId), null, callback, null);
        }
    }

    /** The departments under a department (all of them for a negative id), as a JSONArray. */
    public void loadDepartmentList(int parentDeptId, ServiceCallback callback) {
        execute(MXMethod.GET, MXInterface.CONTACT_DEPARTMENTS, params("parent_id", parentDeptId), callback, null);
    }

    /** Every department of the organisation, as a JSONArray. */
    public void loadCompanyContacts(ServiceCallback callback) {
        execute(MXMethod.GET, MXInterface.CONTACT_DEPARTMENTS, null, callback, null);
    }

    /**
     * One page of a department's children (the top-level departments for 0 or a negative id).
     */
    public void loadPeople(int lastDeptId, int lastUserId, int deptId, boolean allDept, boolean onlyDepts, ServiceCallback callback) {
        // Any non-positive id lists the top-level departments (parent_id=0) instead. That branch
        // pages by last_dept_id only and leaves out lastUserId, allDept and onlyDepts.
        if (deptId <= 0) {
            execute(MXMethod.GET, MXInterface.CONTACT_DEPARTMENTS, params("parent_id", 0, "last_dept_id", lastDeptId, "limit", PAGE_SIZE), callback, CONTACTS);
            return;
        }
        // Otherwise one page of PAGE_SIZE children after the cursor is requested, with no keyword.
        loadMembers(deptId, lastDeptId, lastUserId, allDept, onlyDepts, PAGE_SIZE, null, callback);
    }

    /** The people of a department whose name holds the keyword (the raw JSON, for the host API). */
    public void loadPeopleByKeyword(int deptId, int returnTotal, int type, boolean allDept, boolean onlyOnline, String keyword, boolean useCache, ServiceCallback callback) {
        // all and online are sent only when set, and the raw reply goes to the caller.
        execute(MXMethod.GET, MXInterface.CONTACT_USERS, params("dept_id", deptId, "q", keyword, "all", allDept ? "true" : null,
                "online", onlyOnline ? "true" : null), callback, null);
    }

    /**
     * All the people of a department, up to count (given as text), for selecting the department as
     * a whole.
     */
    public void loadPeopleByName(int lastDeptId, int lastUserId, int deptId, boolean allDept, boolean onlyDepts, String count, ServiceCallback callback) {
        searchPersons(lastDeptId, lastUserId, deptId, count, null, allDept, false, callback);
    }

    /**
     * The people of a department (and of its sub-departments when allDept is set), up to count.
     */
    public void searchPersons(int lastDeptId, int lastUserId, int deptId, String count, String keyword, boolean allDept, boolean multiSelect, ServiceCallback callback) {
        // count is used only when it is a non-empty string of digits; otherwise PAGE_SIZE applies.
        // For example, "100" gives limit 100, while "" or "-5" gives 20. A digit string too large
        // for an int throws NumberFormatException.
        int limit = !TextUtils.isEmpty(count) && TextUtils.isDigitsOnly(count) ? Integer.parseInt(count) : PAGE_SIZE;
        // allDept picks the department-users endpoint; otherwise the department-members endpoint
        // is restricted with only_users=true. Both are parsed with CONTACTS.
        if (allDept) {
            execute(MXMethod.GET, MXInterface.CONTACT_DEPARTMENT_USERS.insertParam(deptId), params("limit", limit, "q", keyword), callback, CONTACTS);
        } else {
            execute(MXMethod.GET, MXInterface.CONTACT_DEPARTMENT_MEMBERS.insertParam(deptId), params("limit", limit, "q", keyword,
                    "only_users", "true"), callback, CONTACTS);
        }
    }

    /**
     * The departments given as comma-separated ids, or one page of a department's children in a
     * picker limited to custom departments.
     */
    public void loadGroup(int lastDeptId, int lastUserId, int deptId, String deptIds, boolean allDept, boolean withPersonal, ServiceCallback callback) {
        // A non-empty id list takes precedence, and the paging cursor is ignored in that case.
        if (!TextUtils.isEmpty(deptIds)) {
            execute(MXMethod.GET, MXInterface.CONTACT_DEPARTMENTS, params("ids", deptIds), callback, CONTACTS);
        } else {
            loadMembers(deptId, lastDeptId, lastUserId, allDept, false, PAGE_SIZE, null, callback);
        }
    }

    /**
     * One page of the departments of a custom department group (its key), after the last
     * department shown.
     */
    public void loadChatMembers(int lastDeptId, int parentDeptId, String groupKey, boolean allDept, String pageSize, ServiceCallback callback) {
        // pageSize is passed as text without checking; a null pageSize drops the limit field.
        execute(MXMethod.GET, MXInterface.CONTACT_DEPARTMENTS, params("group_key", groupKey, "last_dept_id", lastDeptId,
                "limit", pageSize), callback, CONTACTS);
    }

    /** The people with the given ids. */
    public void loadPersonsByIds(List<String> ids, ServiceCallback callback) {
        // Ids are joined with commas, e.g. ["3", "7"] becomes user_ids=3,7; an empty list sends an
        // empty value.
        execute(MXMethod.GET, MXInterface.CONVERSATION_MEMBERS_BY_USER_IDS, params("user_ids", TextUtils.join(",", ids)), callback, CONTACTS);
    }

    /**
     * Copies the current user's common contacts from the server into the local database: the
     * people the server lists are saved, the local ones it no longer lists are removed.
     */
    public void loadMembersByIds(final int identityId, List<String> localIds, boolean showAll, final ServiceCallback callback) {
        // The database copy is made inside the parser, before the caller's success, and is skipped
        // when the callback or its context is null; the parsed list is returned either way.
        execute(MXMethod.GET, MXInterface.CONTACT_COMMON, null, callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                List<IContact> contacts = new ContactListParser().parse(toArray(response), -999);
                saveCommonContacts(callback == null ? null : callback.context, identityId, contacts, true);
                return contacts;
            }
        });
    }

    /**
     * Only ContactPeople entries are stored, and departments in the reply are ignored. With
     * replace set, local entries whose person id is absent from the reply are deleted before the
     * reply's people are saved. The comparison is a nested loop over both lists.
     */
    private void saveCommonContacts(Context context, int userId, List<IContact> contacts, boolean replace) {
        if (context == null) {
            return;
        }
        ChatDatabase db = ChatDatabase.getInstance(context);
        List<ContactPeople> people = new ArrayList<ContactPeople>();
        for (IContact contact : contacts) {
            if (contact instanceof ContactPeople) {
                people.add((ContactPeople) contact);
            }
        }
        if (replace) {
            List<ContactPeople> gone = new ArrayList<ContactPeople>();
            for (ContactPeople local : db.listPersonalContacts(userId)) {
                boolean kept = false;
                for (ContactPeople p : people) {
                    // |= keeps scanning after a match; kept only records whether any id matched.
                    kept |= p.getPerson_id() == local.getPerson_id();
                }
                if (!kept) {
                    gone.add(local);
                }
            }
            db.deleteContacts(gone, userId);
        }
        db.savePersonalContacts(people, userId);
    }

    /**
     * Searches people by name, login name, pinyin, phone or e-mail; fuzzy matches parts of those,
     * otherwise the whole value must match. A positive deptId limits the search to that
     * department, deptIds (comma-separated) to those departments.
     */
    public void searchPeople(String keyword, int deptId, boolean mode, boolean fuzzy, String deptIds, ServiceCallback callback) {
        // deptId is sent only when positive, and exact=true is sent unless fuzzy is set. Results
        // are capped at 50: searchPeople("li", -1, false, true, null, cb) sends only q=li and
        // limit=50.
        execute(MXMethod.GET, MXInterface.CONTACT_USERS, params("q", keyword, "dept_id", deptId > 0 ? deptId : null,
                "dept_ids", deptIds, "exact", fuzzy ? null : "true", "limit", 50), callback, CONTACTS);
    }

    /** Searches people by name or mobile number. */
    public void searchPeople(String keyword, ServiceCallback callback) {
        searchPeople(keyword, -1, false, true, null, callback);
    }

    /** Searches people within the custom departments of a picker. */
    public void loadUserByKey(String keyword, int deptId, String deptIds, ServiceCallback callback) {
        searchPeople(keyword, deptId, false, true, deptIds, callback);
    }

    /** The people of a department with their online state (the raw JSON, for the host API). */
    public void loadOnlineStatus(int deptId, boolean showMe, boolean showSub, boolean onlyOnline, ServiceCallback callback) {
        // showSub picks the endpoint that includes sub-departments. only_users=true is sent in
        // both cases, and online only when set.
        execute(MXMethod.GET, showSub ? MXInterface.CONTACT_DEPARTMENT_USERS.insertParam(deptId)
                : MXInterface.CONTACT_DEPARTMENT_MEMBERS.insertParam(deptId), params("online", onlyOnline ? "true" : null,
                "only_users", "true"), callback, null);
    }

    /** Asks a person to become a contact, with a message. */
    public void loadConversation(int personId, String message, ServiceCallback callback) {
        // Sent as user_id and message; a null message is left out.
        execute(MXMethod.POST, MXInterface.CONTACT_FRIEND_REQUEST, params("user_id", personId, "message", message), callback, null);
    }

    /**
     * A person's detail as a WBPersonExtension; the person is also refreshed in the local common
     * and VIP contact lists.
     */
    public void getPersonDetail(int personId, final int currentUserId, final ServiceCallback callback) {
        // The reply is cast to JSONObject, so another shape throws before anything is saved.
        execute(MXMethod.GET, MXInterface.CONTACT_USER_DETAIL.insertParam(personId), null, callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                WBPersonExtension person = JSON.toJavaObject((JSONObject) response, WBPersonExtension.class);
                // Local copies are refreshed only when a callback with a context is given and
                // currentUserId is not -999. Only lists the person already belongs to are updated,
                // so nobody is added.
                if (callback != null && callback.context != null && currentUserId != -999) {
                    ChatDatabase db = ChatDatabase.getInstance(callback.context);
                    if (db.hasPersonalContact(currentUserId, person.getId())) {
                        db.savePersonalContactFromExtension(person);
                    }
                    if (db.hasVipContact(currentUserId, person.getId())) {
                        db.saveVipContactFromExtension(person);
                    }
                }
                return person;
            }
        });
    }

    /**
     * These methods read or write ChatDatabase directly for the given user, with no server
     * request.
     */
    public boolean isCommonPerson(Context context, int userId, int personId) {
        return ChatDatabase.getInstance(context).hasPersonalContact(userId, personId);
    }

    public boolean isVipPerson(Context context, int userId, int personId) {
        return ChatDatabase.getInstance(context).hasVipContact(userId, personId);
    }

    public void saveCommonPeople(Context context, int userId, List<ContactPeople> people) {
        ChatDatabase.getInstance(context).savePersonalContacts(people, userId);
    }

    /** Removes a person from the local common contacts. */
    public void deleteCommonPerson(Context context, int userId, int personId) {
        ChatDatabase.getInstance(context).countPersonalContact(userId, personId);
    }

    public void saveVipPeople(Context context, int userId, List<ContactPeople> people) {
        ChatDatabase.getInstance(context).saveVipContacts(people, userId);
    }

    public void deleteVipPerson(Context context, int userId, int personId) {
        ChatDatabase.getInstance(context).countVipContact(userId, personId);
    }

    public List<ContactPeople> getVipContacts(Context context, int userId) {
        return ChatDatabase.getInstance(context).getVipContacts(userId);
    }

    /** Adds people (comma-separated ids) to the current user's VIP contacts, or removes one. */
    public void updateVipPerson(boolean add, String personIds, ServiceCallback callback) {
        if (add) {
            execute(MXMethod.POST, MXInterface.CONTACT_VIP, params("user_ids", personIds), callback, null);
        } else {
            // Removal puts personIds into the path as given, whereas the add branch sends them as
            // the user_ids field.
            execute(MXMethod.DELETE, MXInterface.CONTACT_VIP_DELETE.insertParam(personIds), null, callback, null);
        }
    }

    /**
     * Copies the current user's VIP contacts from the server into the local database, removing
     * the local ones the server no longer lists.
     */
    public void fetchVipContacts(final int userId, final List<String> localIds, final ServiceCallback callback) {
        execute(MXMethod.GET, MXInterface.CONTACT_VIP, null, callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                // Unlike loadMembersByIds, stale entries are found from the caller's localIds
                // rather than from the database. Each listed id missing from the reply goes to
                // db.countVipContact; with localIds [1, 2, 5] and reply ids [2, 5], only 1 does.
                // Ids compare as decimal strings, so "05" would not match 5, and a non-numeric
                // local id throws in parseInt.
                List<IContact> contacts = new ContactListParser().parse(toArray(response), -999);
                List<ContactPeople> people = new ArrayList<ContactPeople>();
                List<String> ids = new ArrayList<String>();
                for (IContact contact : contacts) {
                    if (contact instanceof ContactPeople) {
                        people.add((ContactPeople) contact);
                        ids.add(String.valueOf(((ContactPeople) contact).getPerson_id()));
                    }
                }
                if (callback != null && callback.context != null) {
                    ChatDatabase db = ChatDatabase.getInstance(callback.context);
                    if (localIds != null) {
                        for (String id : localIds) {
                            if (!ids.contains(id)) {
                                db.countVipContact(userId, Integer.parseInt(id));
                            }
                        }
                    }
                    // Saving follows the stale-id pass and happens only with a callback context;
                    // the people list is returned either way.
                    db.saveVipContacts(people, userId);
                }
                return people;
            }
        });
    }

    /** Asks the server whether the offline directory has a newer version than the given ones. */
    public void checkUpdate(String versions, ServiceCallback callback) {
        // versions is sent as given, and the reply object is bound to ContactsDataUpdateInfo.
        execute(MXMethod.POST, MXInterface.CONTACT_CHECK_UPDATE, params("versions", versions), callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                return JSON.toJavaObject((JSONObject) response, ContactsDataUpdateInfo.class);
            }
        });
    }

    /** The current user's points, as JSON. */
    public void loadIntegral(ServiceCallback callback) {
        execute(MXMethod.GET, MXInterface.CONTACT_INTEGRAL, null, callback, null);
    }

    /** Asks the server to call the user back on the given number; the reply carries its status. */
    public void waitForCall(String number, ServiceCallback callback) {
        execute(MXMethod.POST, MXInterface.CONTACT_CALLBACK_CALL, params("number", number), callback, null);
    }

    /** One page (from 1) of the members of a circle group, as ContactPeople. */
    public void loadGroupMembers(int groupId, int pageSize, int page, ServiceCallback callback) {
        // Uses the same members endpoint as GroupService.getGroupMembers but parses with CONTACTS,
        // so an object reply's admin and free_leave flags are dropped and only its items remain.
        execute(MXMethod.GET, MXInterface.CIRCLE_GROUP_MEMBERS.insertParam(groupId), params("page", page, "limit", pageSize), callback, CONTACTS);
    }

    /** The members of a circle group whose name holds the keyword, as ContactPeople. */
    public void searchGroupMembers(int groupId, int pageSize, String keyword, ServiceCallback callback) {
        // No page is sent, so only the first pageSize matches come back; a null keyword drops q.
        execute(MXMethod.GET, MXInterface.CIRCLE_GROUP_MEMBERS.insertParam(groupId), params("q", keyword, "limit", pageSize), callback, CONTACTS);
    }
}
