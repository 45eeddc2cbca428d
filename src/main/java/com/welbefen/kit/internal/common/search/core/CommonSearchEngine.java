/*
 * Process-wide coordinator for a multi-type search. initSearchType registers the types and marks
 * each one unfinished. startSearch then gives each type's provider from SearchProviderFactory the
 * handler and the keyword. signSearchFinish marks a type done and pokes the handler, and
 * isAllFinish reports when every registered type is done. conditionList holds the keywords whose
 * replies are still wanted, and provider callbacks drop replies for any other keyword. Two direct
 * server requests sit alongside: a paged global info search and a template-type fetch that caches
 * its result.
 */
package com.welbefen.kit.internal.common.search.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.search.bean.GlobalInfoSearchResult;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * 统一搜索入口类
 */
public class CommonSearchEngine {
    //区分点击类型
    public static final int SEARCH_ITEM_CLICK = 300;
    //联系人模式
    public static final String SEARCH_CONTACTS = "contacts";
    //APP模式
    public static final String SEARCH_APPS = "app";
    //群组
    public static final String SEARCH_CONVERSATION = "group";

    public static final String SEARCH_CONVERSATION_MESSAGE = "historyMsg";

    /**
     * Message codes that identify which result kind a refresh carries; 200 below is the code
     * signSearchFinish sends.
     */
    public static final int REFRESH_SEARCH_DATA_CONTACT = 100;
    public static final int REFRESH_SEARCH_DATA_CONVERSATION = 101;
    public static final int REFRESH_SEARCH_DATA_CONVERSATION_MSG = 102;
    public static final int REFRESH_SEARCH_DATA_APPS = 103;
    //已订阅的service类型的群组
    public static final int REFRESH_SEARCH_DATA_SUBSCRIBED_OCU = 104;
    //除开subscribed_ocu，其他的类型群组
    public static final int REFRESH_SEARCH_DATA_UNSUBSCRIBED_OCU = 105;

    public static final int REFRESH_SEARCH_DATA_GLOBAL_INFO = 106;
    //外部系统信息
    public static final String SEARCH_GLOBAL_INFO = "mx_search_global_info";
    //OA
    public static final String SEARCH_GLOBAL_OA = "oaApp";
    //云文件
    public static final String SEARCH_GLOBAL_CLOUD_FILE = "cloudFile";
    //日程
    public static final String SEARCH_GLOBAL_SCHEDULE = "schedule";

    public static final int REFRESH_SEARCH_CHECK_NO_DATA = 200;

    // bean cache key
    public static final String KEY_COMMON_SEARCH_TYPES = "key_common_search_types";

    //已订阅的OCU
    public static final String SEARCH_SUBSCRIBED_OCU = "subOcu";

    //未订阅的OCU
    public static final String SEARCH_UNSUBSCRIBED_OCU = "unsubOcu";

    /**
     * Created lazily by the first getInstance call; every field below is shared by all callers of
     * that one instance.
     */
    private static CommonSearchEngine instance;

    private CommonSearchEngine() {}

    public static CommonSearchEngine getInstance() {
        if (instance == null) {
            instance = new CommonSearchEngine();
        }
        return instance;
    }

    //搜索结果最多显示条数
    private int showResultNum = 3;

    //已发出的搜索的类型记录
    private List<String> searchTypeList = new ArrayList<String>();

    //判断当前需要能返回搜索结果的条件存储的地方
    private List<String> conditionList = new ArrayList<String>();

    //查询完成的记录
    private Map<String, Boolean> searchResultMaps = new HashMap<String, Boolean>();
    /**
     * Duplicate-free list of the types for the current search, in insertion order; startSearch and
     * isAllFinish both walk it.
     */
    private List<String> searchTypes = new ArrayList<String>();

    /**
     * Set by startSearch and used by signSearchFinish, so startSearch must run before any type
     * signals that it has finished.
     */
    private Handler handler;

    /**
     * Duplicates are allowed, and a keyword stays wanted until conditionListClear empties the
     * whole list; there is no single removal.
     */
    public void addCondition(String condition) {
        conditionList.add(condition);
    }

    public void conditionListClear() {
        conditionList.clear();
    }

    public boolean conditionListContain(String condition) {
        return conditionList.contains(condition);
    }

