package com.welbefen.kit.internal.core.service;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationReplyMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.im.util.RecentMessageCache;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import unnamed.MessageCache;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.CardMessageHelper;
import unnamed.MessageRepairer;
import unnamed.AccountHolder;
import unnamed.MessageParser;
import unnamed.ResponseCallback;
import unnamed.RequestExecutor;

public class ConversationService {
   /**
    * Requests the OCUs the user has not subscribed to. A category_id of -1 sends no category
    * filter.
    */
   public void getUnsubscribedOcus(final int currentUserId, final String searchKey, final int category_id, ServiceCallback viewCallBack) {

      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.GET);
      requestConfig.applyInterface(MXInterface.SEARCH_OCUS_UNSUBSCRIBED.insertParam(searchKey));
      List<NameValuePair> nameValuePairList = new ArrayList<>();
      if (category_id != -1) {
         nameValuePairList.add(new BasicNameValuePair("category_id", String.valueOf(category_id)));
      }

      requestConfig.setFormParams(nameValuePairList);
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);

      ResponseCallback responseCallback = new ResponseCallback() {
         @Override
         public void success(final Object result) {
            // A null result is passed on directly, without going to the thread pool.
            if (result == null) {
               if (mCallBack != null) {
                  mCallBack.success(null);
               }
               return;
            } else {
               // Parsing and database work run on the global pool, so the callback is invoked from
               // a pool thread.
               ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
                  @Override
                  public void run() {
                     JSONArray ocus_json_array = (JSONArray) result;
                     List<ConversationOCUOwner> ocuOwners = new ArrayList<>();
                     List<WBPersonPO> personList = new ArrayList<>();
                     List<ConversationOcuInfo> ocuInfos = new ArrayList<>();
                     for (int i = 0; i < ocus_json_array.size(); i++) {
                        JSONObject public_person_json = (JSONObject) ocus_json_array.get(i);
                        ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
                        WBPersonPO personPO = new WBPersonPO();
                        // Every entry gets role code 3.
                        ocuOwner.setRole_code(3);
                        personPO.setRole_code(3);
                        ocuOwner.setPublic_person_id(public_person_json.getIntValue("id"));
                        personPO.setId(public_person_json.getIntValue("id"));
                        ocuOwner.setAvatar_url(public_person_json.getString("avatar_url"));
                        personPO.setAvatar_url(public_person_json.getString("avatar_url"));
                        ocuOwner.setPerson_name(public_person_json.getString("name"));
                        personPO.setName(public_person_json.getString("name"));
                        ocuOwner.setCurrent_user_id(currentUserId);
                        JSONObject ocuJson = public_person_json.getJSONObject("ocu_info");
                        ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
                        // Without "ocu_info", the empty ConversationOcuInfo still decides the
                        // launch-app check below.
                        if (ocuJson != null) {
                           ocuInfo.construct(ocuJson);
                           // The OCU info is keyed by the public person id, and the owner gets the
                           // OCU id and type as strings.
                           ocuInfo.setOcuUserID(ocuOwner.getPublic_person_id());
                           ocuOwner.setOcuID(String.valueOf(ocuInfo.getId()));
                           ocuOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
                           ocuInfos.add(ocuInfo);
                        }
                        // Owners whose OCU has a launch app id are left out of both the deletion
                        // and the result.
                        if (TextUtils.isEmpty(ocuInfo.getLaunch_app_id())) {
                           ocuOwners.add(ocuOwner);
                        }
                        personList.add(personPO);
                     }
                     if (!ocuOwners.isEmpty()) {
                        ChatDatabase.getInstance(mContext).deleteOcuOwners(ocuOwners);
                     }
                     if (!ocuInfos.isEmpty()) {
                        // The same list is saved through both cache calls for the current user.
                        CacheManager.getInstance().saveOcus(ocuInfos, currentUserId);
                        CacheManager.getInstance().saveOcuInfos(ocuInfos, currentUserId);
                     }
                     mCallBack.success(ocuOwners);
                  }
               });
            }
         }

         @Override
         public void failure(MXError error) {
            if (mCallBack != null) {
               mCallBack.failure(error);
            }
         }
      };

      responseCallback.setViewCallBack(viewCallBack);

      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   /**
    * Fetches a conversation by uid, stores it, and returns it. The row is inserted before the
    * callback is called.
    */
   public void fetchConversationByUid(final Context context, final String uid, ServiceCallback viewCallBack) {
      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.GET);
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);

      List<NameValuePair> nameValuePairList = new ArrayList<>();
      nameValuePairList.add(new BasicNameValuePair("uid", uid));
      requestConfig.setFormParams(nameValuePairList);
      requestConfig.applyInterface(MXInterface.CONVERSATION_SECRET_INFO);
      ResponseCallback responseCallback = new ResponseCallback() {

         @Override
         public void success(Object result) {
            JSONObject jsonObject = (JSONObject) result;
            if (jsonObject == null) {
               mCallBack.success(null);
               return;
            } else {
               UserAccount user = CacheManager.getInstance().getCurrentUser();
               if (user == null) {
                  // With no current user, this returns without calling the callback.
                  return;
               }
            }
            MessageParser parser = new MessageParser();
            Conversation conversation = parser.parseConversation(context, jsonObject);
            ChatDatabase.getInstance(context).insertConversation(conversation);
            mCallBack.success(conversation);
         }

         @Override
         public void failure(MXError error) {
            mCallBack.failure(error);
         }
      };

      responseCallback.setViewCallBack(viewCallBack);

      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   /**
    * A normal reply: not a system message and no forward ids.
    */
   public void sendReplyMessage(String conversation_url, boolean isToRest, boolean isInteractMsg, boolean isSecret, ConversationMessage replyMessage, ServiceCallback viewCallBack) {
      sendReplyMessageInternal(conversation_url, isToRest, isInteractMsg, isSecret, false, replyMessage, null, viewCallBack);
   }

   /**
    * Builds one reply request. The first matching case sets the payload: a share link (only when
    * not isToRest), then interact, then isToRest, then isSystemMsg, then forward ids, emoji, card,
    * graph, and finally a local attachment.
    */
   public void sendReplyMessageInternal(String conversation_url, boolean isToRest, boolean isInteractMsg, boolean isSecret, final boolean isSystemMsg, final ConversationMessage replyMessage, String forward_msg_ids, ServiceCallback viewCallBack) {
      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.POST);
      requestConfig.setSilent(false);

      List<NameValuePair> nameValuePairList = new ArrayList<>();
      ShareLink shareLink = replyMessage.getShareLink();
      if (shareLink != null && !isToRest) {
         JSONObject jsonShareLink = new JSONObject();
         // Empty or null fields are left out, so a link with no values posts "{}".
         if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
            jsonShareLink.put("url", shareLink.getUrl());
         }
         if (shareLink.getTitle() != null && !"".equals(shareLink.getTitle())) {
            jsonShareLink.put("title", shareLink.getTitle());
         }
         if (shareLink.getThumbnail() != null && !"".equals(shareLink.getThumbnail())) {
            jsonShareLink.put("image_url", shareLink.getThumbnail());
         }
         if (shareLink.getDesc() != null && !"".equals(shareLink.getDesc())) {
            jsonShareLink.put("description", shareLink.getDesc());
         }
         if (shareLink.getAppUrl() != null && !"".equals(shareLink.getAppUrl())) {
            jsonShareLink.put("app_url", shareLink.getAppUrl());
         }
         if (shareLink.getSource_id() != null && !"".equals(shareLink.getSource_id())) {
            jsonShareLink.put("source_id", shareLink.getSource_id());
         }
         if (shareLink.getSource_type() != null && !"".equals(shareLink.getSource_type())) {
            jsonShareLink.put("source_type", shareLink.getSource_type());
         }
         nameValuePairList.add(new BasicNameValuePair("share_link", jsonShareLink.toJSONString()));
      } else if (isInteractMsg) {
         if (!TextUtils.isEmpty(replyMessage.getBody_text())) {
            // The body text must be JSON, and only its "data" string is sent. The message_type is
            // added even when there is no body.
            JSONObject bodyText = JSON.parseObject(replyMessage.getBody_text());
            if (bodyText != null && !TextUtils.isEmpty(bodyText.getString("data"))) {
               nameValuePairList.add(new BasicNameValuePair("interact_body", bodyText.getString("data")));
            }
         }
         nameValuePairList.add(new BasicNameValuePair("message_type", "interact_message"));
      } else if (isToRest) {
         if (TextUtils.isEmpty(replyMessage.getBody_text())) {
            // Returns before any request is made, so the callback is never called for an empty
            // body on this path.
            return;
         }
         nameValuePairList.add(new BasicNameValuePair("body", replyMessage.getBody_text()));
         // On the rest path, only plugin messages carry message_type and attachment ids, each as a
         // repeated "attached[]" param.
         if ("plugin_message".equals(replyMessage.getMessage_type())) {
            nameValuePairList.add(new BasicNameValuePair("message_type", replyMessage.getMessage_type()));
            ArrayList<String> attachIds = replyMessage.getAttachIds();
            if (attachIds != null && !attachIds.isEmpty()) {
               for (String attachId : attachIds) {
                  nameValuePairList.add(new BasicNameValuePair("attached[]", attachId));
               }
            }
         }
         if (!TextUtils.isEmpty(replyMessage.getAt_user_ids())) {
            nameValuePairList.add(new BasicNameValuePair("at_user_ids", replyMessage.getAt_user_ids()));
         }
      } else if (isSystemMsg) {
         if (replyMessage.getBody_text() != null && !TextUtils.isEmpty(replyMessage.getBody_text())) {
            nameValuePairList.add(new BasicNameValuePair("body", replyMessage.getBody_text()));
            nameValuePairList.add(new BasicNameValuePair("message_type", "system"));
         }
      } else {
         // Forward ids take precedence over the message type, which is sent alongside them.
         if (!TextUtils.isEmpty(forward_msg_ids)) {
            nameValuePairList.add(new BasicNameValuePair("forward_msg_ids", forward_msg_ids));
            nameValuePairList.add(new BasicNameValuePair("message_type", replyMessage.getMessage_type()));
         } else if ("emoji_message".equals(replyMessage.getMessage_type())) {
            nameValuePairList.add(new BasicNameValuePair("message_type", "emoji_message"));
            nameValuePairList.add(new BasicNameValuePair("body", AccountHolder.buildEmojiBody(replyMessage)));
         } else if ("card_message".equals(replyMessage.getMessage_type())) {
            if (!TextUtils.isEmpty(replyMessage.getCardJson())) {
               CardMessageBody body = JSON.parseObject(replyMessage.getCardJson(), CardMessageBody.class);
               nameValuePairList.add(new BasicNameValuePair("client_id", body.getClientId()));
               nameValuePairList.add(new BasicNameValuePair("callback_url", body.getCallback_url()));
            }
         } else if ("graph_message".equals(replyMessage.getMessage_type())) {

            nameValuePairList.add(new BasicNameValuePair("message_type", "graph_message"));
            nameValuePairList.add(new BasicNameValuePair("graph", replyMessage.getGraphMessageJson()));
         } else {
            if (replyMessage != null && replyMessage.getLocalAttach_json() != null && !"".equals(replyMessage.getLocalAttach_json())) {
               nameValuePairList.add(new BasicNameValuePair("attached[]", replyMessage.getLocalAttach_json()));
            } else {
               // With no attachment JSON, nothing is sent and the callback is not called.
               return;
            }
         }
      }
      // local_id is always sent. reply_to_msg_id is sent only when it is non-zero.
      nameValuePairList.add(new BasicNameValuePair("local_id", replyMessage.getLocal_id()));
      if (replyMessage.getReplyToMsgId() != 0) {
         nameValuePairList.add(new BasicNameValuePair("reply_to_msg_id", String.valueOf(replyMessage.getReplyToMsgId())));
      }
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);

      // Card messages send a JSON body instead of the form list. The body text is parsed as
      // CardMessageBody and serialized again.
      if ("card_message".equals(replyMessage.getMessage_type())) {

         if (!TextUtils.isEmpty(conversation_url)) {
            requestConfig.setFormatFace(conversation_url);
         } else {
            requestConfig.applyInterface(MXInterface.CARD_MESSAGE_SEND.insertParam(replyMessage.getConversation_id()));
         }

         requestConfig.setUrl("application/json");
         CardMessageBody body = JSON.parseObject(replyMessage.getBody_text(), CardMessageBody.class);
         requestConfig.setFileName(JSON.toJSONString(body));
      } else {

         requestConfig.setFormParams(nameValuePairList);
         // The secret endpoint takes precedence over any given conversation_url.
         if (isSecret) {
            requestConfig.applyInterface(MXInterface.CONVERSATION_SECRET_REPLY.insertParam(replyMessage.getConversation_id()));
         } else if (!TextUtils.isEmpty(conversation_url)) {
            requestConfig.setFormatFace(conversation_url);
         } else {
            requestConfig.applyInterface(MXInterface.CONVERSATION_REPLY.insertParam(replyMessage.getConversation_id()));
         }
      }
      // A negative conversation id is only logged; the request is still sent.
      if (replyMessage.getConversation_id() < 0) {
         MXLog.log("mxdebug", "[ConversationService][sendReplyMessage]Conversation_id  < 0  replyMessage is {}", replyMessage);
      }
      ResponseCallback responseCallback = new ResponseCallback() {
         @Override
         public void success(Object result) {
            JSONObject jsonObject = (JSONObject) result;
            // A null result is treated as a failed send: the local state is updated first, then
            // success(null) is called.
            if (jsonObject == null) {
               // reply fail.
               updateMessageSendState(mContext, replyMessage);
               mCallBack.success(null);
               return;
            }
            UserAccount user = CacheManager.getInstance().getCurrentUser();
            // With no current user, this returns without notifying the callback.
            if (user == null) {
               return;
            }

            // Card replies wrap the message under "conv_message". The later card body parse still
            // uses this unwrapped object.
            if ("card_message".equals(replyMessage.getMessage_type())) {
               // card message
               jsonObject = jsonObject.getJSONObject("conv_message");
            }
            MessageParser parser = new MessageParser();
            // send message of put source_type
            if (shareLink != null) {
               jsonObject.put("source_type", shareLink.getSource_type());
            }
            ConversationMessage message = parser.parseMessage(jsonObject);
            // The server file id is copied back onto the outgoing message only when it is
            // positive.
            if (message != null && message.getFile_id() > 0) {
               replyMessage.setFile_id(message.getFile_id());
            }

            // Local thumbnail and original paths are kept from the outgoing message.
            if (message != null) {
               message.setLocalThumbnail(replyMessage.getLocalThumbnail());
               message.setLocalOriginal(replyMessage.getLocalOriginal());
            }

            if (message != null && message.getMessageMode() == ConversationMessage.Mode.SENDER_IMAGE) {
               message.setThumbnail_url(replyMessage.getThumbnail_url());
               message.setOpen_preview_url(replyMessage.getOpen_preview_url());
               // For images, the download URL is only replaced by a non-empty local one. File mode
               // below replaces it even when the local value is null.
               if (replyMessage.getDownload_url() != null && !"".equals(replyMessage.getDownload_url())) {
                  message.setDownload_url(replyMessage.getDownload_url());
               }

            }
            if (message != null && ConversationMessage.Mode.SEND_EMOJI == message.getMessageMode()) {

               message.setEmojiUuid(replyMessage.getEmojiUuid());
            }
            if (message != null && message.getMessageMode() == ConversationMessage.Mode.SENDER_VIDEO) {
               message.setThumbnail_url(replyMessage.getThumbnail_url());
               message.setPreview_url(replyMessage.getPreview_url());
            }
            if (message != null && message.getMessageMode() == ConversationMessage.Mode.SENDER_FILE) {
               message.setDownload_url(replyMessage.getDownload_url());
            }

            // A forward marked on the message itself, without forward ids, keeps the media fields
            // of the outgoing message.
            if (TextUtils.isEmpty(forward_msg_ids) && message != null) {
               if (replyMessage.isForward()) {
                  message.setDownload_url(replyMessage.getDownload_url());
                  message.setFile_id(replyMessage.getFile_id());
                  message.setOpen_preview_url(replyMessage.getOpen_preview_url());
                  message.setThumbnail_url(replyMessage.getThumbnail_url());
                  message.setPreview_url(replyMessage.getPreview_url());
               }
            }
            if (message != null) {
               ChatDatabase helper = ChatDatabase.getInstance(mContext);
               // A message id that was already remembered is stored as read.
               if (RecentMessageCache.getInstance().isIdRemembered(message.getMessage_id())) {
                  message.setUnread(false);
               }
               int localExist = 0;
               MXLog.log("mxdebug", "[mesage_send] receive http return result, message_id is " + message.getMessage_id());
               // A positive local row id means the outgoing message already has a row. The server
               // copy takes that id and overwrites it, and the in-memory list is swapped only when
               // the conversation id equals the request code; -999 is skipped.
               if (replyMessage.getId() > 0) {
                  message.setId(replyMessage.getId());
                  localExist = helper.updateMessage(message);
                  int requestCode = AppSessionState.getInstance().getRequestCode();
                  if (requestCode != -999 && message.getConversation_id() == requestCode) {
                     MXLog.log("mxdebug", "[ConversationService][sendReplyMessage](update_at) replace conversation message {} ", message.getMessage_id());
                     MessageCache.getInstance().replaceConversationMessage(replyMessage, message);
                  }
               } else {
                  // With no row id, the row is matched by local id and user, and a new row is
                  // inserted only when none matches.
                  if (helper.hasLocalMessage(message.getLocal_id(), message.getCurrent_user_id())) {
                     helper.updateMessageByLocalId(message, message.getCurrent_user_id());
                  } else {
                     helper.insertMessage(message, user.getAccount_id(), false);
                  }
               }
               // The replies JSON is an array; each element is mapped to ConversationReplyMessage
               // and saved in one call.
               if (!TextUtils.isEmpty(message.getFullReplyMsgJson())) {
                  // save message replies to database
                  List<ConversationReplyMessage> conversationReplyMessages = new ArrayList<>();
                  JSONArray replyJsonArray = JSON.parseArray(message.getFullReplyMsgJson());
                  for (int index = 0; index < replyJsonArray.size(); index++) {
                     conversationReplyMessages.add(JSON.parseObject(replyJsonArray.getJSONObject(index).toString(), ConversationReplyMessage.class));
                  }
                  ChatDatabase.getInstance(mContext).saveMessageReplies(conversationReplyMessages);
               }
               MessageRepairer.getInstance().onConversationMessage(mContext, message);
               // The last message is only replaced when the conversation's stored last message is
               // the outgoing one, matched by replyMessage's message id.
               if (helper.hasLastMessage(message.getConversation_id(), message.getCurrent_user_id(), replyMessage.getMessage_id())) {
                  MXLog.log("mxdebug", "[ConversationService][sendReplyMessage](update_at) update last message {} ", message.getMessage_id());
                  helper.updateLastMessage(message, message.getConversation_id(), message.getCurrent_user_id());
               }
               // localExist is only set on the row-id path, so only those updates can move the
               // conversation watermark. lastInfo[1] is the stored seq, and it only moves forward:
               // with a stored 40, seq 42 saves 42, while seq 38 leaves it unchanged.
               if (localExist > 0) {
                  MXPreferenceEngine preference = MXPreferenceEngine.getInstance(mContext);
                  int[] lastInfo = preference.getConversationLastMessageInfo(user);
                  int lastMessageSeq = lastInfo[1];

                  MXLog.log("mxdebug", "[ConversationService][sendReplyMessage] lastMessageSeq = " + lastMessageSeq);
                  if (message.getSeq() > lastMessageSeq) {
                     preference.saveConversationLastMessageInfo(message.getMessage_id(), message.getSeq(), user.getAccount_id());
                  }
               }
               // send card message to save seq info.
               if ("card_message".equals(replyMessage.getMessage_type())) {
                  CardMessageHelper cardMessageHelper = new CardMessageHelper();
                  CardMessageBody cardMessageBody = cardMessageHelper.parseCardBody(jsonObject);
                  if (cardMessageBody != null) {
                     boolean cardExist = helper.cardMessageExistsById(cardMessageBody.getId(), String.valueOf(cardMessageBody.getAccount_user_id()));
                     MXLog.log("mxdebug", "[ConversationService][sendReplyCardMessage] handle exist is {}", cardExist);
                     int row = 0;
                     if (cardExist) {
                        row = helper.saveCardMessage(cardMessageBody, String.valueOf(cardMessageBody.getAccount_user_id()));
                     } else {
                        row = ChatDatabase.getInstance(mContext).insertCardMessage(cardMessageBody);
                     }
                     if (row > 0) {
                        MXPreferenceEngine preference = MXPreferenceEngine.getInstance(mContext);
                        int[] lastInfo = preference.getLastCardMessageInfo(user);
                        int lastMessageSeq = lastInfo[1];
                        MXLog.log("mxpush", "[ConversationService][sendReplyCardMessage] handle lastMessageSeq1 = " + lastMessageSeq);
                        // The check compares the message seq, but the value saved is the card
                        // body's id and seq.
                        if (message.getSeq() > lastMessageSeq) {
                           preference.saveLastCardMessageInfo(cardMessageBody.getId(), cardMessageBody.getSeq(), user.getAccount_id());
                        }
                     }
                  }

               }
               mCallBack.success(message);
            } else {
               // A response that parses to no message counts as a failed send. The parsed error,
               // or null, is still delivered through success, not failure.
               MXError error = parser.parseError(jsonObject);
               // reply fail.
               updateMessageSendState(mContext, replyMessage);

               if (error == null) {
                  mCallBack.success(null);
               } else {
                  mCallBack.success(error);
               }
            }
         }

         @Override
         public void failure(MXError mxError) {
            updateMessageSendState(mContext, replyMessage);
            // Failed system_message sends are recorded as "conversationId&messageId", for example
            // "12&345".
            if (replyMessage.getMessage_type().equals("system_message")) {
               MXSharePreferenceEngine.setFailScreenShotMsg(mContext, replyMessage.getConversation_id() + "&" + replyMessage.getMessage_id());
            }
            // The callback is told of the failure before the user check, so it runs even when no
            // user is signed in.
            mCallBack.failure(mxError);
            UserAccount user = CacheManager.getInstance().getCurrentUser();
            if (user == null) {
               return;
            }
            int conversationId = replyMessage.getConversation_id();
            handleDeletedInterlocutor(mContext, mxError, conversationId, user.getCurrentIdentity().getId());
         }
      };

      responseCallback.setViewCallBack(viewCallBack);
      MXLog.log("mxdebug", "[mesage_send]before  MXHttpClientAsync execute");
      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   /**
    * The admin id is sent as "userId", and the raw result is passed through.
    */
   public void changeGroupAdmin(int admin, int conversationId, ServiceCallback viewCallBack) {

      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.POST);
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);
      requestConfig.applyInterface(MXInterface.CHAT_GROUP_CHANGE_ADMIN);
      List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
      nameValuePairList.add(new BasicNameValuePair("userId", String.valueOf(admin)));
      nameValuePairList.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));
      requestConfig.setFormParams(nameValuePairList);
      ResponseCallback responseCallback = new ResponseCallback() {
         @Override
         public void success(Object result) {
            mCallBack.success(result);
         }

         @Override
         public void failure(MXError error) {
            mCallBack.failure(error);
         }
      };

      responseCallback.setViewCallBack(viewCallBack);

      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   /**
    * Always sends as a system message with no conversation_url. The system branch only applies
    * when the share link, interact and isToRest cases do not.
    */
   public void sendSystemReplyMessage(boolean isToRest, boolean isInteractMsg, boolean isSecret, ConversationMessage replyMessage, ServiceCallback viewCallBack) {
      sendReplyMessageInternal(null, isToRest, isInteractMsg, isSecret, true, replyMessage, null, viewCallBack);
   }

   /**
    * Both ids go into the path, and the raw result is passed through.
    */
   public void getConversationApiEvent(int conversationId, int conversationEventId, ServiceCallback viewCallBack) {
      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.GET);
      requestConfig.applyInterface(MXInterface.CONVERSATION_API_EVENT.insertParam(conversationId, conversationEventId));
      requestConfig.setFormParams(null);
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);
      ResponseCallback responseCallback = new ResponseCallback() {

         @Override
         public void success(Object result) {
            mCallBack.success(result);
         }

         @Override
         public void failure(MXError error) {
            mCallBack.failure(error);
         }
      };

      responseCallback.setViewCallBack(viewCallBack);

      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   /**
    * Replaces the announcement text with a PUT, and the raw result is passed through.
    */
   public void updateConversationAnnounce(int conversationId, String notice_text, ServiceCallback viewCallBack) {

      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.PUT);
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);

      List<NameValuePair> nameValuePairList = new ArrayList<>();
      nameValuePairList.add(new BasicNameValuePair("notice_text", notice_text));

      requestConfig.setFormParams(nameValuePairList);

      requestConfig.applyInterface(MXInterface.CONVERSATION_ANNOUNCE.insertParam(conversationId));
      ResponseCallback responseCallback = new ResponseCallback() {
         @Override
         public void success(Object result) {
            mCallBack.success(result);
         }

         @Override
         public void failure(MXError error) {
            mCallBack.failure(error);
         }
      };

      responseCallback.setViewCallBack(viewCallBack);

      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   /**
    * The new state is written onto the caller's message object, and then both its row and the
    * conversation's last message are rewritten from it. The local copy is looked up by local id
    * and current user.
    */
   public void updateMessageSendState(Context context, ConversationMessage message) {

      ConversationMessage local_message = ChatDatabase.getInstance(context).getMessageByLocalId(String.valueOf(message.getLocal_id()), message.getCurrent_user_id());

      // keep the sending state if the local copy is still sending, otherwise mark the send as failed
      if (local_message != null && local_message.getMessageSendState() == 0) {
         message.setMessageSendState(0);
      } else {
         message.setMessageSendState(2);
      }

      ChatDatabase.getInstance(context).updateMessage(message);

      ChatDatabase.getInstance(context).updateLastMessage(message, message.getConversation_id(), message.getCurrent_user_id());
   }
}
