/*
 * Searches OCU owners the current identity has not subscribed to and posts them as
 * ConversationOcuSearchResult entries with subscribed false under
 * REFRESH_SEARCH_DATA_UNSUBSCRIBED_OCU. Unlike SubscribedOcuSearch, it calls a new
 * ConversationService directly, passes -1 as the count and keeps the reply's order without
 * sorting. A reply whose keyword CommonSearchEngine no longer lists is dropped. A missing user, a
 * failure and a null result each post null.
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
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.KeywordCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;

public class UnsubscribedOcuSearch extends SearchProvider {

    @Override
    public void search(final Context context, final String mKeyWord) {
        UserAccount mUser = CacheManager.getInstance().getCurrentUser();
        if (mUser != null && mUser.getCurrentIdentity() != null) {
            // A fresh ConversationService is created for each search. The count argument is -1,
            // unlike the getShowResultNum()-based value the other providers send.
            new ConversationService()
                    .getUnsubscribedOcus(
                            mUser.getCurrentIdentity().getId(),
                            mKeyWord,
                            -1,
                            new KeywordCallback(context, mKeyWord) {
                                @Override
                                public void failure(final MXError error) {
                                    super.failure(error);
                                    postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_UNSUBSCRIBED_OCU);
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

                                        List<BaseSearchResult> listSearchResult = new ArrayList<BaseSearchResult>();
                                        // Owners are converted one-to-one in reply order. An empty
                                        // reply posts an empty list, not null.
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
                                                conversationOcuSearchResult
                                                        .setTitle(title);
                                            } else {
                                                conversationOcuSearchResult
                                                        .setTitle(elseOwner.getPerson_name());
                                            }
                                            conversationOcuSearchResult.setOwner(elseOwner);
                                            // A false subscribed flag marks these entries apart
                                            // from SubscribedOcuSearch's results of the same type.
                                            conversationOcuSearchResult.setSubscribed(false);
                                            listSearchResult.add(conversationOcuSearchResult);

                                        }
                                        // Post搜索出的结果出去
                                        postResult((Activity) context, listSearchResult, CommonSearchEngine.REFRESH_SEARCH_DATA_UNSUBSCRIBED_OCU);
                                    } else {
                                        postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_UNSUBSCRIBED_OCU);
                                    }

                                }

                            });
        } else {
            // Without a current user or identity nothing is requested, and null is posted for this
            // section.
            postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_UNSUBSCRIBED_OCU);
        }

    }
}
