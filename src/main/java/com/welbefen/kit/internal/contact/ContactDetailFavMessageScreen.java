/*
 * Keeps a favorites message list current when a message changes. A message is dropped once its
 * bookmark id list no longer contains the current identity's id. The adapter is then refreshed,
 * and the circle unread mark is saved for that identity.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;
import com.welbefen.kit.internal.core.AppSessionState;

import unnamed.CacheManager;

public class ContactDetailFavMessageScreen extends DetailMessageScreen {

    private Context context;

    public ContactDetailFavMessageScreen(Context _context, ProgressBar _loadingBar,
            LinearLayout _loadingBarContainer) {
        super(_context, _loadingBar, _loadingBarContainer);

        this.context = _context;
    }

    @Override
    public void messageDataChange(Object data) {
        // data must be a MessagePO. A null bookmark attribute keeps the message in the list.
        MessageAttributePO attributePO = ((MessagePO) data).getMessageItemPO().getBookmarked_by();
        // Ids are compared as strings. For example, bookmark ids ["12"] with current identity 34
        // remove the message, while identity 12 keeps it.
        if ((attributePO != null) && !(attributePO.getIds()
                .contains(String.valueOf(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId())))) {
            // 非收藏
            this.getMessages().remove(data);
        }
        this.getAdapter().notifyDataSetChanged();
        // The session mark and the unread mark are written on every change, whether or not a
        // message was removed.
        AppSessionState.getInstance().markStarted();
        MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(context);
        mxPreferenceEngine.saveCircleTotalUnreadMark(
                String.valueOf(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()));

    }

}
