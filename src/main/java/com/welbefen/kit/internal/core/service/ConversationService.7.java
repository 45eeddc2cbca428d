package com.welbefen.kit.internal.core.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import unnamed.AccountHolder;
import unnamed.AttachmentItem;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.FileUploader;
import unnamed.MessageParser;
import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

public class ConversationService {

	/**
	 * Holds the items of the latest uploadMessageFile call only. Each call replaces the list, so
	 * cancelMessageUpload can only reach the most recent upload.
	 */
	private List<AttachmentItem> entries;

	public void createConversationGraph(final Activity activity, final ConversationGraph graph, final String[] extraParams, final ServiceCallback callback) {
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.POST);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("url", graph.getUrl()));
		nameValuePairs.add(new BasicNameValuePair("app_url", graph.getApp_url()));
		nameValuePairs.add(new BasicNameValuePair("title", graph.getTitle()));
		nameValuePairs.add(new BasicNameValuePair("description", graph.getDescription()));
		nameValuePairs.add(new BasicNameValuePair("image", graph.getImage()));
		config.setParams(null);
		config.setUploadFiles(null);
		config.setFormParams(nameValuePairs);
		config.applyInterface(MXInterface.CONVERSATION_GRAPH_CREATE);
		ResponseCallback mCallBack = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				callback.failure(mxError);
			}

			@Override
			public void success(Object result) {
				callback.success(result);
			}
		};
		mCallBack.setViewCallBack(callback);
		RequestExecutor request = new RequestExecutor(mCallBack);
		request.execute(config);
	}

	public void deleteConversation(final Context context, final Conversation conversation, final ServiceCallback callback) {
		List<Conversation> conversations = new ArrayList<Conversation>();
		// A null conversation deletes nothing and never invokes the callback.
		if (conversation != null) {
			conversations.add(conversation);
			this.deleteConversations(context, conversations, callback);
		}

	}

	public void updateChatGraphAuth(String graphId, String userId, String conversationId, int auth, final ServiceCallback callback) {
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.PUT);
		config.setParams(null);
		config.setUploadFiles(null);
		config.applyInterface(MXInterface.UPDATE_CHAT_GRAPH_AUTH.insertParam(graphId));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// userId and conversationId are omitted when empty. auth is always sent.
		if (!TextUtils.isEmpty(userId)) {
			nameValuePairs.add(new BasicNameValuePair("userId", userId));
		}
		if (!TextUtils.isEmpty(conversationId)) {
			nameValuePairs.add(new BasicNameValuePair("conversationId", conversationId));
		}
		nameValuePairs.add(new BasicNameValuePair("auth", String.valueOf(auth)));
		config.setFormParams(nameValuePairs);
		ResponseCallback mCallBack = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object result) {
				mCallBack.success(result);
			}
		};
		mCallBack.setViewCallBack(callback);
		RequestExecutor request = new RequestExecutor(mCallBack);
		request.execute(config);
	}

	public void createChatGraphObject(List<String> cloudfileIds, List<String> userIds, List<String> conversationIds, ServiceCallback callback) {
		// Nothing is sent, and the callback is not called, unless at least one cloud file id is
		// given.
		if (cloudfileIds != null && !cloudfileIds.isEmpty()) {
			RequestConfig config = new RequestConfig();
			config.setMethod(MXMethod.PUT);
			config.setParams(null);
			config.setUploadFiles(null);
			config.applyInterface(MXInterface.CREATE_CHAT_GRAPH_OBJECT);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("cloudFileIds", ListLogFormatter.joinToString(cloudfileIds)));
			if (userIds != null && !userIds.isEmpty()) {
				nameValuePairs.add(new BasicNameValuePair("userIds", ListLogFormatter.joinToString(userIds)));
			} else {
				// An empty user list is still sent, as an empty string, so that the parameter is
				// always present. The same applies to conversationIds.
				nameValuePairs.add(new BasicNameValuePair("userIds", ""));
			}
			if (conversationIds != null && !conversationIds.isEmpty()) {
				nameValuePairs.add(new BasicNameValuePair("conversationIds", ListLogFormatter.joinToString(conversationIds)));
			} else {
				nameValuePairs.add(new BasicNameValuePair("conversationIds", ""));
			}

			config.setFormParams(nameValuePairs);
			ResponseCallback mCallBack = new ResponseCallback() {
				@Override
				public void success(Object result) {
					mCallBack.success(result);
				}

				@Override
				public void failure(MXError mxError) {
					mCallBack.failure(mxError);
				}
			};
			mCallBack.setViewCallBack(callback);
			RequestExecutor request = new RequestExecutor(mCallBack);
			request.execute(config);
		}
	}
	public void deleteConversations(final Context context, final List<Conversation> conversations, final ServiceCallback callback) {
		// All or nothing: a single non-removable OCU conversation stops the scan, deletes nothing
		// and calls failure(null).
		boolean isAllRemoveable = true;
		ChatDatabase chatDB = ChatDatabase.getInstance(context);
		if (conversations != null && !conversations.isEmpty()) {
			for (Conversation temp : conversations) {
				if (temp.isOCUConversation()) {
					ConversationOCUOwner ocuOwn = chatDB.getOcuOwner(temp.getOcu_id(), temp.getCurrent_user_id());
					if (ocuOwn != null && !CacheManager.getInstance()
							.getOcu(String.valueOf(temp.getCurrent_user_id()), ocuOwn.getOcuID()).isRemovable()) {
						isAllRemoveable = false;
						break;
					}
				}
			}
		}
		if (isAllRemoveable) {
			// Deletion runs only after every conversation has passed the removable check.
			for (Conversation temp : conversations) {
				chatDB.deleteConversationInChat(temp);
			}
			if (callback != null) {
				callback.success(null);
			}
		} else {
			if (callback != null) {
				callback.failure(null);
			}
		}

	}
	public void fetchSingleConversation(final String targetId, final ServiceCallback callback) {
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.GET);
		config.setParams(null);
		config.setUploadFiles(null);
		final List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
		if (targetId != null && !"".equals(targetId)) {
			// targetId must parse as an int, so a non-numeric id throws NumberFormatException
			// here. A null or empty id sends nothing and the callback is never called.
			config.applyInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(targetId)));
			ResponseCallback mCallBack = new ResponseCallback() {
				@Override
				public void success(Object object) {
					JSONObject result = (JSONObject) object;
					ConversationCatalog catalog = null;
					if (result != null) {
						UserAccount user = CacheManager.getInstance().getCurrentUser();
						if (user == null)
							return;
						MessageParser parser = new MessageParser();
						//string error case at first
						if (result.containsKey("code") && result.getIntValue("code") == 10001) {
							MXError error = parser.parseError(result);
							if (error == null) // fail
								mCallBack.success(null);
							else {
								mCallBack.success(error);
							}
							return;
						}
					String type = result.getString("type");
						// Only a "conversation" reply reaches the callback. A "category" reply
						// only caches the catalog, and any other type produces no callback at all.
						if ("conversation".equals(type)) {
							Conversation conversation = parser.parseConversation(mContext, result);
							conversation.setUnread_messages_count(0);
							mCallBack.success(conversation);
						} else if ("category".equals(type)) {
							int catalogId = result.getIntValue("id");
							// Catalog id 1 and non-positive ids are never cached. The same rule
							// applies in createNewConversation.
							if (catalogId > 0 && catalogId != 1)
								catalog = parser.parseCatalog(result);
						}
						if (catalog != null)
							CacheManager.getInstance().saveCatalog(catalog);
					} else {
						mCallBack.success(null);
					}
				}

				@Override
				public void failure(MXError mxError) {
					mCallBack.failure(mxError);
				}
			};
			mCallBack.setViewCallBack(callback);
			RequestExecutor request = new RequestExecutor(mCallBack);
			request.execute(config);
		}
	}

	/**
	 * 删除某个会话中的info内容
	 * 
	 * @param context
	 * @param ocuId
	 * @param current_user_id
	 */
	public int deleteConversationWithCount(Context context, int ocuId, int current_user_id) {
		ChatDatabase chatDB = ChatDatabase.getInstance(context);
		Conversation conversationToDelete = chatDB.findConversationByOcuIdAndUser(current_user_id, ocuId);
		if (conversationToDelete != null) {
			chatDB.deleteConversationInChat(conversationToDelete);
		}
		// The returned count is taken after the deletion, so it reflects what remains for this OCU
		// and user.
		int count = chatDB.countOcuInfo(ocuId, current_user_id);
		AppSessionState.getInstance().enterFullScreen();
		return count;
	}

	public void uploadMessageFile(final Context context, final ConversationMessage message, final FileUploader.UploadListener listener) {
		List<UploadFile> uploadFiles = message.getUploadFiles();
		if (uploadFiles != null && !uploadFiles.isEmpty()) {
			entries = new ArrayList<AttachmentItem>();
			// Only the first upload file of the message is sent. The item resumes from the
			// message's stored start index.
			UploadFile uploadFile = uploadFiles.get(0);
			AttachmentItem single = new AttachmentItem(uploadFile);
			single.setUploadStartIndex(message.getFile_upload_start_index());
			single.setConversationId(message.getConversation_id() + "");
			entries.add(single);
			// Plugin messages go through the TUS uploader. All other types use the break-point
			// conversation upload below.
			if (TextUtils.equals(message.getMessage_type(), "plugin_message")) {
				RequestConfig config = new RequestConfig();
				config.applyInterface(MXInterface.UPLOAD_FILE_TUS);
				FileUploader uploader = new FileUploader();
				uploader.uploadFiles(context, entries, config, true, new CloudUploadCallback(this, listener, message, context));
				return;
			}
			RequestConfig config = new RequestConfig();
			config.applyInterface(MXInterface.UPLOAD_FILE_BREAK_POINT_CONVERSATION);
			FileUploader fileUploader = new FileUploader();
			fileUploader.upload(context, entries, config, new FileUploader.UploadListener() {
				@Override
				public void onSingleComplete(AttachmentItem item, String result) {
					FilePO filePO = null;
					// without a result json, the file info held by the item is used
					if (!TextUtils.isEmpty(result)) {
						@SuppressWarnings("unchecked")
						final List<FilePO> filePOList = (List<FilePO>) new FilePO().collectionConvert(JSON.parseObject(result, Object.class), FilePO.class);
						filePO = filePOList.get(0);
					} else {
						filePO = item.getFilePO();
					}
					// When the FilePO's id is 0, file_id is used instead.
					int fileId = filePO.getId() != 0 ? filePO.getId() : filePO.getFile_id();

					message.setFile_id(fileId);
					if ("voice_file".equals(message.getMessage_type())) {
						// The voice file is renamed to "<fileId>.amr". With fileId 42, the file
						// becomes "42.amr" and the attach json becomes "voice_file:42".
						ConversationImageUtil.renameVoiceFile(filePO.getName(), fileId + ".amr");
						message.setLocalAttach_json(String.format("voice_file:%d", fileId));
					} else {
						if (message.isOriginal_image()) {
							message.setLocalAttach_json(String.format("original_image:%d", fileId));
						} else {
							message.setLocalAttach_json(String.format("uploaded_file:%d", fileId));
						}
					}
					// Only a message that already has a database row is updated. A message not yet
					// stored is written later in createNewConversation.
					if (message.getId() != 0) {
						ChatDatabase.getInstance(context).updateMessage(message);
					}
				}

				@Override
				public void onComplete(AttachmentItem item) {
					// With the sticker feature on, emoji messages must first obtain their emoji
					// uuid before completion is reported. If the reply is not a WrappedEmoji, the
					// listener is never told.
					if (FeatureChecker.getInstance(context).isFeatureEnabled("sticker")) {
						if ("emoji_message".equals(message.getMessage_type())) {
							EmojiService logic = new EmojiService();
							logic.fetchEmojiByFileId("" + message.getFile_id(), false, new ServiceCallback(context) {
								@Override
								public void success(Object object) {
									if (object instanceof WrappedEmoji) {
										WrappedEmoji wrappedEmoji = (WrappedEmoji) object;
										message.setEmojiUuid(wrappedEmoji.mEmoji.getUuid());
										if (listener != null)
											listener.onComplete(item);
									}
								}

								@Override
								public void failure(MXError mxError) {
									// A failed emoji lookup is treated as an upload failure, so
									// the message's send state is updated.
									onFail(item, mxError);
								}
							});
						} else {
							if (listener != null)
								listener.onComplete(item);
						}
					} else {
						if (listener != null)
							listener.onComplete(item);
					}
				}

				@Override
				public void onProgress(AttachmentItem item) {
					if (listener != null)
						listener.onProgress(item);
					// The start index is saved on every progress event so that an interrupted
					// upload can resume from it.
					message.setFile_upload_start_index(item.getUploadStartIndex());
					ChatDatabase.getInstance(context).updateMessage(message);
				}

				@Override
				public void onReupload(AttachmentItem item) {
					if (listener != null)
						listener.onReupload(item);
				}

				@Override
				public void onFail(AttachmentItem item, MXError mxError) {
					ConversationService.this.updateMessageSendState(context, message);
					if (listener != null)
						listener.onFail(item, mxError);
				}
			});
		}
	}

	public void cancelMessageUpload(ConversationMessage message) {
		if (entries != null && !entries.isEmpty()) {
			List<UploadFile> uploadFiles = message.getUploadFiles();
			if (uploadFiles != null && !uploadFiles.isEmpty()) {
				for (UploadFile up : uploadFiles) {
					for (AttachmentItem attach : entries) {
						// Items are matched by reference identity. An equal but distinct
						// UploadFile is not cancelled.
						if (attach.getUploadFile() == up) {
							attach.setStatus(AttachmentItem.STATUS_CANCELED);
						}
					}
				}
			}
		}
	}

	/**
	 * Posts the message to the given users and/or departments through the
	 * new-conversation interfaces and stores the message returned by the server.
	 * @param isNewConv
	 * @param message
	 * @param directToUserIds
	 * @param directToDeptIds
	 * @param callback
	 */
	public void createNewConversation(boolean isNewConv, ConversationMessage message, String directToUserIds, String directToDeptIds, ServiceCallback callback) {
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.POST);
		config.setParams(null);
		config.setUploadFiles(null);
		final ConversationMessage deliverMsg = message;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		//构造Params
		ShareLink shareLink = message.getShareLink();
		// Which body is sent, in order: a share link (only when not a new conversation), then the
		// body text for a new conversation, then emoji, graph or card, and otherwise the
		// attachment. Only the first match is sent.
		if (shareLink != null && !isNewConv) {
			JSONObject jsonObject = new JSONObject();
			if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
				jsonObject.put("url", shareLink.getUrl());
			}
			if (shareLink.getTitle() != null && !"".equals(shareLink.getTitle())) {
				jsonObject.put("title", shareLink.getTitle());
			}
			if (shareLink.getThumbnail() != null && !"".equals(shareLink.getThumbnail())) {
				jsonObject.put("image_url", shareLink.getThumbnail());
			}
			if (shareLink.getDesc() != null && !"".equals(shareLink.getDesc())) {
				jsonObject.put("description", shareLink.getDesc());
			}
			if (shareLink.getAppUrl() != null && !"".equals(shareLink.getAppUrl())) {
				jsonObject.put("app_url", shareLink.getAppUrl());
			}
			if (shareLink.getSource_id() != null && !"".equals(shareLink.getSource_id())) {
				jsonObject.put("source_id", shareLink.getSource_id());
			}
			if (shareLink.getSource_type() != null && !"".equals(shareLink.getSource_type())) {
				jsonObject.put("source_type", shareLink.getSource_type());
			}
			nameValuePairs.add(new BasicNameValuePair("share_link", jsonObject.toJSONString()));
		} else if (isNewConv) {
			if (message.getBody_text() != null && !"".equals(message.getBody_text())) {
				nameValuePairs.add(new BasicNameValuePair("body", message.getBody_text()));
				if ("plugin_message".equals(message.getMessage_type())) {
					nameValuePairs.add(new BasicNameValuePair("message_type", message.getMessage_type()));
				}
				if (!TextUtils.isEmpty(message.getAt_user_ids())) {
					nameValuePairs.add(new BasicNameValuePair("at_user_ids", message.getAt_user_ids()));
				}
			} else {
				// A new conversation without body text, or an attachment message without attach
				// json, returns without a request or a callback.
				return;
			}
		} else if ("emoji_message".equals(message.getMessage_type())) {
			nameValuePairs.add(new BasicNameValuePair("message_type", "emoji_message"));
			nameValuePairs.add(new BasicNameValuePair("body", AccountHolder.buildEmojiBody(message)));
		} else if ("graph_message".equals(message.getMessage_type())) {
			nameValuePairs.add(new BasicNameValuePair("message_type", "graph_message"));
			nameValuePairs.add(new BasicNameValuePair("graph", message.getGraphMessageJson()));
		} else if ("card_message".equals(message.getMessage_type())) {
			// A card message with empty card json still proceeds, with no body parameters.
			if (!TextUtils.isEmpty(message.getCardJson())) {
				CardMessageBody cardMessageBody = JSON.parseObject(message.getCardJson(), CardMessageBody.class);
				nameValuePairs.add(new BasicNameValuePair("client_id", cardMessageBody.getClientId()));
				nameValuePairs.add(new BasicNameValuePair("callback_url", cardMessageBody.getCallback_url()));
			}
		} else {
			if (message.getLocalAttach_json() != null && !"".equals(message.getLocalAttach_json())) {
				nameValuePairs.add(new BasicNameValuePair("attached[]", message.getLocalAttach_json()));
			} else {
				return;
			}
		}

		// Routing: user and department ids together go to CONVERSATION_NEW_MULTI. Several
		// comma-separated user ids, such as "15,16", also go there. A single id such as "15" is
		// parsed as an int into CONVERSATION_NEW_SINGLE. With no recipients the method returns
		// without a callback.
		if (directToUserIds != null && !"".equals(directToUserIds) && directToDeptIds != null && !"".equals(directToDeptIds)) {
			nameValuePairs.add(new BasicNameValuePair("direct_to_user_ids", directToUserIds));
			nameValuePairs.add(new BasicNameValuePair("direct_to_dept_ids", directToDeptIds));
			config.applyInterface(MXInterface.CONVERSATION_NEW_MULTI);
		} else if (directToUserIds != null && !"".equals(directToUserIds)) {
			String[] userIdArray = directToUserIds.split(",");
			if (userIdArray.length > 1) {
				nameValuePairs.add(new BasicNameValuePair("direct_to_user_ids", directToUserIds));
				config.applyInterface(MXInterface.CONVERSATION_NEW_MULTI);
			} else {
				config.applyInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(userIdArray[0])));
			}
		} else if (directToDeptIds != null && !"".equals(directToDeptIds)) {
			nameValuePairs.add(new BasicNameValuePair("direct_to_dept_ids", directToDeptIds));
			config.applyInterface(MXInterface.CONVERSATION_NEW_MULTI);
		} else {
			return;
		}
		// This runs after the interface choice above. A lone user id therefore always ends on
		// CONVERSATION_NEW_SINGLE, even when department ids were also given.
		if (directToUserIds != null && !"".equals(directToUserIds)) {
			String[] userIdArray = directToUserIds.split(",");
			if (userIdArray.length > 1) {
				nameValuePairs.add(new BasicNameValuePair("direct_to_user_ids", directToUserIds));
			} else {
				config.applyInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(userIdArray[0])));
			}
		}
		nameValuePairs.add(new BasicNameValuePair("local_id", message.getLocal_id()));
		// reply_to_msg_id only for replies
		if (message.getReplyToMsgId() != 0)
			nameValuePairs.add(new BasicNameValuePair("reply_to_msg_id", String.valueOf(message.getReplyToMsgId())));
		config.setFormParams(nameValuePairs);
		
		// Inside these anonymous callbacks, mCallBack and mContext resolve to inherited
		// ResponseCallback members. They shadow the local variable being declared.
		ResponseCallback mCallBack = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				ConversationService.this.updateMessageSendState(mContext, deliverMsg);
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				JSONObject result = (JSONObject) object;
				if (result == null) {
					ConversationService.this.updateMessageSendState(mContext, deliverMsg);
					mCallBack.success(null);
					return;
				}
				// Without a current user the reply is dropped and the callback is never called.
				UserAccount user = CacheManager.getInstance().getCurrentUser();
				if (user == null)
					return;
				Conversation returnCovnersation = null;
				ConversationMessage returnMessage = null;

				List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
				MessageParser parser = new MessageParser();
				//check error at first
				if (result.containsKey("code") && result.getIntValue("code") == 10001) {
					MXError error = parser.parseError(result);
					ConversationService.this.updateMessageSendState(mContext, deliverMsg);
					if (error == null) // show fail
						mCallBack.success(null);
					else
						mCallBack.success(error);
					return;
				}
				ConversationCatalog catalog = null;
				JSONArray references = (JSONArray) result.get("references");//Conversation's info
				JSONObject reference = null;
				// If several references have type "conversation", the last one is the one
				// returned.
				for (Object ref : references) {
					reference = (JSONObject) ref;
					String type = reference.getString("type");
					if ("conversation".equals(type)) {
						returnCovnersation = parser.parseConversation(mContext, reference);
						returnCovnersation.setUnread_messages_count(0);
					} else if ("category".equals(type)) {
						int catalogId = reference.getIntValue("id");
						if (catalogId > 0 && catalogId != 1)
							catalog = parser.parseCatalog(reference);
					}
				}
				if (catalog != null) {
					CacheManager.getInstance().saveCatalog(catalog);
				}
				JSONArray items = (JSONArray) result.get("items");// Message's items
				for (Object item : items) {
					ConversationMessage msg = parser.parseMessage((JSONObject) item);
					if (msg != null) {
						messageList.add(msg);
					}
				}

				// An empty or unparseable items list counts as a failed send. The send state is
				// updated and success(null) is delivered.
				if (messageList.isEmpty()) {
					ConversationService.this.updateMessageSendState(mContext, deliverMsg);
					mCallBack.success(null);// show fail
				} else {
					// Only the first returned message is kept. Local file paths are copied onto it
					// because the server reply does not carry them.
					returnMessage = messageList.get(0);
					returnMessage.setLocalThumbnail(deliverMsg.getLocalThumbnail());
					returnMessage.setLocalOriginal(deliverMsg.getLocalOriginal());
					// keep the urls known locally for sent images, videos and forwarded messages
					if (returnMessage.getMessageMode() == ConversationMessage.Mode.SENDER_IMAGE) {
						returnMessage.setThumbnail_url(deliverMsg.getThumbnail_url());
						returnMessage.setOpen_preview_url(deliverMsg.getOpen_preview_url());
						if (deliverMsg.getDownload_url() != null && !"".equals(deliverMsg.getDownload_url())) {
							returnMessage.setDownload_url(deliverMsg.getDownload_url());
						}
					}
					if (returnMessage.getMessageMode() == ConversationMessage.Mode.SENDER_VIDEO) {
						returnMessage.setThumbnail_url(deliverMsg.getThumbnail_url());
						returnMessage.setPreview_url(deliverMsg.getPreview_url());
					}
					if (deliverMsg.isForward()) {
						returnMessage.setDownload_url(deliverMsg.getDownload_url());
						returnMessage.setFile_id(deliverMsg.getFile_id());
						returnMessage.setOpen_preview_url(deliverMsg.getOpen_preview_url());
						returnMessage.setThumbnail_url(deliverMsg.getThumbnail_url());
						returnMessage.setPreview_url(deliverMsg.getPreview_url());
					}
					ChatDatabase chatDB = ChatDatabase.getInstance(mContext);
					int successfulSendRow = 0;
					// A message already stored locally (id != 0) keeps its row id and is updated.
					// Otherwise the server copy is inserted as a new row.
					if (deliverMsg.getId() != 0) {
						returnMessage.setId(deliverMsg.getId());
						successfulSendRow = chatDB.updateMessage(returnMessage);
					} else {
						successfulSendRow = chatDB.insertMessage(returnMessage, user.getAccount_id(), false);
					}
					// 更新最后一条消息信息
					if (successfulSendRow > 0) {
						int[] lastMessage = MXPreferenceEngine.getInstance(mContext).getConversationLastMessageInfo(user);
						// Index 1 of the stored last-message info is the sequence number. The
						// stored value only moves forward: with 120 stored, seq 121 is saved and
						// seq 119 is ignored.
						int lastMessageSeq = lastMessage[1];
						MXLog.log("mxdebug", "[ConversationService][createNewConversation] lastMessageSeq = " + lastMessageSeq);
						if (returnMessage.getSeq() > lastMessageSeq) {
							MXPreferenceEngine.getInstance(mContext).saveConversationLastMessageInfo(returnMessage.getMessage_id(), returnMessage.getSeq(), user.getAccount_id());
						}
					}
					mCallBack.success(returnCovnersation);
				}

			}
		};
		mCallBack.setViewCallBack(callback);
		RequestExecutor request = new RequestExecutor(mCallBack);
		request.execute(config);
	}
}
