/*
 * Searches the current identity's message history for a keyword and turns up to four matching
 * messages into ConversationSearchResult entries posted under
 * REFRESH_SEARCH_DATA_CONVERSATION_MSG. The constructor indexes the org conversation list by id
 * once. For each returned message, the callback skips special kinds, re-checks the keyword in the
 * normalized body, highlights it, and pairs the message with its conversation from that index or
 * from the chat manager. The conversation is cloned, and the clone's last-message fields are set
 * from the message before it is attached to the result.
 */
package com.welbefen.kit.internal.common.search.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.search.bean.ConversationSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.core.service.KeywordCallback;
import com.welbefen.kit.ui.chat.ChatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AccountHolder;
import unnamed.ChatDatabase;
import unnamed.CacheManager;

public class HistoryMsgSearch extends SearchProvider {

    /**
     * Keyed by String.valueOf of the conversation id and filled only in the constructor.
     * Conversations not present at construction are found through getConversationByID instead.
     */
    Map<String, Conversation> conversationMap = new HashMap<>();

    public HistoryMsgSearch(Context context) {
        List<Conversation> list = MXUIEngine.getInstance().getChatManager().getOrgConversationList(context);
        // A null list leaves the map empty. Null entries are skipped, and for duplicate ids the
        // later entry wins.
        if (list != null) {
            for (Conversation conversation : list) {
                if (conversation == null) continue;
                conversationMap.put(String.valueOf(conversation.getConversation_id()), conversation);
            }
        }
    }

