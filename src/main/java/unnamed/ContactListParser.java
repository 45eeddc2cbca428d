/*
 * Walks a fastjson array and builds one contact per JSON object, in array order, so the result
 * lines up with the server's list minus any non-object entries. Each entry is classed by
 * isDepartment and then filled field by field. Many fields accept either of two server key names,
 * with a fixed preference between them. parentDeptId flows into both builders, and -999 means no
 * listing department was given. parseDepartment and parsePeople are public and can map a single
 * object on their own.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's lists of people and departments into contact list entries. An entry of type
 * "department", or one without a login name and with a department code, is a department; every
 * other entry is a person.
 */
public class ContactListParser {

    /**
     * parentDeptId, unless -999, is the department the entries were listed under; it becomes the
     * parent of entries that do not name their own.
     */
    public List<IContact> parse(JSONArray array, int parentDeptId) {
        // Never null: a null array gives an empty list.
        List<IContact> contacts = new ArrayList<IContact>();
        if (array == null) {
            return contacts;
        }
        for (int i = 0; i < array.size(); i++) {
            Object item = array.get(i);
            // Non-object elements such as numbers, strings or nulls are skipped rather than
            // failing the whole list.
            if (!(item instanceof JSONObject)) {
                continue;
            }
            JSONObject json = (JSONObject) item;
            if (isDepartment(json)) {
                contacts.add(parseDepartment(json, parentDeptId));
            } else {
                contacts.add(parsePeople(json, parentDeptId));
            }
        }
        return contacts;
    }

    private boolean isDepartment(JSONObject json) {
        // An explicit type decides on its own. Any other type, e.g. "user", makes a person even
        // when dept_code is present.
        String type = json.getString("type");
        if (type != null) {
            return "department".equals(type) || "dept".equals(type);
        }
        // Without a type, an object with dept_code and no login_name is a department.
        // {"id":5,"dept_code":"A1"} is one; adding "login_name" makes it a person.
        return !json.containsKey("login_name") && json.containsKey("dept_code");
    }

    public ContactDepartment parseDepartment(JSONObject json, int parentDeptId) {
        ContactDepartment dept = new ContactDepartment(IContact.ContactType.DEPARTMENT);
        dept.setId(json.getIntValue("id"));
        // dept_id falls back to id when its key is absent. getIntValue gives 0 for missing keys,
        // so a department with neither key gets 0.
        dept.setDept_id(json.containsKey("dept_id") ? json.getIntValue("dept_id") : json.getIntValue("id"));
        dept.setDept_code(json.getString("dept_code"));
        dept.setRef_id(json.getString("ref_id"));
        dept.setParent_dept_code(json.getString("parent_dept_code"));
        // An explicit parent_id wins. Otherwise the listing department is used, and with -999 the
        // parent is left unset.
        if (json.containsKey("parent_id")) {
            dept.setParentDeptID(json.getIntValue("parent_id"));
        } else if (parentDeptId != -999) {
            dept.setParentDeptID(parentDeptId);
        }
        String shortName = json.getString("short_name");
        // short_name falls back to name, and full_name falls back to the resulting short name, so
        // {"name":"Sales"} gives "Sales" for both.
        dept.setShort_name(shortName != null ? shortName : json.getString("name"));
        String fullName = json.getString("full_name");
        dept.setFull_name(fullName != null ? fullName : dept.getShort_name());
        dept.setLevel(json.getIntValue("level"));
        dept.setUsers_count(json.getIntValue("users_count"));
        return dept;
    }

    public ContactPeople parsePeople(JSONObject json, int parentDeptId) {
        ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
        // person_id is preferred, else id. The raw id is always stored as id, so both hold the
        // same number when person_id is absent.
        int personId = json.containsKey("person_id") ? json.getIntValue("person_id") : json.getIntValue("id");
        people.setId(json.getIntValue("id"));
        people.setPerson_id(personId);
        people.setAccount_id(json.getIntValue("account_id"));
        // Key presence decides here, so a person_name key holding null still wins over name. The
        // mobile number and department name below fall back only when their value is null.
        people.setPerson_name(json.containsKey("person_name") ? json.getString("person_name") : json.getString("name"));
        people.setLogin_name(json.getString("login_name"));
        people.setEmail(json.getString("email"));
        people.setEmail_exts(json.getString("email_exts"));
        people.setAvatar_url(json.getString("avatar_url"));
        people.setPinyin(json.getString("pinyin"));
        people.setShort_pinyin(json.getString("short_pinyin"));
        String mobile = json.getString("mobile_number");
        people.setMobile_number(mobile != null ? mobile : json.getString("cellvoice1"));
        people.setPreferred_mobile(json.getString("preferred_mobile"));
        // Like person_name, work_number is chosen by key presence and falls back to workvoice.
        people.setWork_number(json.containsKey("work_number") ? json.getString("work_number") : json.getString("workvoice"));
        people.setCall_phones(json.getString("call_phones"));
        people.setDept_id(json.getIntValue("dept_id"));
        people.setDept_code(json.getString("dept_code"));
        String deptName = json.getString("dept_name");
        people.setDept_name(deptName != null ? deptName : json.getString("department"));
        people.setTitle(json.getString("title"));
        people.setPosition(json.getString("position"));
        people.setEmp_code(json.getString("emp_code"));
        people.setDisplay_order(json.getIntValue("display_order"));
        people.setNetwork_id(json.getIntValue("network_id"));
        people.setCreated_at(json.getString("created_at"));
        people.setUpdated_at(json.getString("updated_at"));
        // hidden is stored as 1 or 0; a missing key reads as false, so it gives 0.
        people.setHidden(json.getBooleanValue("hidden") ? 1 : 0);
        people.setAdmin(json.getBooleanValue("admin"));
        people.setAuto_subscribed(json.getBooleanValue("auto_subscribed"));
        people.setPermission(json.getIntValue("permission"));
        people.setOnline(json.getString("online"));
        // 1 marks a person in the local contact tables
        people.setRole_code(json.containsKey("role_code") ? json.getIntValue("role_code") : 1);
        // A person's parent is the listing department whenever one was given, ignoring the
        // person's own dept_id. With -999 the parent is dept_id, or 0 when that key is missing.
        people.setParentDeptID(parentDeptId != -999 ? parentDeptId : json.getIntValue("dept_id"));
        people.setParentLevel(json.getIntValue("parent_dept_level"));
        people.setParentRefId(json.getString("parent_dept_refid"));
        return people;
    }
}
