package com.welbefen.kit.internal.core.service;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.IoScheduler;
import unnamed.CacheManager;
import unnamed.CacheEngine;
import unnamed.AttachmentItem;
import unnamed.ChatDatabase;
import unnamed.MessageParser;
import com.welbefen.kit.internal.core.service.CallbackProxy;
import unnamed.RequestExecutor;
import unnamed.RequestSender;
import unnamed.ResultConsumer;

/**
 * 会话相关后台处理
 */
public class ConversationService {

  private List<AttachmentItem> attachmentItems;

  /**
   * 升级群聊
   */
  public void escalateChat(EscalateChatParams escalateChatParams,
      ServiceCallback callback) {
    // Null parameters return without calling the callback.
    if (escalateChatParams == null) {
      return;
    }
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.POST);
    config.setParams(null);
    config.setUploadFiles(null);
    config.applyInterface(MXInterface.CHAT_GROUP_ESCALATE);

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("conversation_id", String
        .valueOf(escalateChatParams.getConversationId())));
    params.add(new BasicNameValuePair("template_id", String
        .valueOf(escalateChatParams.getConv_scene_template_id())));
    config.setFormParams(params);

    CallbackProxy proxy = new CallbackProxy() {

      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        mCallBack.success(object);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(config);
  }

  /**
   * 获取图谱数据
   */
  public void fetchChatGraphs(List<String> ids, ServiceCallback callback) {
    // A null or empty id list returns without calling the callback, so the caller never hears
    // back.
    if (ids == null || ids.isEmpty())
      return;
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.setParams(null);
    config.setUploadFiles(null);
    config.applyInterface(MXInterface.REQUEST_CHAT_GRAPH_OBJECT);

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("ids", ListLogFormatter.join(ids)));
    config.setFormParams(params);

    CallbackProxy proxy = new CallbackProxy() {

      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        mCallBack.success(object);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(config);
  }

  public void saveConversations(Context context, List<Conversation> data,
      ServiceCallback callback) {
    // A null or empty list still reports success with null, so a caller waiting on the callback is
    // never left hanging.
    if (data == null || data.isEmpty()) {
      if (callback != null) {
        callback.success(null);
      }
      return;
    }
    ChatDatabase db = ChatDatabase.getInstance(context);
    for (Conversation conversation : data) {
      db.deleteConversationInChat(conversation);
    }
    if (callback != null) {
      callback.success(null);
    }
  }

  public void fetchRobotSkill(String id, ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.setParams(null);
    config.setUploadFiles(null);
    config.setSilent(true);
    config.applyInterface(MXInterface.CONVERSATION_ROBOT_SKILL.insertParam(id));

    config.setFormParams(new ArrayList<NameValuePair>());

    CallbackProxy proxy = new CallbackProxy() {

      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        mCallBack.success(object);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(config);
  }

  public void applyBaseSettings(final Context context) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.setParams(null);
    config.setUploadFiles(null);
    config.setFormParams(new ArrayList<NameValuePair>());
    config.applyInterface(MXInterface.CONVERSATION_BASE_SETTING);

    CallbackProxy proxy = new CallbackProxy() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        // A null response is dropped silently, and the view callback gets neither success nor
        // failure.
        if (object == null)
          return;
        // The database work runs on the global thread pool, not on the thread that delivered the
        // response. The chat list is refreshed once, after all conversations are updated.
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
          @Override
          public void run() {
            UserAccount _account = CacheManager.getInstance().getCurrentUser();
            // Without a current user or identity there is no user id to query by, so no settings
            // are applied.
            if (_account == null || _account.getCurrentIdentity() == null) {
              return;
            }
            int mUser_id = _account.getCurrentIdentity().getId();
            List<String> unremind_list = null;
            List<String> contact_list = null;
            JSONArray unremind_array = ((JSONObject) object)
                .getJSONArray("unremind_ids");
            JSONArray contact_array = ((JSONObject) object)
                .getJSONArray("contact_ids");
            if (unremind_array != null) {
              unremind_list = JSON.parseArray(
                  unremind_array.toJSONString(), String.class);
            }
            if (contact_array != null) {
              contact_list = JSON.parseArray(
                  contact_array.toJSONString(), String.class);
            }
            List<Conversation> dataOfUser = ChatDatabase.getInstance(context)
                .queryConversations(mUser_id);
            for (Conversation m_con : dataOfUser) {
              // Ids from the response are parsed as strings, so the numeric conversation id is
              // compared as text: a conversation id of 42 matches the entry "42". Notify is stored
              // as the string "true" or "false".
              if (unremind_list != null
                  && unremind_list.contains(String.valueOf(m_con
                      .getConversation_id()))) {
                m_con.setNotify(String.valueOf(false));
              } else {
                m_con.setNotify(String.valueOf(true));
              }
              ChatDatabase.getInstance(mContext).updateNotify(m_con);

              // Every conversation of the user is rewritten. One that is absent from contact_ids
              // goes back to state 1, and a null contact_ids list sets every conversation to 1.
              if (contact_list != null
                  && contact_list.contains(String.valueOf(m_con
                      .getConversation_id()))) {
                m_con.setState(3);
              } else {
                m_con.setState(1);
              }
              ChatDatabase.getInstance(mContext).updateConversationState(
                  m_con);
            }
            ChatController.getInstance().refreshChatList(context);
          }
        });
      }
    };
    // The caller supplies no callback, so failures are forwarded to a new ServiceCallback built on
    // the given context.
    proxy.setViewCallBack(new ServiceCallback(context));
    new RequestExecutor(proxy).execute(config);
  }

  public void fetchOcuDetailByUserId(final int userId,
      final int currentUserId, ServiceCallback callback) {
    RequestConfig lConfig = new RequestConfig();
    lConfig.setMethod(MXMethod.GET);
    lConfig.applyInterface(MXInterface.OCUS_DETAIL_BY_OCU_USER_ID
        .insertParam(userId));

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("with_subscripted", "true"));
    lConfig.setFormParams(params);
    lConfig.setParams(null);
    lConfig.setUploadFiles(null);

    CallbackProxy proxy = new CallbackProxy() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        if (object == null)
          return;
        JSONObject data = (JSONObject) object;
        ConversationOCUOwner owner = new ConversationOCUOwner();
        owner.setRole_code(3);
        owner.setPublic_person_id(data.getIntValue("id"));
        owner.setAvatar_url(data.getString("avatar_url"));
        owner.setPerson_name(data.getString("name"));
        // This endpoint reports the follow flag as "following". The OCU-id variant reads
        // "followed_by_current" into a different field.
        owner.setFollowing(data.getBooleanValue("following"));
        owner.setCurrent_user_id(currentUserId);
        owner.setSignature(data.getString("signature"));

        // The person is cached from the same JSON before ocu_info is checked, so this happens even
        // when there is no OCU info.
        CachePerson person = new CachePerson().parseJson(data);
        CacheEngine.getInstance(mContext).savePerson(person);

        JSONObject ocuObj = data.getJSONObject("ocu_info");
        if (ocuObj != null) {
          ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
          ocuInfo.construct(ocuObj);
          // The OCU is tied to the owner's public person id, which is the key that later lookups
          // compare against.
          ocuInfo.setOcuUserID(owner.getPublic_person_id());
          CacheManager.getInstance().saveOcu(ocuInfo, currentUserId);
          CacheManager.getInstance().saveOcuInfo(ocuInfo, currentUserId);
          owner.setOcuID(String.valueOf(ocuInfo.getId()));
          owner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));

          // The owner is saved and the chat list refreshed only when checkConversationState
          // returns true. The variant keyed by OCU id does this unconditionally.
          if (ConversationService.this.checkConversationState(mContext, currentUserId,
              owner.getPublic_person_id())) {
            ChatDatabase.getInstance(mContext).saveOcuOwner(owner);
            List<Conversation> dbConversations = ChatDatabase
                .getInstance(mContext).listConversationsWithOcu(currentUserId);
            boolean needRefresh = false;
            for (Conversation conversation : dbConversations) {
              String ids = conversation.getInterlocutor_user_ids();
              // Interlocutor ids are a comma-separated list matched by exact text. For "12,34",
              // person 34 matches, but a list written as "12, 34" would not match.
              if (ids != null && !"".equals(ids)) {
                List<String> userList = Arrays.asList(ids.split(","));
                if (userList.contains(String
                    .valueOf(owner.getPublic_person_id()))) {
                  needRefresh = true;
                  KitCommonUtils.clearImageDiskCache(MXKit.getInstance()
                      .getKitConfiguration().getServerHost()
                      + conversation.getAvatar_url());
                  // Only the first matching conversation has its avatar cache cleared, and the
                  // refresh happens at most once.
                  break;
                }
              }
            }

            if (needRefresh) {
              AppSessionState.getInstance().enterFullScreen();
              ChatController.getInstance().refreshChatList(mContext);

              // unread信息更新
              KitCommonUtils.sendUnreadDispatch(mContext, false);
            }
          }
        }
        // The callback receives the owner whether or not ocu_info was present. A null response
        // returns without calling it.
        mCallBack.success(owner);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(lConfig);
  }

  public void fetchLocalFilePreviewUrl(int file_id, ServiceCallback callback) {
    RequestConfig lConfig = new RequestConfig();
    lConfig.setMethod(MXMethod.GET);
    lConfig.setParams(null);
    lConfig.setUploadFiles(null);
    lConfig.applyInterface(MXInterface.REQUEST_LOCAL_FILE_PREVIEW_URL
        .insertParam(String.valueOf(file_id)));
    lConfig.setFormParams(new ArrayList<NameValuePair>());

    CallbackProxy proxy = new CallbackProxy() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object data) {
        mCallBack.success(data);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(lConfig);
  }

  public void fetchOcuDetailByOcuId(String api, final int currentUserId,
      ServiceCallback callback) {
    RequestConfig lConfig = new RequestConfig();
    lConfig.setMethod(MXMethod.GET);
    lConfig.applyInterface(MXInterface.OCUS_DETAIL_BY_OCU_ID.insertParam(api));

    lConfig.setFormParams(null);
    lConfig.setParams(null);
    lConfig.setUploadFiles(null);

    CallbackProxy proxy = new CallbackProxy() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        if (object == null)
          return;
        JSONObject data = (JSONObject) object;
        ConversationOCUOwner owner = new ConversationOCUOwner();
        owner.setRole_code(3);
        owner.setPublic_person_id(data.getIntValue("id"));
        owner.setAvatar_url(data.getString("avatar_url"));
        owner.setPerson_name(data.getString("name"));
        owner.setCurrent_user_id(currentUserId);
        owner.setSignature(data.getString("signature"));
        // The follow flag here comes from "followed_by_current", unlike the user-id variant, which
        // reads "following".
        owner.setFollowed_by_current(data.getBooleanValue("followed_by_current"));

        CachePerson person = new CachePerson().parseJson(data);
        CacheEngine.getInstance(mContext).savePerson(person);

        JSONObject ocuObj = data.getJSONObject("ocu_info");
        if (ocuObj != null) {
          ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
          ocuInfo.construct(ocuObj);
          ocuInfo.setOcuUserID(owner.getPublic_person_id());
          CacheManager.getInstance().saveOcu(ocuInfo, currentUserId);
          CacheManager.getInstance().saveOcuInfo(ocuInfo, currentUserId);
          owner.setOcuID(String.valueOf(ocuInfo.getId()));
          owner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
          ChatDatabase.getInstance(mContext).saveOcuOwner(owner);
          List<Conversation> dbConversations = ChatDatabase
              .getInstance(mContext).listConversationsWithOcu(currentUserId);
          boolean needRefresh = false;
          for (Conversation conversation : dbConversations) {
            String ids = conversation.getInterlocutor_user_ids();
            if (ids != null && !"".equals(ids)) {
              List<String> userList = Arrays.asList(ids.split(","));
              if (userList.contains(String
                  .valueOf(owner.getPublic_person_id()))) {
                needRefresh = true;
                KitCommonUtils.clearImageDiskCache(MXKit.getInstance()
                    .getKitConfiguration().getServerHost()
                    + conversation.getAvatar_url());
                break;
              }
            }
          }

          if (needRefresh) {
            AppSessionState.getInstance().enterFullScreen();
            ChatController.getInstance().refreshChatList(mContext);

            // unread信息更新
            KitCommonUtils.sendUnreadDispatch(mContext, false);
          }
        }
        mCallBack.success(owner);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(lConfig);
  }

  public void fetchComeInTime(Context context, int retryCount, String ids,
      ResultConsumer<Object> consumer) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.setParams(null);
    config.setUploadFiles(null);
    // This request runs on the IO scheduler, and its result goes straight to the consumer through
    // RequestSender instead of through a CallbackProxy.
    config.setScheduler(IoScheduler.io());
    config.setSilent(true);
    config.setRetryCount(retryCount);
    config.applyInterface(MXInterface.CONVERSATION_COME_IN_TIME);

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("ids", ids));
    config.setFormParams(params);

    new RequestSender().send(context, config, consumer);
  }

  public void fetchSubscribedOcus(int current_user_id, int retryCount,
      int catelog_id, List<ConversationOCUOwner> noRelavations,
      ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.applyInterface(MXInterface.OCUS_SUBSCRIBED);

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // Passing -1 omits the category filter.
    if (catelog_id != -1) {
      params.add(new BasicNameValuePair("category_id", String.valueOf(catelog_id)));
    }
    config.setFormParams(params);
    config.setParams(null);
    config.setUploadFiles(null);
    // Passing -1 keeps the default retry count of RequestConfig.
    if (retryCount != -1) {
      config.setRetryCount(retryCount);
    }

    CallbackProxy proxy = new CallbackProxy() {
      @Override
      public void failure(MXError error) {
        // mCallBack is null-checked here because callers of this method may pass no callback.
        if (mCallBack != null)
          mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        // A null response still reports success with null, so callers can tell it apart from a
        // failure.
        if (object == null) {
          if (mCallBack != null) {
            mCallBack.success(null);
          }
          return;
        }

        JSONObject json = (JSONObject) object;
        JSONArray ocus = json.getJSONArray("items");
        List<JSONObject> ocuList = new ArrayList<JSONObject>();
        List<ConversationOCUOwner> ownerList = new ArrayList<ConversationOCUOwner>();
        List<ConversationOcuInfo> ocuInfoList = new ArrayList<ConversationOcuInfo>();
        for (int i = 0; i < ocus.size(); i++) {
          JSONObject ocuObj = (JSONObject) ocus.get(i);
          int personId = ocuObj.getIntValue("id");
          if (noRelavations != null && !noRelavations.isEmpty()) {
            for (int j = 0; j < noRelavations.size(); j++) {
              ConversationOCUOwner owner = noRelavations.get(j);
              if (owner.getPublic_person_id() == personId) {
                // Removing inside an index loop is only sound because of the break that follows,
                // which stops the scan before any index shifts. Each person id in the response
                // takes at most one matching entry out of noRelavations, so what is left by the
                // end is deleted at the bottom of this method. The caller's own list is changed.
                noRelavations.remove(owner);
                break;
              }
            }
          }
          ocuList.add(ocuObj);
        }
        HashMap<String, ConversationOcuInfo> infoMap = CacheManager
            .getInstance().getOcuInfoMap();
        if (infoMap != null && infoMap.values() != null) {
          Collection<ConversationOcuInfo> infos = infoMap.values();
          // Owners that match a cached service OCU by OCU user id are also dropped from
          // noRelavations. This is why setOcuUserID is given the public person id wherever an OCU
          // info is built.
          for (ConversationOcuInfo info : infos) {
            if (noRelavations != null && !noRelavations.isEmpty()) {
              for (int i = 0; i < noRelavations.size(); i++) {
                ConversationOCUOwner owner = noRelavations.get(i);
                if (info.isService_ocu()
                    && info.getOcuUserID() == owner.getPublic_person_id()) {
                  noRelavations.remove(owner);
                  break;
                } else if ("file_helper".equals(info.getOcu_id())) {
                  noRelavations.remove(owner);
                  break;
                }
              }
            }
          }
        }
        for (JSONObject item : ocuList) {
          ConversationOCUOwner owner = new ConversationOCUOwner();
          owner.setRole_code(3);
          owner.setPublic_person_id(item.getIntValue("id"));
          owner.setAvatar_url(item.getString("avatar_url"));
          owner.setPerson_name(item.getString("name"));
          owner.setCurrent_user_id(current_user_id);
          owner.setTop_display_order(item.getIntValue("top_display_order"));

          JSONObject catalogObj = item.getJSONObject("category");
          if (catalogObj != null) {
            int catalog_id = catalogObj.getIntValue("id");
            ConversationCatalog catalog = null;
            // A catalog is parsed and cached only for ids above 1. For an id of 0, a negative id
            // or 1, the owner's catalog id and notify flag keep the values ConversationOCUOwner
            // gives them.
            if (catalog_id > 0 && catalog_id != 1) {
              catalog = new MessageParser().parseCatalog(catalogObj);
            }
            if (catalog != null) {
              CacheManager.getInstance().saveCatalog(catalog);
              owner.setCatalog_id(catalog.getId());
              owner.setCatalog_notify(catalog.isNotify());
            }
          }

          JSONObject ocuObj = item.getJSONObject("ocu_info");
          ConversationOcuInfo info = new ConversationOcuInfo();
          // An owner without ocu_info is still saved and returned. It just gets no OCU id or type,
          // and no OCU info is cached for it.
          if (ocuObj != null) {
            info.construct(ocuObj);
            info.setOcuUserID(owner.getPublic_person_id());
            owner.setOcuID(String.valueOf(info.getId()));
            owner.setOcuType(String.valueOf(info.getOcu_type()));
            ocuInfoList.add(info);
          }
          ownerList.add(owner);

          CachePerson person = new CachePerson().parseJson(item);
          CacheEngine.getInstance(mContext).savePerson(person);
        }
        // Owners are saved before their conversations are looked up. Conversations are only
        // touched when the response held at least one item.
        if (!ownerList.isEmpty()) {
          ChatDatabase.getInstance(mContext).saveOcuOwners(ownerList);
          boolean needRefresh = false;
          for (ConversationOCUOwner owner : ownerList) {
            Conversation c = ChatDatabase
                .getInstance(mContext)
                .findConversationByOcuIdAndUser(owner.getPublic_person_id(),
                    owner.getCurrent_user_id());
            if (c != null) {
              if (c.getDisplay_order() != owner.getTop_display_order()) {
                c.setDisplay_order(owner.getTop_display_order());
              }
              // The category ends up as the owner's catalog id when that id is positive. Otherwise
              // an existing category is cleared to null, and a blank one stays blank. Catalog ids
              // of 1 or below are never parsed at the step above, so they never reach here as a
              // positive value.
              if (c.getCategory_id() == null || "".equals(c.getCategory_id())) {
                if (owner.getCatalog_id() > 0)
                  c.setCategory_id(String.valueOf(owner.getCatalog_id()));
              } else {
                if (owner.getCatalog_id() > 0)
                  c.setCategory_id(String.valueOf(owner.getCatalog_id()));
                else
                  c.setCategory_id(null);
              }
              // Any stored conversation that matches an owner forces a refresh and clears its
              // avatar cache, even when no field changed.
              needRefresh = true;
              KitCommonUtils.clearImageDiskCache(MXKit.getInstance()
                  .getKitConfiguration().getServerHost()
                  + c.getAvatar_url());
              ChatDatabase.getInstance(mContext).upsertConversation(c, false,
                  true);
              ChatDatabase.getInstance(mContext).updateInterlocutorNames(c);
            }
          }
          if (needRefresh && mContext != null) {
            AppSessionState.getInstance().enterFullScreen();
            ChatController.getInstance().refreshChatList(mContext);

            // unread信息更新
            KitCommonUtils.sendUnreadDispatch(mContext, false);
          }
        }
        if (!ocuInfoList.isEmpty()) {
          CacheManager.getInstance().saveOcus(ocuInfoList, current_user_id);
          CacheManager.getInstance().saveOcuInfos(ocuInfoList,
              current_user_id);
        }
        // noRelavations now holds only owners that the response did not return and that do not
        // match a cached service OCU. These are deleted from the database. A null response returns
        // before this point, so nothing is deleted then.
        if (noRelavations != null && !noRelavations.isEmpty()) {
          ChatDatabase.getInstance(mContext).deleteOcuOwners(noRelavations);
        }
        if (mCallBack != null) {
          mCallBack.success(ownerList);
        }
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(config);
  }

  public void fetchAnnounce(int catalog_id, ServiceCallback callback) {
    RequestConfig lConfig = new RequestConfig();
    lConfig.setMethod(MXMethod.GET);
    lConfig.setParams(null);
    lConfig.setUploadFiles(null);
    lConfig.setFormParams(null);
    lConfig.setSilent(true);
    lConfig.applyInterface(MXInterface.CONVERSATION_ANNOUNCE
        .insertParam(catalog_id));

    CallbackProxy proxy = new CallbackProxy() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object data) {
        mCallBack.success(data);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(lConfig);
  }

  public void fetchRecoverMessageAuth(ServiceCallback callback) {
    RequestConfig lConfig = new RequestConfig();
    lConfig.setMethod(MXMethod.GET);
    lConfig.applyInterface(MXInterface.GET_RECOVER_MESSAGE_AUTH);
    lConfig.setFormParams(null);
    lConfig.setParams(null);
    lConfig.setUploadFiles(null);

    CallbackProxy proxy = new CallbackProxy() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        mCallBack.success(object);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(lConfig);
  }

  public void fetchOcuList(int m_user_id, int retry_count,
      ServiceCallback callback) {
    getConversationInfo(m_user_id, retry_count, true, callback);
  }
}