    @Override
    public void search(final Context context, final String mKeyWord) {
        UserAccount cUser = CacheManager.getInstance().getCurrentUser();
        if (cUser != null && cUser.getCurrentIdentity() != null) {
            // A fixed limit of 99999 is requested, while the loop below keeps at most four
            // results, so the trimming happens on this side.
            ChatService.getInstance().searchConversationMsg(cUser.getCurrentIdentity().getId(), mKeyWord, 99999, new KeywordCallback(context, mKeyWord) {
                @Override
                public void failure(final MXError error) {
                    super.failure(error);
                    postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_CONVERSATION_MSG);
                }

                @Override
                public void success(final Object result) {
                    super.success(result);
                    // 检查keywords是否已经修改以免出现本次搜索结果显示在其他keywords下的情况
                    if (!CommonSearchEngine
                            .getInstance().conditionListContain(getWord())) {
                        return;
                    }

                    if (result != null) {
                        List<ConversationMessage> list = (List<ConversationMessage>) result;
                        List<BaseSearchResult> listSearchResult = new ArrayList<BaseSearchResult>();
                        for (Iterator<ConversationMessage> iterator = list
                                .iterator(); iterator.hasNext(); ) {

                            ConversationMessage msg = iterator.next();
                            if (msg == null || getWord() == null) continue;
                            // Null and special messages (see isSpecialMessage) are skipped but
                            // stay in the reply list.
                            if (SearchProvider.isSpecialMessage(context, msg)) {
                                continue;
                            }
                            // The body is parsed and normalized before the check, so a message
                            // returned by the search can still fail here. Such messages are
                            // removed from the reply list itself. This test is case-sensitive and
                            // uses mKeyWord, while highlighting uses getWord().
                            String msgStr = AccountHolder.normalizeText(ListLogFormatter
                                    .parseBodyText(msg.getBody_text()));
                            if (!msgStr.contains(mKeyWord)) {
                                iterator.remove();
                                continue;
                            }

                            if (msgStr != null && !"".equals(msgStr)) {
                                String title = ListLogFormatter.highlightKeyword(context,
                                        new StringBuilder(msgStr), getWord(), 0);
                                if (!TextUtils.isEmpty(title)) {
                                    // Only a non-empty highlighted text replaces the body text,
                                    // and it does so on the message object. That object is then
                                    // read for both the result content and the clone's
                                    // last-message text.
                                    msg.setBody_text(title);
                                }
                            }
                            Conversation conversation = conversationMap.get(String.valueOf(msg.getConversation_id()));
                            // A conversation missing from the map is fetched by id for the current
                            // identity. If that also yields null, the message is dropped.
                            if (conversation == null) {
                                UserAccount cUser = CacheManager.getInstance().getCurrentUser();
                                if (cUser != null && cUser.getCurrentIdentity() != null) {
                                    int userId = cUser.getCurrentIdentity().getId();
                                    conversation = MXUIEngine.getInstance().getChatManager().getConversationByID(context, msg.getConversation_id(), userId);
                                }
                            }
                            if (conversation == null) continue;
                            // The setters below act on the object clone() returns, not on the one
                            // held in conversationMap. A null clone drops the message.
                            Conversation newConversation = (Conversation) conversation.clone();
                            if (newConversation == null) continue;

                            ConversationSearchResult searchResult = new ConversationSearchResult();
                            // Message fields go into the result through these setters: message id
                            // via setUnreadCount, row id via setMsgCount, type via setLastMessage,
                            // send state via setType and creation time via setSummary. Code that
                            // reads the result must read them back through the matching getters.
                            searchResult.setUnreadCount(msg.getMessage_id());
                            searchResult.setMsgCount(msg.getId());
                            searchResult.setContent(msg.getBody_text());
                            searchResult.setLastMessage(msg.getMessage_type());
                            searchResult.setType(msg.getMessageSendState());
                            searchResult.setSummary(msg.getCreated_at());
                            // Top follows the conversation's isNotify() value here, rather than
                            // being fixed to true as in GroupSearch.
                            searchResult.setTop(newConversation.isNotify());
                            searchResult.setAvatarUrl(newConversation.getAvatar_url());
                            // The clone's last-message id, row ids, text, type, time, state and
                            // seq are replaced with this message's values, and
                            // setSearchResult(true) flags it.
                            newConversation.setLast_msg_id(msg.getMessage_id());
                            newConversation.setLast_msg_row_id(msg.getId());
                            newConversation.setLast_msg_row_local_sort_id(msg
                                    .getLocalSortId());
                            newConversation.setLast_msg_text(msg.getBody_text());
                            newConversation.setLast_msg_type(msg.getMessage_type());
                            newConversation.setUpdate_at(msg.getCreated_at());
                            newConversation.setLast_msg_state(msg.getMessageSendState());
                            newConversation.setLast_msg_seq(msg.getSeq());
                            newConversation.setSearchResult(true);
                            searchResult.setConversation(newConversation);
                            // The title is the conversation name when present, otherwise the
                            // interlocutor user name.
                            if (newConversation.getConversation_name() != null
                                    && !"".equals(newConversation
                                    .getConversation_name())) {
                                searchResult.setTitle(newConversation
                                        .getConversation_name());
                            } else {
                                if (newConversation.getInterlocutor_user_name() == null
                                        || ""
                                        .equals(newConversation
                                                .getInterlocutor_user_name())) {
                                    // An empty interlocutor name is rebuilt on the clone and
                                    // passed to updateInterlocutorNames before it is used as the
                                    // title.
                                    newConversation
                                            .convertInterlocutor_user_name(mContext);
                                    ChatDatabase.getInstance(mContext)
                                            .updateInterlocutorNames(
                                                    newConversation);
                                }

                                searchResult.setTitle(newConversation
                                        .getInterlocutor_user_name());
                            }
                            listSearchResult.add(searchResult);
                            // The check comes after add, so the loop ends once the list holds four
                            // results. With six matching messages, the fifth and sixth are never
                            // examined.
                            if (listSearchResult.size() > 3) {
                                break;
                            }
                        }
                        // Post搜索出的结果出去
                        postResult((Activity) context, listSearchResult, CommonSearchEngine.REFRESH_SEARCH_DATA_CONVERSATION_MSG);
                    } else {
                        postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_CONVERSATION_MSG);
                    }
                }

            });
        } else {
            postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_CONVERSATION_MSG);
        }
    }
}
