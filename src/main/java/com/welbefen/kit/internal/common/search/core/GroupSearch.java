/*
 * Searches the current identity's conversations for a keyword and turns each match into a
 * ConversationSearchResult posted under REFRESH_SEARCH_DATA_CONVERSATION. ChatService does the
 * lookup. The KeywordCallback first drops replies whose keyword CommonSearchEngine no longer
 * lists. It then builds, for each conversation, a highlighted title, a member count for multi-user
 * chats and a "contains" line of matching member names. A missing user, a failure, a null result
 * or a built list each end in one postResult call, while a stale reply returns without posting.
 * setMultiUserOnly restricts the kept conversations to multi-user ones.
 */
package com.welbefen.kit.internal.common.search.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.search.bean.ConversationSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.core.service.KeywordCallback;
import com.welbefen.kit.ui.chat.ChatService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;

public class GroupSearch extends SearchProvider {

    /**
     * When true, the success callback keeps only conversations whose isMultiUser() is true. The
     * flag is read as each reply arrives, so a change made between the request and its reply
     * applies to that reply.
     */
    private boolean multiUserOnly = false;

    @Override
    public void search(final Context context, final String mKeyWord) {
        // Without a current user or identity nothing is requested, and the else branch posts null
        // for the conversation section.
        UserAccount mUser = CacheManager.getInstance().getCurrentUser();
        if (mUser != null && mUser.getCurrentIdentity() != null) {
            // The request asks for one more result than getShowResultNum(). The callback keeps the
            // keyword it was built with, and getWord() reads it back later.
            ChatService.getInstance().searchConversation(
                    context,
                    mUser.getCurrentIdentity().getId(),
                    mKeyWord,
                    CommonSearchEngine.getInstance().getShowResultNum() + 1,
                    new KeywordCallback(context, mKeyWord) {
                        @Override
                        public void failure(final MXError error) {
                            // After the base handling, null is posted so the conversation section
                            // still gets a reply for this keyword.
                            super.failure(error);
                            postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_CONVERSATION);

                        }

                        @Override
                        public void success(final Object result) {
                            super.success(result);
                            // 检查keywords是否已经修改以免出现本次搜索结果显示在其他keywords下的情况
                            if (!CommonSearchEngine.getInstance()
                                    .conditionListContain(getWord())) {
                                // Nothing is posted on this path.
                                return;
                            }
                            if (result != null) {
                                List<Conversation> searchResultList = (List<Conversation>) result;
                                List<BaseSearchResult> listSearchResult = new ArrayList<BaseSearchResult>();
                                for (Iterator<Conversation> iterator = searchResultList
                                        .iterator(); iterator.hasNext(); ) {
                                    Conversation searchResult = iterator.next();

                                    // Null entries are skipped. With multiUserOnly set,
                                    // single-user conversations are skipped too. Skipped entries
                                    // never reach the posted list.
                                    if (searchResult != null && getWord() != null && (!multiUserOnly || searchResult.isMultiUser())) {

                                        ConversationSearchResult conversationSearchResult = new ConversationSearchResult();
                                        String name = searchResult.getConversation_name();
                                        // A null or empty conversation name falls back to the
                                        // interlocutor user name. That is the same field that is
                                        // split on commas further down to find matching members.
                                        if (name == null
                                                || "".equals(name)) {
                                            name = searchResult
                                                    .getInterlocutor_user_name();
                                        }

                                        String title = ListLogFormatter
                                                .highlightKeyword(context, new StringBuilder(name),
                                                        mKeyWord, 0);
                                        // If highlighting yields an empty string, the
                                        // unhighlighted name is used as the title instead.
                                        if (!TextUtils.isEmpty(title)) {
                                            conversationSearchResult
                                                    .setTitle(title);
                                        } else {
                                            conversationSearchResult
                                                    .setTitle(name);
                                        }
                                        // Only multi-user conversations get a member count
                                        // appended to the title.
                                        if (searchResult.isMultiUser()) {
                                            String interlocutor_user_ids = searchResult
                                                    .getInterlocutor_user_ids();
                                            String[] interlocutor_user_id_array = interlocutor_user_ids
                                                    .split(",");
                                            if (interlocutor_user_id_array.length > 0) {
                                                int count = 0;
                                                for (int i = 0; i < interlocutor_user_id_array.length; i++) {
                                                    // Empty ids are skipped rather than looked up, for
                                                    // example the middle entry of "7,,9".
                                                    if (TextUtils
                                                            .isEmpty(interlocutor_user_id_array[i])) {
                                                        continue;
                                                    }
                                                    CachePerson cachePerson = PersonCacheManager
                                                            .getInstance()
                                                            .getPerson(context,
                                                                    interlocutor_user_id_array[i]);
                                                    // An id is counted only when PersonCacheManager
                                                    // returns a person whose role code is not 5. Ids
                                                    // with no cached person add nothing.
                                                    if (cachePerson != null
                                                            && cachePerson
                                                            .getRole_code() != 5) {
                                                        count++;
                                                    }
                                                }
                                                // The count goes after the possibly highlighted
                                                // title. For example, title "Team" with ids "1,2,3",
                                                // where person 3 has role code 5, becomes "Team(2)".
                                                // A blank id string still gives "(0)", because split
                                                // returns one empty element.
                                                conversationSearchResult
                                                        .setTitle(conversationSearchResult
                                                                .getTitle()
                                                                + "(" + count + ")");
                                            }
                                        }
                                        // Records whether any member name matched. It decides both
                                        // whether the label prefix is added and whether content is
                                        // set at all.
                                        boolean isChangeColor = false;
                                        StringBuilder sb = new StringBuilder();
                                        String contents = searchResult
                                                .getInterlocutor_user_name();
                                        if (contents != null
                                                && !"".equals(contents)) {
                                            String[] content_array = contents.split(",");
                                            for (int i = 0; i < content_array.length; i++) {
                                                // A case-sensitive substring test against getWord().
                                                // For names "Ann,Bob,Annie" and word "Ann", content
                                                // becomes the contain label, then highlighted "Ann",
                                                // then ",", then highlighted "Annie".
                                                if (content_array[i].indexOf(getWord()) != -1) {
                                                    // Only the first match is preceded by the
                                                    // mx_label_contain text. Later matches are joined
                                                    // with a comma.
                                                    if (!isChangeColor) {
                                                        sb.append(context.getString(R.string
                                                                .mx_label_contain));
                                                        String content = ListLogFormatter
                                                                .highlightKeyword(context,
                                                                        new StringBuilder(
                                                                                content_array[i]),
                                                                        getWord(), 0);
                                                        sb.append(content);
                                                        isChangeColor = true;
                                                    } else {
                                                        sb.append(",");
                                                        String content = ListLogFormatter
                                                                .highlightKeyword(context,
                                                                        new StringBuilder(
                                                                                content_array[i]),
                                                                        getWord(), 0);
                                                        sb.append(content);
                                                    }
                                                }
                                            }
                                        }
                                        // With no matching member name, content is null rather
                                        // than an empty string.
                                        if (isChangeColor) {
                                            conversationSearchResult
                                                    .setContent(sb.toString());
                                        } else {
                                            conversationSearchResult
                                                    .setContent(null);
                                        }

                                        conversationSearchResult
                                                .setAvatarUrl(searchResult
                                                        .getAvatar_url());
                                        // Every conversation result here is marked top and gets no
                                        // summary. The Conversation from the reply itself is
                                        // attached.
                                        conversationSearchResult.setTop(true);
                                        conversationSearchResult
                                                .setSummary(null);
                                        conversationSearchResult
                                                .setConversation(searchResult);
                                        listSearchResult
                                                .add(conversationSearchResult);

                                    }
                                }


                                // The list may be empty when every entry was filtered out, and it
                                // is still posted rather than null.
                                postResult((Activity) context, listSearchResult, CommonSearchEngine.REFRESH_SEARCH_DATA_CONVERSATION);
                            } else {
                                postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_CONVERSATION);
                            }

                        }

                    });
        } else {
            postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_CONVERSATION);
        }
    }

    protected static int indexOfIgnoreCase(String source, String str) {
        return source.toLowerCase().indexOf(str.toLowerCase(), 0);
    }

    /**
     * Applies to later replies handled by this same instance. SearchProviderFactory caches one
     * GroupSearch under "group", so the flag stays set across searches until it is changed.
     */
    public void setMultiUserOnly(boolean onlyMultiUser) {
        this.multiUserOnly = onlyMultiUser;
    }
}
