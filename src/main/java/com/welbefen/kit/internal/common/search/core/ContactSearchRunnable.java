/*
 * Turns a contact search reply into result rows on a pool thread and posts them through the owning
 * ContactSearchTask under REFRESH_SEARCH_DATA_CONTACT. A reply whose keyword the engine no longer
 * lists is dropped without any post, while a null reply posts a null list. People rows get an
 * avatar, a formatted name, the department name and the person id. Department rows get only a
 * formatted short name, and any other IContact kind is skipped.
 */
package com.welbefen.kit.internal.common.search.core;

import android.app.Activity;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.search.bean.ContactSearchResult;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.util.ListLogFormatter;

import java.util.ArrayList;
import java.util.List;

class ContactSearchRunnable implements Runnable {

    final ContactSearchCallback callback;
    /**
     * Raw reply; it is cast to a List of IContact without a check, so any other type fails in
     * run().
     */
    final Object data;

    ContactSearchRunnable(ContactSearchCallback callback, Object data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {

        // A stale keyword ends here with nothing posted, unlike a null reply, which still posts
        // null.
        if (!CommonSearchEngine.getInstance().conditionListContain(callback.getKeyword())) {
            return;
        }

        // 现在返回值是一个联系人列表，需要做的是格式化关键字样式
        if (data != null) {
            List<IContact> contacts = (List<IContact>) data;
            List<BaseSearchResult> temps = new ArrayList<BaseSearchResult>();
            for (IContact contact : contacts) {
                ContactSearchResult result = new ContactSearchResult();
                // Position carries the person id, e.g. person 42 gives getPosition() == 42;
                // content is the department name.
                if (contact instanceof ContactPeople) {
                    ContactPeople sPeople = (ContactPeople) contact;
                    result.setAvatarUrl(sPeople.getAvatar_url());
                    String title = ListLogFormatter.format(callback.context, new StringBuilder(sPeople.getPerson_name()), callback.getKeyword(), 0);
                    if (TextUtils.isEmpty(title)) {
                        result.setTitle(sPeople.getPerson_name());
                    } else {
                        result.setTitle(title);
                    }
                    result.setContent(sPeople.getDept_name());
                    result.setPosition(sPeople.getPerson_id());
                    result.setContact(contact);
                    temps.add(result);
                } else if (contact instanceof ContactDepartment) {
                    ContactDepartment sDepartment = (ContactDepartment) contact;
                    String title = ListLogFormatter.format(callback.context, new StringBuilder(sDepartment.getShort_name()), callback.getKeyword(), 0);
                    if (TextUtils.isEmpty(title)) {
                        result.setTitle(sDepartment.getShort_name());
                    } else {
                        result.setTitle(title);
                    }
                    result.setContact(contact);
                    temps.add(result);

                }
            }
            // The callback's context must be an Activity, or the cast fails on this pool thread
            // before anything is posted.
            callback.searchTask.postResult((Activity) callback.context, temps, CommonSearchEngine.REFRESH_SEARCH_DATA_CONTACT);
        } else {
            callback.searchTask.postResult((Activity) callback.context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_CONTACT);
        }
    }
}
