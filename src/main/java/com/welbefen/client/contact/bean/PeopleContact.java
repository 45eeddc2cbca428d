/*
 * Holds one person entry of the contact picker and builds lists of them from two sources. One
 * source is a JSON response from the contact service, either a bare array or an object with an
 * "items" array. The other is a list of ContactPeople already held by the kit. Both factories
 * return the entries typed as ICustomContact, the interface the department entries in the picker
 * also use, so callers cast them back to PeopleContact. Apart from getAvatarUrl, which turns a
 * relative path into a full URL on the configured server host, the accessors store and return
 * fields unchanged.
 */
package com.welbefen.client.contact.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PeopleContact implements ICustomContact {

    public static final String TYPE_MOBILE  = "mobile";
    public static final String TYPE_WEB     = "web";
    public static final String TYPE_OFFLINE = "offline";
    private int    accountId;
    private String avatarUrl;
    private String title;
    private int           roleCode;
    private String        pinyin;
    private String        name;
    private int           id;
    private String        deptName;
    private int           deptId;
    private String        mobileNumber;
    private String        deptCode;
    private String        email;
    private int           flags;
    private String        empCode;
    private String        loginName;
    /**
     * A bit set: the picker requires bit 0x02 when its IM-permission check is on and bit 0x04 when
     * its mail check is on, so 6 passes both checks and 2 fails the mail check.
     */
    private int           permission;
    private String        online;
    /**
     * parseList sets this to ContactType.PEOPLE; fromContactPeople leaves it unset, so entries
     * built there return null from getContactType.
     */
    private ContactType   contactType;

    /**
     * Accepts a JSONArray of person objects or a JSONObject whose "items" entry holds one. Any
     * other input, including null or an object without "items", yields null rather than an empty
     * list, so callers must check for null.
     */
    public static List<ICustomContact> parseList(Object data) {
        List<ICustomContact> result = new ArrayList<>();
        JSONArray userArray;
        if (data instanceof JSONArray) {
            userArray = (JSONArray) data;
        } else if (data instanceof JSONObject) {
            userArray = (JSONArray) ((JSONObject) data).get("items");
        } else {
            userArray = null;
        }
        if (userArray == null) return null;
        // An exception from any row ends the loop, and the contacts built before it are still
        // returned.
        try {
            for (int i = 0; i < userArray.size(); i++) {
                JSONObject m = userArray.getJSONObject(i);
                PeopleContact contact = new PeopleContact();
                contact.setContactType(ContactType.PEOPLE);
                // fastjson's getIntValue gives 0 for a missing or null key and getString gives
                // null, so absent fields become 0 or null rather than failing the row.
                contact.setId(m.getIntValue("id"));
                contact.setName(m.getString("name"));
                contact.setAccountId(m.getIntValue("account_id"));
                contact.setRoleCode(m.getIntValue("role_code"));
                contact.setAvatarUrl(m.getString("avatar_url"));
                contact.setPinyin(m.getString("pinyin"));
                // The phone number is read from the "call_phones" key and stored as the raw
                // string.
                contact.setMobileNumber(m.getString("call_phones"));
                contact.setDeptName(m.getString("dept_name"));
                contact.setEmail(m.getString("email"));
                contact.setLoginName(m.getString("login_name"));
                contact.setPermission(m.getIntValue("permission"));
                contact.setDeptCode(m.getString("dept_code"));
                contact.setEmpCode(m.getString("emp_code"));
                // dept_id has its own try so a value that cannot be read as an int is logged and
                // leaves deptId at 0, while the row is still added.
                try {
                    contact.setDeptId(m.getIntValue("dept_id"));
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                contact.setOnline(m.getString("online"));
                contact.setTitle(m.getString("title"));
                result.add(contact);
            }
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Copies kit-side records field by field; a null or empty list gives an empty list, unlike
     * parseList. Title, emp code and contact type are not copied, so they stay null for these
     * entries.
     */
    public static List<ICustomContact> fromContactPeople(List<ContactPeople> list) {
        List<ICustomContact> result = new ArrayList<>();
        if(list == null || list.isEmpty())
            return result;
        for(ContactPeople p : list){
            PeopleContact contact = new PeopleContact();
            // person_id becomes the id, which the picker uses in its "user"+id selection keys.
            contact.setId(p.getPerson_id());
            contact.setName(p.getPerson_name());
            contact.setAccountId(p.getAccount_id());
            contact.setRoleCode(p.getRole_code());
            contact.setAvatarUrl(p.getAvatar_url());
            contact.setPinyin(p.getPinyin());
            contact.setMobileNumber(p.getMobile_number());
            contact.setDeptName(p.getDept_name());
            contact.setDeptCode(p.getDept_code());
            contact.setEmail(p.getEmail());
            contact.setLoginName(p.getLogin_name());
            contact.setPermission(p.getPermission());
            contact.setDeptId(p.getDept_id());
            contact.setOnline(p.getOnline());
            result.add(contact);
        }
        return result;
    }
    


    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    /**
     * @param contactType
     *            the contactType to set
     */
    public void setContactType(ContactType contactType) {

        this.contactType = contactType;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {

        this.id = id;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {

        this.name = name;
    }

    /**
     * @param pinyin
     *            the pinyin to set
     */
    public void setPinyin(String pinyin) {

        this.pinyin = pinyin;
    }

    /**
     * @param roleCode
     *            the roleCode to set
     */
    public void setRoleCode(int roleCode) {

        this.roleCode = roleCode;
    }

    /**
     * @return the accountId
     */
    public int getAccountId() {
        return accountId;
    }

    /**
     * @return the avatarUrl
     */
    public String getAvatarUrl() {
        // Null and empty paths both give null, so the image loader in the picker gets no URL
        // instead of the bare host.
        if (this.avatarUrl == null || "".equals(avatarUrl)) {
            return null;
        }
        // Any value starting with "http", which includes "https", is treated as absolute and
        // returned unchanged.
        if (this.avatarUrl.startsWith("http")) {
            return this.avatarUrl;
        }
        // Relative paths are joined to the server host with File.separator, which is "/" on
        // Android. For example, "img/a.png" becomes host + "/img/a.png". "/img/a.png" skips this
        // branch and gets the same result from the line below, so no double slash appears.
        if (!this.avatarUrl.startsWith(File.separator)) {
            return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + this.avatarUrl;
        }
        return MXKit.getInstance().getKitConfiguration().getServerHost() + this.avatarUrl;
    }

    /**
     * @return the deptCode
     */
    public String getDeptCode() {
        return deptCode;
    }

    /**
     * @return the deptId
     */
    public int getDeptId() {
        return deptId;
    }

    /**
     * @return the deptName
     */
    public String getDeptName() {
        return deptName;
    }

    public String getTitle() {
        return title;
    }

    public String getEmail() {
        return email;
    }

    /**
     * @return the contactType 获取联系人类型
     */
    @Override
    public ContactType getContactType() {

        return contactType;
    }

    /**
     * @return the empCode
     */
    public String getEmpCode() {
        return empCode;
    }

    /**
     * @return the flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @return the loginName
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * @return the mobileNumber
     */
    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * @return the online
     */
    public String getOnline() {
        return online;
    }

    /**
     * @return the permission
     */
    public int getPermission() {
        return permission;
    }

    /**
     * @return the id 获取id
     */
    public int getId() {

        return id;
    }

    /**
     * @return the name 获取姓名
     */
    public String getName() {

        return name;
    }

    /**
     * @return the pinyin 获取拼音
     */
    public String getPinyin() {

        return pinyin;
    }

    /**
     * @return the roleCode 获取角色id
     */
    public int getRoleCode() {

        return roleCode;
    }

    /**
     * @param accountId
     *            the accountId to set
     */
    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    /**
     * @param avatarUrl
     *            the avatarUrl to set
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * @param deptCode
     *            the deptCode to set
     */
    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    /**
     * @param deptId
     *            the deptId to set
     */
    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    /**
     * @param deptName
     *            the deptName to set
     */
    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param email
     *            the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

}
