/*
 * Sends the collection and "deal later" requests to the server. Every method follows one pattern:
 * it fills a RequestConfig with the HTTP method, any form parameters and the interface, then wraps
 * the caller's ServiceCallback in an anonymous ResponseCallback and runs a RequestExecutor. Most
 * wrappers pass the raw response object straight through. The collection list wrapper does more:
 * it caches referenced users, parses items into CollectionObject values and starts fetching graphs
 * for cloud files before it returns the list. Calls return at once, and results arrive only
 * through the callback.
 */
package com.welbefen.kit.internal.core.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.CacheEngine;
import unnamed.CollectionObjectParser;
import unnamed.GraphMessageSender;
import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * Collection service: adding, deleting and listing collections, and handling "deal later" messages.
 */
public class CollectionService {

  /**
   * Add Url
   *
   * @param _link
   * @param callback
   */
  public void addLink(ShareLink _link, ServiceCallback callback) {
    // Plain params and upload files are cleared, so the request carries only the form parameters
    // set below.
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.POST);
    config.setParams(null);
    config.setUploadFiles(null);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // The link's four fields are added as given, so null getters become null form values.
    params.add(new BasicNameValuePair("title", _link.getTitle()));
    params.add(new BasicNameValuePair("url", _link.getUrl()));
    params.add(new BasicNameValuePair("source_id", _link.getSource_id()));
    params.add(new BasicNameValuePair("source_type", _link.getSource_type()));
    config.setFormParams(params);
    config.applyInterface(MXInterface.COLLECTION_ADD);
    // mCallBack is the ServiceCallback given through setViewCallBack below; the callback is called
    // without a null check, so callers must pass one.
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
          mCallBack.success(obj);
      }
    };
    // The callback must be attached before execute, because the response handlers read it through
    // mCallBack.
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }

  /**
   * @param _messageId message ID; 0 means no message is sent with the collection
   * @param _url       link URL
   * @param _app_url   application URL
   */
  public void addCollection(int _messageId, String _title, String _url, String _app_url, ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.POST);
    config.setParams(null);
    config.setUploadFiles(null);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    if (_messageId != 0) {// only send message_id when a message is collected
      params.add(new BasicNameValuePair("message_id", String.valueOf(_messageId)));
    }
    params.add(new BasicNameValuePair("title", _title));
    params.add(new BasicNameValuePair("url", _url));
    params.add(new BasicNameValuePair("app_url", _app_url));
    config.setFormParams(params);
    // This uses the same interface as addLink and addMessageToCollection; only the form fields
    // differ.
    config.applyInterface(MXInterface.COLLECTION_ADD);
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
          mCallBack.success(obj);
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }

  /**
   * Add a single message as a collection
   */
  public void addMessageToCollection(int _messageId, ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.POST);
    config.setParams(null);
    config.setUploadFiles(null);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // The id is always sent here, including 0, unlike addCollection, which leaves it out when it
    // is 0.
    params.add(new BasicNameValuePair("message_id", String.valueOf(_messageId)));
    config.setFormParams(params);
    config.applyInterface(MXInterface.COLLECTION_ADD);
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
          mCallBack.success(obj);
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }

  /**
   * Add multiple messages to the favorites
   */
  public void favoriteMessages(String _messageIds, ServiceCallback callback) {

    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.POST);
    config.setParams(null);
    config.setUploadFiles(null);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // The id list string is sent unchanged as one field, so any formatting or separators are the
    // caller's job.
    params.add(new BasicNameValuePair("message_ids", _messageIds));
    config.setFormParams(params);
    config.applyInterface(MXInterface.MESSAGES_FAVORITE_MULTI);
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
          mCallBack.success(obj);
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }

  /**
   * Add "deal later" messages
   *
   * @param _messageId
   * @param callback
   */
  public void addDelayMessages(int _messageId, ServiceCallback callback) {
    // Like addMessageToCollection this posts a single message_id, but to the deal-later interface.
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.POST);
    config.setParams(null);
    config.setUploadFiles(null);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("message_id", String.valueOf(_messageId)));
    config.setFormParams(params);
    config.applyInterface(MXInterface.ADD_DELAY_MESSAGES);
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
          mCallBack.success(obj);
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }

  /**
   * Mark all "deal later" messages as dealt with.
   *
   * @param callback
   */
  public void markAllDelayMessagesDone(ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.POST);
    config.setParams(null);
    config.setUploadFiles(null);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // The flag is sent as the text "true".
    params.add(new BasicNameValuePair("all", String.valueOf(true)));
    config.setFormParams(params);
    // Path parameter 0 is inserted into the URL; which messages are affected comes from the "all"
    // field.
    config.applyInterface(MXInterface.DELAY_MESSAGES_ALL_DONE.insertParam(0));
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
          mCallBack.success(obj);
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }

  /**
   * Mark a "deal later" message as dealt with.
   *
   * @param _messageId
   * @param callback
   */
  public void markDelayMessageDone(int _messageId, ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.POST);
    config.setParams(null);
    config.setUploadFiles(null);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("message_id", String.valueOf(_messageId)));
    config.setFormParams(params);
    // The message id goes both into the URL path and into the form body.
    config.applyInterface(MXInterface.DELAY_MESSAGES_DONE.insertParam(_messageId));
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
          mCallBack.success(obj);
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }

  /**
   * Remove collections
   */
  public void deleteCollection(int _collectionId, ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    // DELETE sends no body; the collection is named only by the id inserted into the path.
    config.setMethod(MXMethod.DELETE);
    config.setParams(null);
    config.setUploadFiles(null);
    config.setFormParams(null);
    config.applyInterface(MXInterface.COLLECTION_DELETE.insertParam(_collectionId));
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
          mCallBack.success(obj);
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }

  /**
   * Get collection list
   *
   * @param _queryString    search term
   * @param _curCollectionId paging tag, the ID of the last collection already shown; -1 loads the first page
   * @param callback       callback
   */
  public void listCollections(String _queryString, int _curCollectionId, ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.setParams(null);
    config.setUploadFiles(null);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // A null or empty search term leaves out "q", so the whole list is requested.
    if (_queryString != null && !"".equals(_queryString)) {
      params.add(new BasicNameValuePair("q", _queryString));
    }
    // -1 leaves out "older_than" and asks for the first page; any other value asks for items older
    // than that id.
    if (_curCollectionId != -1) {
      params.add(new BasicNameValuePair("older_than", String.valueOf(_curCollectionId)));
    }
    // The page size is fixed at 20.
    params.add(new BasicNameValuePair("limit", String.valueOf(20)));
    config.setFormParams(params);
    config.applyInterface(MXInterface.COLLECTION_LIST);
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
        JSONObject jsonObj = (JSONObject) obj;
        // A null response is passed on as success(null), not as a failure.
        if (jsonObj == null) {
            mCallBack.success(null);
          return;
        }
        // Referenced users are cached before the items are parsed, so views showing the list can
        // look up authors from CacheEngine.
        JSONArray user_detail_array = (JSONArray) jsonObj.get("references");
        // A missing "references" array becomes an empty loop, and every element is cast to
        // JSONObject.
        for (JSONObject user_detail : (Iterable<JSONObject>) (Iterable) (user_detail_array != null ? user_detail_array : new JSONArray())) {
          String type = user_detail.getString("type");
          if ("user".equals(type)) {
            String user_id = user_detail.getString("id");
            if (user_id != null) {
              // Only entries with type "user" and a non-null id are saved; other reference types
              // are skipped.
              CachePerson person = new CachePerson().parseJson(user_detail);
              CacheEngine.getInstance(this.mContext).savePerson(person);
            }
          }
        }

        List<CollectionObject> collectionObjects = new ArrayList<CollectionObject>();
        JSONArray collections = jsonObj.getJSONArray("items");
        List<String> cloudFileIds = new ArrayList<>();
        if (collections != null && !collections.isEmpty()) {
          CollectionObjectParser parser = new CollectionObjectParser();
          for (int i = 0; i < collections.size(); i++) {
            // Items the parser returns as null are left out, so the list may be shorter than
            // "items".
            CollectionObject collectionObject = parser.parse(collections.getJSONObject(i));
            if (collectionObject != null) {
              // Only graph messages whose graph type is "cloud_file" add their source id for the
              // graph fetch.
              if (TextUtils.equals("graph_message", collectionObject.getMessage_type())) {
                MXChatMessageGraphRuby graph = collectionObject.getGraph();
                if (graph != null && TextUtils.equals(graph.getGraph_type(), "cloud_file")) {
                  cloudFileIds.add(graph.getSource_id());
                }
              }
              collectionObjects.add(collectionObject);
            }
          }
        }
        if (!cloudFileIds.isEmpty()) {
          // The fetch is started only when at least one cloud file was found, and its result is
          // not awaited before the list is returned.
          GraphMessageSender.getInstance().fetchGraphs(mContext, cloudFileIds);
        }
        // An absent or empty "items" array gives an empty list, not null.
        mCallBack.success(collectionObjects);
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }
  
  /**
   * Fetches a page of deal-later messages. Unlike the other methods here, it tolerates a null
   * callback.
   */
  public void getDelayMessages(int _curMessageId, int page_size, ServiceCallback callback) {

    MXLog.log("mxdebug", "[ChatToolBarHelper] [getDealLaterMessage] !");
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.applyInterface(MXInterface.DELAY_MESSAGES);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // The first argument is sent as the "page" value, so it is read as a page number, not a
    // message id.
    params.add(new BasicNameValuePair("page", String.valueOf(_curMessageId)));
    params.add(new BasicNameValuePair("page_size", String.valueOf(page_size)));
    config.setFormParams(params);
    config.setParams(null);
    config.setUploadFiles(null);
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
        MXLog.log("mxdebug", "[ChatToolBarHelper] [getDealLaterMessage] error:{}", mxError);

        if (mCallBack != null) {
          mCallBack.failure(mxError);
        }
      }

      @Override
      public void success(Object obj) {
        MXLog.log("mxdebug", "[ChatToolBarHelper] [getDealLaterMessage] success:{}", obj);
        // The raw response is passed through with no parsing.
        if (mCallBack != null) {
          mCallBack.success(obj);
        }
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }
}
