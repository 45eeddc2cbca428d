/*
 * Looks up subscribed OCU owners for the keyword and posts them as ConversationOcuSearchResult
 * entries, marked subscribed, under REFRESH_SEARCH_DATA_SUBSCRIBED_OCU. The callback drops replies
 * for a keyword CommonSearchEngine no longer lists. It then reorders the owners so names starting
 * with the keyword come first, sorts each group by name, and builds a highlighted title for each
 * owner. A missing user, a failure and a null result each post null.
 */
package com.welbefen.kit.internal.common.search.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.search.bean.ConversationOcuSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.core.service.KeywordCallback;
import com.welbefen.kit.ui.chat.ChatService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;

public class SubscribedOcuSearch extends SearchProvider {

    @Override
    public void search(final Context context, final String mKeyWord) {
        // Without a current user or identity nothing is requested, and the else branch posts null
        // for this section.
        UserAccount mUser = CacheManager.getInstance().getCurrentUser();
        if (mUser != null && mUser.getCurrentIdentity() != null) {
            // Asks for one more entry than getShowResultNum(). Every returned owner is kept, and
            // none are trimmed here.
            ChatService
                    .getInstance()
                    .searchSubscribedOcu(
                            mUser.getCurrentIdentity().getId(),
                            mKeyWord,
                            CommonSearchEngine.getInstance().getShowResultNum() + 1,
                            new KeywordCallback(context, mKeyWord) {
                                @Override
                                public void failure(final MXError error) {
                                    super.failure(error);
                                    postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_SUBSCRIBED_OCU);
                                }

                                @Override
                                public void success(final Object result) {
                                    super.success(result);
                                    // 检查keywords是否已经修改以免出现本次搜索结果显示在其他keywords下的情况
                                    if (!CommonSearchEngine.getInstance()
                                            .conditionListContain(getWord())) {
                                        // Nothing is posted when the reply is stale.
                                        return;
                                    }
                                    if (result != null) {
                                        List<ConversationOCUOwner> searchResultList = (List<ConversationOCUOwner>) result;

                                        List<ConversationOCUOwner> firstLetter = new ArrayList<ConversationOCUOwner>();
                                        List<ConversationOCUOwner> wordExist = new ArrayList<ConversationOCUOwner>();
                                        for (ConversationOCUOwner conversationOCUOwner : searchResultList) {
                                            String title = conversationOCUOwner.getPerson_name();
                                            // startsWith is case-sensitive and uses mKeyWord. A
                                            // name containing the keyword elsewhere, or matching
                                            // it only in another case, falls into wordExist.
                                            if (title.startsWith(mKeyWord)) {
                                                firstLetter.add(conversationOCUOwner);
                                            } else {
                                                wordExist.add(conversationOCUOwner);
                                            }
                                        }
                                        // Both groups are ordered by String.compareTo on the
                                        // person name, which compares UTF-16 code units, so
                                        // uppercase letters sort before lowercase. For keyword
                                        // "ab" and names "abz", "xab", "aba", firstLetter becomes
                                        // [aba, abz] and wordExist becomes [xab].
                                        Collections.sort(firstLetter, new Comparator<ConversationOCUOwner>() {
                                            @Override
                                            public int compare(ConversationOCUOwner lhs, ConversationOCUOwner rhs) {
                                                return lhs.getPerson_name().compareTo(rhs.getPerson_name());
                                            }
                                        });
                                        Collections.sort(wordExist, new Comparator<ConversationOCUOwner>() {
                                            @Override
                                            public int compare(ConversationOCUOwner lhs, ConversationOCUOwner rhs) {
                                                return lhs.getPerson_name().compareTo(rhs.getPerson_name());
                                            }
                                        });

                                        // The reply list is cleared and refilled in place, so the
                                        // list object passed in ends in the new order: prefix
                                        // matches first, then the rest.
                                        searchResultList.clear();
                                        searchResultList.addAll(firstLetter);
                                        searchResultList.addAll(wordExist);

                                        List<BaseSearchResult> listSearchResult = new ArrayList<BaseSearchResult>();
                                        for (Iterator<ConversationOCUOwner> iterator = searchResultList
                                                .iterator(); iterator.hasNext(); ) {
                                            ConversationOCUOwner elseOwner = iterator
                                                    .next();
                                            ConversationOcuSearchResult conversationOcuSearchResult = new ConversationOcuSearchResult();
                                            conversationOcuSearchResult.setAvatarUrl(elseOwner.getAvatar_url());
                                            // The highlight uses getWord(). An empty highlight
                                            // falls back to the plain person name.
                                            String title = ListLogFormatter.highlightKeyword(
                                                    context,
                                                    new StringBuilder(elseOwner.getPerson_name()),
                                                    getWord(), 0);
                                            if (!TextUtils.isEmpty(title)) {
                                                conversationOcuSearchResult.setTitle(title);
                                            } else {
                                                conversationOcuSearchResult.setTitle(elseOwner
                                                        .getPerson_name());
                                            }
                                            conversationOcuSearchResult.setOwner(elseOwner);
                                            // The subscribed flag is what separates these entries
                                            // from those UnsubscribedOcuSearch builds, which use
                                            // the same result type.
                                            conversationOcuSearchResult.setSubscribed(true);
                                            listSearchResult
                                                    .add(conversationOcuSearchResult);

                                        }
                                        // Post搜索出的结果出去
                                        postResult((Activity) context, listSearchResult, CommonSearchEngine.REFRESH_SEARCH_DATA_SUBSCRIBED_OCU);
                                    } else {
                                        postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_SUBSCRIBED_OCU);
                                    }
                                }

                            });
        } else {
            postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_SUBSCRIBED_OCU);
        }
    }

}
