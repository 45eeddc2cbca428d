package com.welbefen.kit.internal.core.service;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.AttachmentItem;
import unnamed.ChatDatabase;
import unnamed.MessageParser;
import unnamed.ResponseCallback;
import unnamed.RequestExecutor;

/**
 * Builds conversation-related requests and hands each response to the ViewCallBack passed in. Some
 * responses are first parsed and cached locally.
 */
public class ConversationService {

	private List<AttachmentItem> entries;

	public void getSceneConfigList(String intentContext, final ViewCallBack callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.setSilent(true);
		requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_CONFIG_LIST);

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("conversation_ids", intentContext));
		requestConfig.setFormParams(paramList);

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		responseCallback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}

	/**
	 * 获取 conversationID 对应的会话信息
	 *
	 * @param id
	 * @param network_id
	 * @param callBack
	 */

	public void getConversationInfo(final int id, final int network_id, final boolean isOnlyShowId, final ViewCallBack callBack) {
		MXLog.log("mxpush", "[ConversationService] getConversationInfo conversationID is {} and network_id is {}", id, network_id);
		// The conversation id goes into the path. This path is set as the URL template below
		// instead of through applyInterface.
		final String requestURLTemplate = "/api/v1/conversations/" + id;
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.setRetryCount(network_id);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// Sent as "true" or "false".
		paramList.add(new BasicNameValuePair("user_ids_only", String.valueOf(isOnlyShowId)));
		requestConfig.setFormParams(paramList);
		requestConfig.setFormatFace(requestURLTemplate);
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				MXLog.log("mxpush", "[ConversationService] failure error is {}", mxError);
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				MXLog.log("mxpush", "[ConversationService] getConversationInfo success");
				MXLog.log("mxdebug", "[ConversationService](getPerInChat)  getConversationInfo success");
				JSONObject response = (JSONObject) object;
				if (response == null) {
					mCallBack.success(null);
				} else {
					MessageParser messageParser = new MessageParser();
                    JSONArray items = (JSONArray) response.get("items");
					// Only the first item is parsed. A missing or empty items array yields
					// success(null).
					if (items == null || items.size() == 0) {
						mCallBack.success(null);
						return;
					}

					Conversation conversation = messageParser.parseConversation(mContext, items.getJSONObject(0));
					MXLog.log("mxpush", "[ConversationService] getConversationInfo success， conversationID is {} ", (conversation == null ? "null" : conversation.getConversation_id()));
					if(conversation != null) {
						JSONArray references = (JSONArray) response.get("references");
						Iterator<?> i = references.iterator();
						List<ConversationOCUOwner> ocuOwners = new ArrayList<ConversationOCUOwner>();
						List<ConversationOcuInfo> ocuInfos = new ArrayList<ConversationOcuInfo>();
						List<CachePerson> personList = new ArrayList<CachePerson>();
						while (i.hasNext()) {
							JSONObject obj = (JSONObject) i.next();
							String type = obj.getString("type");
							if ("user".equals(type)) {
								MXLog.log("mxdebug", "[ConversationService][getConversationInfo](getPerInChat) parse user!!");

								personList.add(new CachePerson().parseJson(obj));
							} else if ("graph".equals(type)) {
								// The graph reference is attached only when the conversation has a
								// non-empty graph id equal to this reference's id.
								if (conversation.getGraph_id() != null && (!"".equals(conversation.getGraph_id())) && conversation.getGraph_id().equals(obj.getString("id"))) {
									conversation.setGraph_json(obj.toJSONString());
									conversation.convertGraphInfo();
								}

							} else if ("ocu".equals(type)) {
								ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
								ocuOwner.setRole_code(3);
								ocuOwner.setPublic_person_id(obj.getIntValue("id"));
								ocuOwner.setAvatar_url(obj.getString("avatar_url"));
								ocuOwner.setPerson_name(obj.getString("name"));
								ocuOwner.setCurrent_user_id(conversation.getCurrent_user_id());
								JSONObject ocuObj = obj.getJSONObject("ocu_info");
								if (ocuObj != null) {
									ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
									ocuInfo.construct(ocuObj);
									ocuInfo.setOcuUserID(ocuOwner.getPublic_person_id());
									ocuOwner.setOcuID(String.valueOf(ocuInfo.getId()));
									ocuOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
									ocuInfos.add(ocuInfo);
									ocuOwners.add(ocuOwner);
								}
								final CachePerson cachePerson = new CachePerson().parseJson(obj);
								CacheEngine.getInstance(mContext).savePerson(cachePerson);
							} else if ("category".equals(type)) {
								ConversationCatalog cacheConversationCatalog = null;
								int id = obj.getIntValue("id");
								// Category id 1 and non-positive ids are never parsed or cached.
								if (id > 0 && id != 1) {
									cacheConversationCatalog = messageParser.parseCatalog(obj);
								}
								if (cacheConversationCatalog != null) {
									CacheManager.getInstance().saveCatalog(cacheConversationCatalog);
								}
							}
						}

						if (!ocuOwners.isEmpty()) {
							ChatDatabase dbHelper = ChatDatabase.getInstance(mContext);
							dbHelper.saveOcuOwners(ocuOwners);
						}
                        if (!personList.isEmpty()) {
                            // User references are saved on a worker thread, while ocu persons
                            // above are saved on the calling thread. So users may reach the cache
                            // after success has been delivered.
                            ThreadHelper.runOnWorker(() -> {
                                for (int count = 0; count < personList.size(); count++) {
									final CachePerson cachePerson = (CachePerson) personList.get(count);
									CacheEngine.getInstance(mContext).savePerson(cachePerson);
								}
                            });
                        }

						MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) sync cache person START {} ", id);
						// The local copy is read before saveConversation below overwrites it. This
						// way syncCachePerson compares against the previous interlocutor ids, and
						// a conversation not yet stored compares against "".
						Conversation localConversation = ChatController.getInstance().getConversationByID(mContext, id, conversation.getCurrent_user_id());
						String currentInterlocutorIds = localConversation != null ? localConversation.getInterlocutor_user_ids() : "";
						syncCachePerson(mContext, conversation, currentInterlocutorIds, isOnlyShowId, null);
						// The unread count kept on the conversation is the value returned by
						// saveConversation, not the one in the response.
						int unreadCount = ChatDatabase.getInstance(mContext).saveConversation(conversation, true);
						conversation.setUnread_messages_count(unreadCount);
						// The same ocu info list is stored twice under the conversation's current
						// user, once by each cache call.
						CacheManager.getInstance().saveOcus(ocuInfos, conversation.getCurrent_user_id());
						CacheManager.getInstance().saveOcuInfos(ocuInfos, conversation.getCurrent_user_id());
					}
					// A null parse result reaches the caller as success(null), with nothing cached
					// or saved.
					mCallBack.success(conversation);
				}

			}
		};

		responseCallback.setViewCallBack(callBack);
		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}

	public void getTemplateChatList(final ViewCallBack callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.applyInterface(MXInterface.REQUEST_TEMPLATE_CHAT_LIST);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		requestConfig.setFormParams(paramList);

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		responseCallback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}

	public void getMessagesById(final int messageId, String messageIds, final ViewCallBack callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.applyInterface(MXInterface.REQUEST_MESSAGES_BY_ID.insertParam(messageId));

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("message_ids", messageIds));
		requestConfig.setFormParams(paramList);
		requestConfig.setFormParams(paramList);

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		responseCallback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}

	public void getUnsubscribedOcus(final int currentUserId, final int withConversationSubscribed, final ViewCallBack callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.applyInterface(MXInterface.OCUS_UNSUBSCRIBED);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Passing -1 leaves with_subscripted out of the request; any other value is sent as its
		// decimal string.
		if(withConversationSubscribed != -1){
			params.add(new BasicNameValuePair("with_subscripted", String.valueOf(withConversationSubscribed)));
		}
		requestConfig.setFormParams(params);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				JSONArray response = (JSONArray) object;
				List<ConversationOCUOwner> ocuOwners = new ArrayList<ConversationOCUOwner>();
				List<WBPersonPO> people = new ArrayList<WBPersonPO>();
				List<ConversationOcuInfo> ocuInfos = new ArrayList<ConversationOcuInfo>();
				for(int count = 0; count < response.size(); count++){
					JSONObject ocuObj = (JSONObject) response.get(count);
					ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
					WBPersonPO people_info = new WBPersonPO();
					ocuOwner.setRole_code(3);
					people_info.setRole_code(3);
					ocuOwner.setPublic_person_id(ocuObj.getIntValue("id"));
					people_info.setId(ocuObj.getIntValue("id"));
					ocuOwner.setAvatar_url(ocuObj.getString("avatar_url"));
					people_info.setAvatar_url(ocuObj.getString("avatar_url"));
					ocuOwner.setPerson_name(ocuObj.getString("name"));
					people_info.setName(ocuObj.getString("name"));
					ocuOwner.setCurrent_user_id(currentUserId);
					JSONObject ocuObject = ocuObj.getJSONObject("ocu_info");
					ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
					if(ocuObject != null){
						ocuInfo.construct(ocuObject);
						ocuInfo.setOcuUserID(ocuOwner.getPublic_person_id());
						ocuOwner.setOcuID(String.valueOf(ocuInfo.getId()));
						ocuOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
						ocuInfos.add(ocuInfo);
					}
					// An ocu without ocu_info keeps an empty ocuInfo, so its launch app id is
					// empty and its owner is kept. Owners that have a launch app id are neither
					// deleted locally nor returned to the caller.
					if(TextUtils.isEmpty(ocuInfo.getLaunch_app_id())){
						ocuOwners.add(ocuOwner);
					}
					people.add(people_info);
				}
				if(!ocuOwners.isEmpty()){
					ChatDatabase dbHelper = ChatDatabase.getInstance(mContext);
					// The local owner rows of these unsubscribed ocus are deleted from the
					// database.
					dbHelper.deleteOcuOwners(ocuOwners);
				}
				if(!ocuInfos.isEmpty()){
					CacheManager.getInstance().saveOcus(ocuInfos, currentUserId);
					CacheManager.getInstance().saveOcuInfos(ocuInfos, currentUserId);
				}
				// The caller receives only the owners kept above, not the ocu infos.
				mCallBack.success(ocuOwners);
			}
		};
		responseCallback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}

	public void getMessageReadInfo(final List<Integer> messageIds, final boolean isOnlyCount, final ViewCallBack callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		StringBuilder messageIdsInString = new StringBuilder();
		// Ids are joined with commas, so [3, 7, 9] becomes "3,7,9". A null or empty list sends an
		// empty string.
		if(messageIds != null && messageIds.size() >0){
			for(Integer messageId : messageIds){
				if(messageIdsInString.length() > 0){
					messageIdsInString.append(",");
				}
				messageIdsInString.append(messageId);
			}
		}
		paramList.add(new BasicNameValuePair("message_ids", messageIdsInString.toString()));
		paramList.add(new BasicNameValuePair("only_count", String.valueOf(isOnlyCount)));
		requestConfig.setFormParams(paramList);
		requestConfig.applyInterface(MXInterface.MESSAGE_RECEIPT);
		requestConfig.setSilent(true);
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
				return;
			}

			@Override
			public void success(Object object) {
				if (object == null) {
					if (mCallBack != null) {
						mCallBack.success(null);
					}
					return;
				}
				List<ConversationMessageReadInfo> messageReadInfoList = new ArrayList<ConversationMessageReadInfo>();
				JSONArray response = (JSONArray) object;
				// An empty array means no receipts at all, so the requested ids are reported with
				// zero reads and empty read and unread lists.
				if(response.size() == 0){
					if(mCallBack != null){
						for(Integer message_id : messageIds){
							ConversationMessageReadInfo readInfo = new ConversationMessageReadInfo();
							readInfo.setMessage_id(message_id);
							readInfo.setReadCount(0);
							readInfo.setRead(new ArrayList<List<Integer>>());
							readInfo.setUnread(new ArrayList<Integer>());
							messageReadInfoList.add(readInfo);
							mCallBack.success(messageReadInfoList);
						}
					}
					return;
				} else {
					List<Integer> returnedMessageIds = new ArrayList<Integer>();
					for(int count = 0; count < response.size(); count++) {
						JSONObject ItemInfo = response.getJSONObject(count);
						int message_id = ItemInfo.getIntValue("message_id");
						returnedMessageIds.add(message_id);
						ConversationMessageReadInfo readInfo = new ConversationMessageReadInfo();
						readInfo.setMessage_id(message_id);
						// With only_count the server sends plain numbers under "read" and "unread"
						// instead of id arrays.
						if(isOnlyCount){
							readInfo.setOnlyCount(true);
							readInfo.setReadCount(ItemInfo.getIntValue("read"));
							readInfo.setUnreadCount(ItemInfo.getIntValue("unread"));
							messageReadInfoList.add(readInfo);
						} else {
							readInfo.setOnlyCount(false);
							List<Integer> unreadPeople = new ArrayList<Integer>();
							// When "unread" is absent, the unread list and unread count stay unset
							// on this entry.
							if(ItemInfo.containsKey("unread")){
								JSONArray unreadObj = ItemInfo.getJSONArray("unread");
								for(int count1 = 0; count1 < unreadObj.size(); count1++){
									unreadPeople.add(unreadObj.getIntValue(count1));
								}
								readInfo.setUnread(unreadPeople);
								readInfo.setUnreadCount(unreadPeople.size());
							}
							if(ItemInfo.containsKey("read")){
								List<List<Integer>> readPeople = new ArrayList<List<Integer>>();
								JSONArray readObj = ItemInfo.getJSONArray("read");
								for(int count1 = 0; count1 < readObj.size(); count1++){
									JSONArray groups = readObj.getJSONArray(count1);
									List<Integer> item = new ArrayList<Integer>();
									for(int count2 = 0; count2 < groups.size(); count2++){
										item.add(groups.getIntValue(count2));
									}
									readPeople.add(item);
								}
								readInfo.setRead(readPeople);
								// The read count is the number of inner groups, not the number of
								// people. For example, "read" of [[1,2],[3]] gives a count of 2.
								readInfo.setReadCount(readPeople.size());
							}
							messageReadInfoList.add(readInfo);
						}
					}
					// This removes the returned ids from the caller's own list. After the call
					// that list holds only the ids the server left out. Each of those is appended
					// after the server's entries with a read count of zero and empty lists.
					messageIds.removeAll(returnedMessageIds);
					for(Integer message_id : messageIds){
						ConversationMessageReadInfo readInfo = new ConversationMessageReadInfo();
						readInfo.setMessage_id(message_id);
						readInfo.setReadCount(0);
						readInfo.setRead(new ArrayList<List<Integer>>());
						readInfo.setUnread(new ArrayList<Integer>());
						messageReadInfoList.add(readInfo);
					}
					mCallBack.success(messageReadInfoList);
				}
			}
		};
		responseCallback.setViewCallBack(callBack);
		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}
	public void revokeAgency(final long conversationId, final ViewCallBack callBack){

		final RequestConfig param = new RequestConfig();
		param.setMethod(MXMethod.POST);
		param.setParams(null);
		param.setUploadFiles(null);
		param.applyInterface(MXInterface.CHAT_REVOKE_AGENCY);

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// The conversation id is sent under the name groupAgencyId.
		paramList.add(new BasicNameValuePair("groupAgencyId", String.valueOf(conversationId)));
		param.setFormParams(paramList);

		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		callback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(callback);
		program.execute(param);
	}

	/**
	 * 根据会话ID在本地获取会话的最新消息
	 *
	 * @param context
	 * @param conversation_id
	 * @return
	 */
	public ConversationMessage getConversationMessage(Context context, int conversation_id) {
		// Reads only the local database; no request is made.
		return ChatDatabase.getInstance(context).getLocalLastMessage(conversation_id);
	}

	/**
	 * 进行消息撤回
	 *
	 * @param message_id
	 * @param network_id
	 * @param callBack
	 */

	public void revokeMessage(final int message_id, final int network_id, final ViewCallBack callBack) {

		final RequestConfig param = new RequestConfig();
		param.setMethod(MXMethod.DELETE);
		param.setParams(null);
		param.setUploadFiles(null);
		param.setFormParams(null);
		// The message id and network id fill the interface path in that order.
		param.applyInterface(MXInterface.CONVERSATION_REVOKE_MESSAGE.insertParam(message_id, network_id));

		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		callback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(callback);
		program.execute(param);
	}

	public void saveCloudFileToMineSpace(final String cloudFileID, final ViewCallBack callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.POST);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.applyInterface(MXInterface.SAVE_CLOUD_FILE_TO_MINE_SPACE);

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("cloudFileId", cloudFileID));
		requestConfig.setFormParams(paramList);

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		responseCallback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);

	}

	/**
	 * 获取启动应用所需要的Id
	 *
	 * @param context
	 * @param conversationId
	 * @param networkId
	 * @return
	 */
	public String getLaunchAppId(Context context, int conversationId, int networkId) {
		ConversationOcuInfo ocuInfo = getOcuInfo(context, conversationId, networkId);
		// No owner row or cached ocu for this conversation means there is no launch app id to
		// return.
		if (ocuInfo == null) {
			return null;
		}

		return ocuInfo.getLaunch_app_id();

	}

	/**
	 * Returns null when the conversation has no local owner row, when there is no current user, or
	 * when no cached ocu matches.
	 */
	public ConversationOcuInfo getOcuInfo(Context context, int conversationId, int networkId) {
		ChatDatabase dbHelper = ChatDatabase.getInstance(context);
		ConversationOCUOwner localOcuInfo = dbHelper.getOcuOwner(conversationId, networkId);
		if (localOcuInfo == null) {
			return null;
		}

		UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
		if (currentAccount == null) {
			return null;
		}
		// The cached ocu is looked up by the current identity's id as a string and the ocu id
		// stored on the local owner row.
		ConversationOcuInfo ocuInfo = CacheManager.getInstance().getOcu(String.valueOf(currentAccount.getCurrentIdentity().getId()), localOcuInfo.getOcuID());
		if (ocuInfo == null) {
			return null;
		} else {
			return ocuInfo;
		}
	}

}
