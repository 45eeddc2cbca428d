/*
 * Turns the contact manager's JSON list of departments into picker entries. Each entry also
 * records whether the user picked everyone in that department. parseDepts builds the list, the
 * picker reads the fields through the getters, and it flips allSelected as the user picks.
 */
package com.welbefen.client.contact.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A department in the org-tree contact picker, and whether all its people are picked.
 */
public class DeptContact implements ICustomContact {
    private int deptId;
    private String name;
    private String deptCode;
    /**
     * Starts false for every parsed department; only setAllSelected changes it.
     */
    private boolean allSelected;

    /**
     * The company's departments as the contact manager answers them: a JSON array of
     * {id, name, dept_code}.
     */
    public static List<ICustomContact> parseDepts(String json) {
        // The list exists before parsing, so callers get an empty list rather than null when the
        // parser answers null.
        List<ICustomContact> depts = new ArrayList<>();
        JSONArray array = JSON.parseArray(json);
        if (array == null) {
            return depts;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            DeptContact dept = new DeptContact();
            // Either key spelling is accepted: "id" wins when present, else "dept_id" is read.
            // "name" falls back to "dept_name" the same way, while dept_code has no fallback.
            dept.deptId = item.containsKey("id") ? item.getIntValue("id") : item.getIntValue("dept_id");
            dept.name = item.containsKey("name") ? item.getString("name") : item.getString("dept_name");
            dept.deptCode = item.getString("dept_code");
            depts.add(dept);
        }
        return depts;
    }

    @Override
    public ContactType getContactType() {
        return ContactType.DEPT;
    }

    public int getDeptId() {
        return deptId;
    }

    public String getName() {
        return name;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }
}
