/*
 * Wraps the server's to-do endpoints. Each request builds a fresh RequestConfig holding the HTTP
 * method, the interface (with any id, month or date range placed into its path) and optional form
 * params. It then pairs that config with an anonymous ResponseCallback, which gets the caller's
 * ServiceCallback through setViewCallBack, and runs both on a new RequestExecutor. On success the
 * callback turns the JSON body into beans, with parseTask shared for task objects, and passes them
 * on through mCallBack; every failure handler forwards the MXError unchanged. Optional arguments
 * are sent only when non-empty or non-null, and booleans are sent as "1" or "0".
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.backlog.bean.BackLogBean;
import com.welbefen.kit.internal.backlog.bean.BackLogCategory;
import com.welbefen.kit.internal.backlog.bean.BackLogItem;
import com.welbefen.kit.internal.backlog.bean.BackLogPermission;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.backlog.bean.SimpleBackLogCategory;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BackLogApi {

    public static boolean needRefresh;

    /**
     * Creates a to-do with a POST. title and startAt are always added, even when null or empty.
     * endAt, remindTime, remark and userId are added only when TextUtils.isEmpty is false, that
     * is, when they are neither null nor zero length. For example, endAt "" with remark "note"
     * sends title, startAt and remark=note, but no endAt.
     */
    public void addBacklog(String title, String startAt, String endAt, String remindTime, String remark, final String userId, Boolean isPublic, final ServiceCallback callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.POST);
        config.applyInterface(MXInterface.ADD_BACKLOG);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("startAt", startAt));
        if (!TextUtils.isEmpty(endAt)) {
            params.add(new BasicNameValuePair("endAt", endAt));
        }
        if (!TextUtils.isEmpty(remindTime)) {
            params.add(new BasicNameValuePair("remindTime", remindTime));
        }

        if (!TextUtils.isEmpty(remark)) {
            params.add(new BasicNameValuePair("remark", remark));
        }

        // A null isPublic adds no isPublic field, so the server sees one of three cases: absent, 1
        // or 0.
        if (isPublic != null) {
            if (isPublic) {
                params.add(new BasicNameValuePair("isPublic", "1"));
            } else {
                params.add(new BasicNameValuePair("isPublic", "0"));
            }
        }

        if (!TextUtils.isEmpty(userId)) {
            params.add(new BasicNameValuePair("userId", userId));
        }
        config.setFormParams(params);
        // The success handler reads data.task from the body and delivers the BackLogTask built by
        // parseTask, not the raw JSON.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                // A null body counts as success with a null task, so callers must accept null
                // here.
                if (result == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject data = ((JSONObject) result).getJSONObject("data");
                BackLogTask task = parseTask(data.getJSONObject("task"));
                mCallBack.success(task);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallback);
        executor.execute(config);
    }

    /**
     * Deletes by the id inserted into the DELETE_BACKLOG path; whatever body comes back is
     * forwarded as received, without parsing.
     */
    public void deleteBacklog(String id, ServiceCallback callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.DELETE);
        config.applyInterface(MXInterface.DELETE_BACKLOG.insertParam(id));
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                mCallBack.success(result);
            }
        };

        responseCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallback);
        executor.execute(config);
    }

    /**
     * Builds one BackLogTask from a task object; addBacklog, updateBacklog, queryDetail and
     * queryBacklogsFiltered all use it. With fastjson, getIntValue and getLongValue return 0 for a
     * missing key, while getString and getBoolean return null. A task without updateAt therefore
     * gets 0 there.
     */
    BackLogTask parseTask(JSONObject taskObj) {
        BackLogTask task = new BackLogTask();
        task.setCompleted(taskObj.getBoolean("completed"));
        task.setCreateAt(taskObj.getLongValue("createAt"));
        task.setCreateUserId(taskObj.getIntValue("createUserId"));
        task.setEndAt(taskObj.getLongValue("endAt"));
        task.setId(taskObj.getIntValue("id"));
        task.setPublic(taskObj.getBoolean("public"));
        task.setRemark(taskObj.getString("remark"));
        task.setStartAt(taskObj.getLongValue("startAt"));
        task.setType(taskObj.getIntValue("type"));
        task.setUrl(taskObj.getString("url"));
        task.setSource(taskObj.getString("source"));
        task.setTitle(taskObj.getString("title"));
        task.setUpdateAt(taskObj.getLongValue("updateAt"));
        task.setUserId(taskObj.getIntValue("userId"));
        // remindTime is copied in order as longs, so [600, 1200] becomes a two-element list 600,
        // 1200. An empty array gives an empty list. A missing key skips setRemindTimes, so the
        // bean keeps whatever it starts with.
        JSONArray remindTimeArray = taskObj.getJSONArray("remindTime");
        if (remindTimeArray != null) {
            List<Long> remindTimes = new ArrayList<Long>();
            for (int i = 0; i < remindTimeArray.size(); i++) {
                remindTimes.add(remindTimeArray.getLongValue(i));
            }
            task.setRemindTimes(remindTimes);
        }
        // Each category link keeps only categoryId, gtaskId and id. As with remindTime, a missing
        // categories key leaves setCategories uncalled.
        JSONArray categoryArray = taskObj.getJSONArray("categories");
        if (categoryArray != null) {
            List<SimpleBackLogCategory> simpleBackLogCategories = new ArrayList<SimpleBackLogCategory>();
            for (int i = 0; i < categoryArray.size(); i++) {
                JSONObject scObj = categoryArray.getJSONObject(i);
                SimpleBackLogCategory sc = new SimpleBackLogCategory();
                sc.setCategoryId(scObj.getIntValue("categoryId"));
                sc.setGtaskId(scObj.getIntValue("gtaskId"));
                sc.setId(scObj.getIntValue("id"));
                simpleBackLogCategories.add(sc);
            }
            task.setCategories(simpleBackLogCategories);
        }
        return task;
    }

    public void queryCategories(ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.GET);
        config.applyInterface(MXInterface.QUERY_BACKLOG_CATEGORY);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
            }
        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor executor = new RequestExecutor(responseCallback);
        executor.execute(config);
    }

    /**
     * Loads one to-do by id. It delivers a BackLogBean holding the category list, a task list with
     * at most one entry, and the permission flags.
     */
    public void queryDetail(String id, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.GET);
        config.applyInterface(MXInterface.QUERY_BACKLOG_DETAIL.insertParam(id));
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                // A null body, or a body without data, ends in success(null) rather than failure.
                if (result == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject object = (JSONObject) result;
                JSONObject data = object.getJSONObject("data");
                if (data == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONArray cateArray = data.getJSONArray("categories");
                JSONObject detailObj = data.getJSONObject("task");
                // Both lists are created before parsing, so a missing categories array or task
                // object still leaves empty lists in the bean rather than null.
                List<BackLogCategory> categories = new ArrayList<BackLogCategory>();
                List<BackLogTask> tasks = new ArrayList<BackLogTask>();
                if (cateArray != null) {
                    for (int i = 0; i < cateArray.size(); i++) {
                        // Each category entry is turned into a BackLogCategory by fixed
                        // key-to-setter pairs. queryBacklogsFiltered repeats the same keys, so a
                        // change to the mapping belongs in both places.
                        JSONObject categoryObj = cateArray.getJSONObject(i);
                        BackLogCategory item = new BackLogCategory();
                        item.setId(categoryObj.getIntValue("belongCategoryId"));
                        item.setName(categoryObj.getString("code"));
                        item.setCreateTime(categoryObj.getLongValue("createAt"));
                        item.setUrgent(categoryObj.getBoolean("isDefault"));
                        item.setCount(categoryObj.getIntValue("deleted"));
                        item.setDueTime(categoryObj.getIntValue("id"));
                        item.setLevel(categoryObj.getIntValue("displayOrder"));
                        item.setRemark(categoryObj.getString("name"));
                        item.setUpdateTime(categoryObj.getLongValue("updateAt"));
                        categories.add(item);
                    }
                }
                // parseTask runs only when a task object is present. A detail without one yields
                // an empty task list, not a failure.
                if (detailObj != null) {
                    tasks.add(parseTask(detailObj));
                }

                // permission sits at the top level of the response, next to "data"
                JSONObject permissionObj = object.getJSONObject("permission");
                // The three flags are read with getBoolean from the keys publicity, read and
                // write, so an absent key yields null for that flag.
                BackLogPermission permission = new BackLogPermission();
                permission.setCanView(permissionObj.getBoolean("publicity"));
                permission.setCanEdit(permissionObj.getBoolean("read"));
                permission.setCanComment(permissionObj.getBoolean("write"));
                BackLogBean backLogBean = new BackLogBean();
                backLogBean.setPermission(permission);
                backLogBean.setCategories(categories);
                backLogBean.setTasks(tasks);
                mCallBack.success(backLogBean);
            }
        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor executor = new RequestExecutor(responseCallback);
        executor.execute(config);
    }

    /**
     * Convenience form of queryBacklogsFiltered with filter null, so no key parameter is sent.
     */
    public void queryBacklogs(String categoryId, Boolean finished, String date, final String userId, int page, int pageSize, final ServiceCallback callBack) {
        queryBacklogsFiltered(categoryId, finished, date, userId, page, pageSize, null, callBack);
    }

    /**
     * Every filter is optional and is sent only when set. finished maps to "completed" as 1 or 0,
     * userId maps to "userId", pageSize maps to "limit" and filter maps to "key". A page or
     * pageSize of 0 or less is left out. For example, categoryId "3", finished false, page 2,
     * pageSize 20 and filter null send categoryId=3, completed=0, page=2, limit=20.
     */
    public void queryBacklogsFiltered(String categoryId, Boolean finished, String date, final String userId, int page, int pageSize, String filter, final ServiceCallback callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.GET);
        // The filters travel as form params on this GET, built under the rules in the comment
        // above.
        config.applyInterface(MXInterface.QUERY_BACKLOG_LIST);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (!TextUtils.isEmpty(categoryId)) {
            params.add(new BasicNameValuePair("categoryId", categoryId));
        }
        if (finished != null) {
            if (finished) {
                params.add(new BasicNameValuePair("completed", String.valueOf(1)));
            } else {
                params.add(new BasicNameValuePair("completed", String.valueOf(0)));
            }
        }
        if (!TextUtils.isEmpty(date)) {
            params.add(new BasicNameValuePair("date", date));
        }
        if (!TextUtils.isEmpty(userId)) {
            params.add(new BasicNameValuePair("userId", userId));
        }
        if (page > 0) {
            params.add(new BasicNameValuePair("page", String.valueOf(page)));
        }
        if (pageSize > 0) {
            params.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
        }

        if (!TextUtils.isEmpty(filter)) {
            params.add(new BasicNameValuePair("key", filter));
        }
        config.setFormParams(params);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                // Same null handling as queryDetail: a null body or a missing data object gives
                // success(null).
                if (result == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject object = (JSONObject) result;
                JSONObject data = object.getJSONObject("data");
                if (data == null) {
                    mCallBack.success(null);
                    return;
                }
                // Unlike queryDetail, tasks here is an array. A missing categories or tasks array
                // just leaves its list empty.
                JSONArray cateArray = data.getJSONArray("categories");
                JSONArray detailArray = data.getJSONArray("tasks");
                List<BackLogCategory> categories = new ArrayList<BackLogCategory>();
                List<BackLogTask> tasks = new ArrayList<BackLogTask>();
                if (cateArray != null) {
                    for (int i = 0; i < cateArray.size(); i++) {
                        JSONObject categoryObj = cateArray.getJSONObject(i);
                        BackLogCategory item = new BackLogCategory();
                        item.setId(categoryObj.getIntValue("belongCategoryId"));
                        item.setName(categoryObj.getString("code"));
                        item.setCreateTime(categoryObj.getLongValue("createAt"));
                        item.setUrgent(categoryObj.getBoolean("isDefault"));
                        item.setCount(categoryObj.getIntValue("deleted"));
                        item.setDueTime(categoryObj.getLongValue("id"));
                        item.setLevel(categoryObj.getIntValue("displayOrder"));
                        item.setRemark(categoryObj.getString("name"));
                        item.setUpdateTime(categoryObj.getLongValue("updateAt"));
                        categories.add(item);
                    }
                }

                // Tasks keep the server's order, and each one goes through parseTask.
                if (detailArray != null) {
                    for (int i = 0; i < detailArray.size(); i++) {
                        JSONObject taskObj = detailArray.getJSONObject(i);
                        tasks.add(parseTask(taskObj));
                    }
                }
                // permission sits at the top level of the response, next to "data"
                JSONObject permissionObj = object.getJSONObject("permission");
                BackLogPermission permission = new BackLogPermission();
                permission.setCanView(permissionObj.getBoolean("publicity"));
                permission.setCanEdit(permissionObj.getBoolean("read"));
                permission.setCanComment(permissionObj.getBoolean("write"));

                // Once data is present, the bean always carries non-null category and task lists
                // plus a permission object.
                BackLogBean backLogBean = new BackLogBean();
                backLogBean.setPermission(permission);
                backLogBean.setCategories(categories);
                backLogBean.setTasks(tasks);
                mCallBack.success(backLogBean);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallback);
        executor.execute(config);
    }

    /**
     * Fetches badge counts and delivers a List<BackLogItem>, one item per entry of the data array,
     * in order. count comes from badge, and title, url and summary come from appId, name and sign.
     */
    public void queryBadges(ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.GET);
        config.applyInterface(MXInterface.QUERY_BACKLOG_BADGE);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                if (result == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject jsonObject = (JSONObject) result;
                JSONArray array = jsonObject.getJSONArray("data");
                // A missing data array gives success(null), while an empty array gives an empty
                // list. queryBacklogDates differs: it returns an empty list in both cases.
                if (array != null) {
                    List<BackLogItem> list = new ArrayList<BackLogItem>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        BackLogItem backLogItem = new BackLogItem();
                        backLogItem.setTitle(item.getString("appId"));
                        backLogItem.setUrl(item.getString("name"));
                        backLogItem.setSummary(item.getString("sign"));
                        backLogItem.setCount(item.getIntValue("badge"));
                        list.add(backLogItem);
                    }
                    mCallBack.success(list);
                } else {
                    mCallBack.success(null);
                }
            }
        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor executor = new RequestExecutor(responseCallback);
        executor.execute(config);
    }

    /**
     * The days (yyyyMMdd) from start to end, both yyyyMMdd, that hold a to-do of the current user.
     * On success the caller gets them as a List<String>, or null for a null body.
     */
    public void queryBacklogDates(String start, String end, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.GET);
        config.applyInterface(MXInterface.QUERY_BACKLOG_DATES.insertParam(start, end));
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                if (result == null) {
                    mCallBack.success(null);
                    return;
                }
                // The list is created before data is checked, so a body without data still
                // delivers an empty list rather than null.
                List<String> dates = new ArrayList<String>();
                JSONArray array = ((JSONObject) result).getJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        dates.add(array.getString(i));
                    }
                }
                mCallBack.success(dates);
            }
        };
        responseCallback.setViewCallBack(callback);
        new RequestExecutor(responseCallback).execute(config);
    }

    /**
     * Places month and categoryId into the QUERY_DATE_STATUS path. It delivers the strings of the
     * data array as a List<String> in server order; a null body gives success(null).
     */
    public void queryDateStatus(String month, String categoryId, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.GET);
        config.applyInterface(MXInterface.QUERY_DATE_STATUS.insertParam(month, categoryId));
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                if (result == null) {
                    mCallBack.success(null);
                    return;
                }
                List<String> dates = new ArrayList<String>();
                JSONObject jsonObject = (JSONObject) result;
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.size(); i++) {
                    String d = array.getString(i);
                    dates.add(d);
                }
                mCallBack.success(dates);
            }

        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor executor = new RequestExecutor(responseCallback);
        executor.execute(config);
    }

    /**
     * Marks a to-do done or not done with a PUT to the path for id, sending status 1 for true and
     * 0 for false. The response body is forwarded unparsed.
     */
    public void completeBacklog(String id, boolean completed, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.PUT);
        config.applyInterface(MXInterface.COMPLETE_BACKLOG.insertParam(id));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (completed) {
            params.add(new BasicNameValuePair("status", "1"));
        } else {
            params.add(new BasicNameValuePair("status", "0"));
        }
        config.setFormParams(params);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                mCallBack.success(result);
            }
        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor executor = new RequestExecutor(responseCallback);
        executor.execute(config);
    }

    /**
     * Uses the same fields and empty rules as addBacklog, but sends them by PUT to the
     * UPDATE_BACKLOG path for id. The id is also sent again as a form field.
     */
    public void updateBacklog(String id, String title, String startAt, String endAt, String remindTime, String remark, final String userId, Boolean isPublic, final ServiceCallback callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.PUT);
        config.applyInterface(MXInterface.UPDATE_BACKLOG.insertParam(id));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("startAt", startAt));
        if (!TextUtils.isEmpty(endAt)) {
            params.add(new BasicNameValuePair("endAt", endAt));
        }
        if (!TextUtils.isEmpty(remindTime)) {
            params.add(new BasicNameValuePair("remindTime", remindTime));
        }

        if (!TextUtils.isEmpty(remark)) {
            params.add(new BasicNameValuePair("remark", remark));
        }
        if (!TextUtils.isEmpty(userId)) {
            params.add(new BasicNameValuePair("userId", userId));
        }
        if (isPublic != null) {
            if (isPublic) {
                params.add(new BasicNameValuePair("isPublic", "1"));
            } else {
                params.add(new BasicNameValuePair("isPublic", "0"));
            }
        }
        config.setFormParams(params);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                // Handled as in addBacklog: a null body gives success(null); otherwise data.task
                // goes through parseTask.
                if (result == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject data = ((JSONObject) result).getJSONObject("data");
                BackLogTask task = parseTask(data.getJSONObject("task"));
                mCallBack.success(task);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallback);
        executor.execute(config);
    }

}