    /**
     * Sends a GET to the global search interface. The reply's "data" array is parsed into
     * GlobalInfoSearchResult objects and passed to mCallBack, after svcCallback is attached with
     * setViewCallBack.
     */
    public void getGlobalSearchInfo(String condition, String searchType, int page, int pageSize, ServiceCallback svcCallback) {
        RequestConfig rc = new RequestConfig();
        rc.setMethod(MXMethod.GET);
        rc.setParams(null);
        rc.setUploadFiles(null);
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        // templateType is sent only for a non-empty searchType; search, pageNum and pageSize are
        // always sent.
        if (!TextUtils.isEmpty(searchType)) {
            formParams.add(new BasicNameValuePair("templateType", searchType));
        }
        formParams.add(new BasicNameValuePair("search", condition));
        // Numbers travel as decimal strings, e.g. page 2 becomes "2".
        formParams.add(new BasicNameValuePair("pageNum", String.valueOf(page)));
        formParams.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));

        rc.setFormParams(formParams);
        rc.applyInterface(MXInterface.GLOBAL_SEARCH);
        ResponseCallback rcb = new ResponseCallback() {

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object obj) {
                MXLog.log("mxdebug", "[common_search] AppCenterService getGlobalSearchInfo = " + obj);
                JSONObject response = (JSONObject) obj;
                // A null reply reaches the callback as success(null), not as failure.
                if (response == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONArray array = response.getJSONArray("data");
                List<GlobalInfoSearchResult> result = JSON.parseArray(array.toJSONString(), GlobalInfoSearchResult.class);
                mCallBack.success(result);
            }
        };
        rcb.setViewCallBack(svcCallback);
        RequestExecutor processor = new RequestExecutor(rcb);
        processor.execute(rc);
    }

    public int getShowResultNum() {
        return showResultNum;
    }

    /**
     * Fetches the search template types and writes the parsed SearchTypeBean list to the cache
     * under KEY_COMMON_SEARCH_TYPES. A null reply, a missing or empty data array, or a failure
     * leaves the cache unchanged, and entries that parseJson maps to null are skipped.
     */
    public void initCommonSearchType() {
        RequestConfig rc = new RequestConfig();
        rc.setMethod(MXMethod.GET);
        rc.applyInterface(MXInterface.COMMON_SEARCH_TEMPLATE_TYPES);
        rc.setParams(null);
        rc.setUploadFiles(null);

        ResponseCallback rcb = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                if (obj == null) {
                    return;
                }
                JSONObject jo = (JSONObject) obj;
                JSONArray ja = jo.getJSONArray("data");
                if (ja == null || ja.isEmpty()) {
                    return;
                }
                ArrayList<SearchTypeBean> beans = null;
                beans = new ArrayList<SearchTypeBean>();
                SearchTypeBean bean = null;
                for (int i = 0; i < ja.size(); i++) {
                    bean = SearchTypeBean.parseJson(ja.getJSONObject(i));
                    if (bean != null) {
                        beans.add(bean);
                    }
                }
                // write beans to cache
                KitCommonUtils.writeObjectToCache(KEY_COMMON_SEARCH_TYPES, beans);
            }

            @Override
            public void failure(MXError mxError) {

            }
        };
        RequestExecutor processor = new RequestExecutor(rcb);
        processor.execute(rc);
    }

    /**
     * Clears both the type list and the finish map first, so an earlier search's state never
     * carries over. Each type is listed once and marked unfinished; for example, [app, app] yields
     * one entry.
     */
    public void initSearchType(List<String> types) {
        searchTypes.clear();
        searchResultMaps.clear();
        for (String type : types) {
            if (!searchTypes.contains(type)) {
                searchTypes.add(type);
            }
            searchResultMaps.put(type, false);
        }
    }

    /**
     * Returns true only when every registered type is marked true; with no types registered it
     * returns true at once.
     */
    public boolean isAllFinish() {
        for (String key : searchTypes) {
            Boolean result = searchResultMaps.get(key);
            if (result == null || result == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works on searchTypeList, which is a different list from searchTypes, the one read by
     * startSearch and isAllFinish.
     */
    protected synchronized void removeSearchType(String type) {
        searchTypeList.remove(type);
    }

    public void setShowResultNum(int showResultNum) {
        this.showResultNum = showResultNum;
    }

    /**
     * Calls handleMessage directly instead of sending the message, so the handler runs on the
     * calling thread. A type that initSearchType never registered is put into the map but ignored
     * by isAllFinish.
     */
    public void signSearchFinish(String searchType) {
        searchResultMaps.put(searchType, true);
        Message msg = Message.obtain();
        msg.what = REFRESH_SEARCH_CHECK_NO_DATA;
        handler.handleMessage(msg);

    }

    /**
     * Runs the providers in searchTypes order, so initSearchType must come first. A type with no
     * provider from the factory is skipped.
     */
    public void startSearch(Context context, String condition, Handler handler) {
        this.handler = handler;
        for (String type : searchTypes) {
            SearchProviderFactory factory = SearchProviderFactory.getInstance();
            SearchProvider provider = factory.getProvider(context, type);
            if (provider == null) {
                continue;
            }
            provider.setHandler(handler);
            provider.search(context, condition);
        }
    }
}
