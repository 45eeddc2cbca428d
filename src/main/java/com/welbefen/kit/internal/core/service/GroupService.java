/*
 * Each public method names an HTTP method, an MXInterface endpoint with ids inserted by
 * insertParam, and form parameters, then hands them to execute. execute builds a RequestConfig and
 * runs it through a RequestExecutor. The reply reaches the caller's ServiceCallback either
 * unchanged or, when a ResultParser is given, after conversion into GroupPO or GroupMember
 * objects. Group objects are parsed by VoteService.parseGroup, and people's ids go as one
 * comma-joined string.
 */
package com.welbefen.kit.internal.core.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.GroupMember;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.CacheManager;
import unnamed.ContactListParser;
import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * Circle groups: listing, creating, renaming and deleting them, and their members.
 */
public class GroupService {

    /**
     * Converts a successful reply before the caller sees it; execute passes the reply on untouched
     * when the parser is null.
     */
    private interface ResultParser {
        Object parse(Object response);
    }

    private void execute(MXMethod method, MXInterface face, List<NameValuePair> params, ServiceCallback callback, final ResultParser parser) {
        RequestConfig config = new RequestConfig();
        config.setMethod(method);
        config.applyInterface(face);
        config.setFormParams(params);
        // success converts through the parser first; both success and failure are forwarded to
        // mCallBack only when it is set, so a missing caller callback drops the result silently.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object object) {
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
     * Reads its arguments as name and value pairs and drops a trailing unpaired name, e.g.
     * params("a", "1", "b") yields only a=1. Null values are kept here, unlike
     * PersonInfoService.params.
     */
    private static List<NameValuePair> params(String... pairs) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return list;
    }

    /** The groups the current user can see, as ArrayList&lt;GroupPO&gt;. */
    public void loadAllGroups(ServiceCallback callback) {
        // The reply is cast to JSONArray, so another reply shape throws here; each element becomes
        // a GroupPO in server order.
        execute(MXMethod.GET, MXInterface.CIRCLE_GROUPS, null, callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                ArrayList<GroupPO> groups = new ArrayList<GroupPO>();
                JSONArray array = (JSONArray) response;
                for (int i = 0; i < array.size(); i++) {
                    groups.add(VoteService.parseGroup(array.getJSONObject(i)));
                }
                return groups;
            }
        });
    }

    /** Creates a group with the given members (ids joined by commas); the callback receives it. */
    public void createGroup(String name, String userIds, ServiceCallback callback) {
        // Sent as the form fields name and user_ids; the reply object is parsed into the new
        // GroupPO.
        execute(MXMethod.POST, MXInterface.CIRCLE_GROUPS, params("name", name, "user_ids", userIds), callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                return VoteService.parseGroup((JSONObject) response);
            }
        });
    }

    public void renameGroup(int groupId, String name, ServiceCallback callback) {
        // insertParam puts the group id into the CIRCLE_GROUP path, and the raw reply is passed
        // on.
        execute(MXMethod.PUT, MXInterface.CIRCLE_GROUP.insertParam(groupId), params("name", name), callback, null);
    }

    public void deleteGroup(int groupId, ServiceCallback callback) {
        execute(MXMethod.DELETE, MXInterface.CIRCLE_GROUP.insertParam(groupId), null, callback, null);
    }

    /**
     * A group's members (people, and departments where the group holds whole departments), with
     * whether the current user runs the group and whether members may leave it.
     */
    public void getGroupMembers(int groupId, ServiceCallback callback) {
        execute(MXMethod.GET, MXInterface.CIRCLE_GROUP_MEMBERS.insertParam(groupId), null, callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                GroupMember member = new GroupMember();
                JSONArray array;
                // Accepts two reply shapes: an object with items plus the admin and free_leave
                // flags, or a bare array. Flags missing from the object read as false, and with a
                // bare array they stay at GroupMember's defaults.
                if (response instanceof JSONObject) {
                    JSONObject json = (JSONObject) response;
                    array = json.getJSONArray("items");
                    member.setAdmin(json.getBooleanValue("admin"));
                    member.setFreeLeave(json.getBooleanValue("free_leave"));
                } else {
                    array = (JSONArray) response;
                }
                // ContactListParser turns the mixed array of people and departments into the
                // member data.
                member.setMemberData(new ContactListParser().parse(array, -999));
                return member;
            }
        });
    }

    /** Adds people (ids joined by commas) to a group. */
    public void addGroupMembers(String groupId, String userIds, ServiceCallback callback) {
        // groupId arrives as text and is parsed here, so a non-numeric id throws
        // NumberFormatException before any request is sent.
        execute(MXMethod.POST, MXInterface.CIRCLE_GROUP_MEMBERS.insertParam(Integer.parseInt(groupId)), params("user_ids", userIds), callback, null);
    }

    public void removeGroupMember(int groupId, int userId, ServiceCallback callback) {
        // insertParam takes the group id and then the user id to build the member path.
        execute(MXMethod.DELETE, MXInterface.CIRCLE_GROUP_MEMBER.insertParam(groupId, userId), null, callback, null);
    }

    /** The current user leaves a group. */
    public void leaveGroup(String groupId, boolean notify, ServiceCallback callback) {
        // Leaving means removing the current identity's id from the group, so a current user must
        // be present in CacheManager.
        int me = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        removeGroupMember(Integer.parseInt(groupId), me, callback);
    }
}
