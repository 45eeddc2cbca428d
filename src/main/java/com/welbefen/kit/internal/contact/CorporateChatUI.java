/*
 * Specializes GroupContactActivity to list corporate chats for a user. handleIntent reads the
 * purpose flag, title resource and user id from the start_params bundle. refreshList fetches chats
 * through ConversationService, and both callbacks end in onLoad. onLoad hides the progress bar and
 * shows either the chat count in the footer or a view stating that there are no corporate chats.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.List;

public final class CorporateChatUI extends GroupContactActivity {
    @Override
    protected void refreshList() {
        progressBar.setVisibility(View.VISIBLE);
        ConversationService.getCorporateChats(userId,new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                onLoad();
            }

            @Override
            public void success(Object obj) {
                List<CorporateChat> corporateChats = (List<CorporateChat>)obj;
                // A null or empty response keeps whatever list was already held; only a non-empty
                // one replaces it.
                if(corporateChats != null && corporateChats.size() != 0) {
                    CorporateChatUI.this.corporateChats.clear();
                    CorporateChatUI.this.corporateChats.addAll(corporateChats);
                }
                onLoad();
            }
        });
    }

    @Override
    protected void handleIntent() {
        Bundle extras = getIntent().getBundleExtra("start_params");
        if(extras != null){
            // The mode is true only when what_purpose equals "corporate_chat"; without the bundle,
            // the fields keep the values GroupContactActivity gave them.
            this.corporateChatMode = "corporate_chat".equals(extras.getString("what_purpose"));
            this.titleResId = extras.getInt("title_res");
            this.userId = extras.getInt("user_id");
        }
    }

    @Override
    protected void onLoad() {
        progressBar.setVisibility(View.GONE);
        super.onLoad();
        // The generic no-data view is always hidden here; the corporate-chat empty view takes its
        // place.
        noDataView.setVisibility(View.GONE);
        if(corporateChats == null || corporateChats.size() == 0){
            footerCountView.setVisibility(View.GONE);
            noCorporateChatView.setVisibility(View.VISIBLE);
        }else {
            // Footer shows the list size, e.g. 4 chats formats the count string with 4.
            footerCountView.setText(getString(R.string.mx_group_contact_count,corporateChats.size()));
            noCorporateChatView.setVisibility(View.GONE);
        }
    }
}
