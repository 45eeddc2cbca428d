/*
 * Everything is decided in onCreate from the "app2appType" extra. Share types forward the extras
 * to another screen and close at once. Picking types keep the callback in a field, start a picker
 * for a result, and close in onActivityResult after answering. Only one of the two callback fields
 * is ever set, because each branch returns right after setting its own.
 */
package com.welbefen.kit.api.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.common.bean.LocalContact;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.contact.LocalContactListActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An invisible screen through which another app's call (MXAPI) runs a kit screen and gets its
 * result: app2appType 100 picks people in the contacts (one when "mxinterface_selectuser" is
 * set, else several) and 103 picks phone-book contacts, each handed to the caller's callback,
 * which MXAPI parked in MXCallbackHost under "callbackKey". 101 shares the "SHARE_LINK" to a chat
 * and 102 to the circle, 104 the "CUSTOM_MESSAGE" plugin message and 106 the cloud documents to a
 * chat, through the chat picker or the circle share screen; for 104 and 106 "callbackKey" is the
 * web page's callback index, which the chat picker answers.
 */
public class App2AppBlankActivity extends Activity {

    private static final int TYPE_SELECT_USER = 100;
    private static final int TYPE_SHARE_TO_CHAT = 101;
    private static final int TYPE_SHARE_TO_CIRCLE = 102;
    private static final int TYPE_SELECT_ADDRESS = 103;
    private static final int TYPE_SHARE_MESSAGE = 104;
    private static final int TYPE_SHARE_CLOUD_DOC = 106;
    /**
     * Passed to startActivityForResult, but onActivityResult does not compare them; it branches on
     * which callback field is set.
     */
    private static final int REQUEST_SELECT_USER = 1;
    private static final int REQUEST_SELECT_ADDRESS = 2;

    private UserCallback userCallback;
    private AddressContactsCallback addressCallback;
    /**
     * Set only in the select-user branch. When true, a non-empty pick is answered with its first
     * person alone.
     */
    private boolean single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Is -1 when absent, which matches no branch and ends in finish().
        int type = intent.getIntExtra("app2appType", -1);
        String callbackKey = intent.getStringExtra("callbackKey");
        if (type == TYPE_SHARE_TO_CHAT || type == TYPE_SHARE_MESSAGE || type == TYPE_SHARE_CLOUD_DOC) {
            // the chat picker shares a link as data type 4, a plugin message as 6, cloud documents as 12
            Intent share = new Intent(this, ConversationSelecterActivity.class).putExtras(intent);
            // All of the caller's extras are copied first and these keys set after, so these
            // values win over any extras of the same name. Keys that do not fit the type are
            // copied as null.
            share.putExtra("MXKIT_WEB_SHARE_GRAPH", intent.getSerializableExtra("SHARE_LINK"));
            share.putExtra("MXKIT_PLUGIN_MESSAGE", intent.getSerializableExtra("CUSTOM_MESSAGE"));
            share.putStringArrayListExtra("MXKIT_CLOUD_DOC_GRAPH_MESSAGE", intent.getStringArrayListExtra("CLOUD_DOC_GRAPH_MESSAGE"));
            share.putExtra("app2app_data_type", type == TYPE_SHARE_TO_CHAT ? 4 : type == TYPE_SHARE_MESSAGE ? 6 : 12);
            // the picker's way back to the calling app after the share
            share.putExtra("is_need_share_confirm", intent.getBooleanExtra("is_need_share_confirm", false)
                    || intent.getBooleanExtra("app2app_confirm_after_share", false));
            // For share types the key is never looked up in MXCallbackHost; the chat picker
            // receives it as "callbackIndex".
            share.putExtra("callbackIndex", callbackKey);
            startActivity(share);
            // Finishing right after startActivity leaves only the picker on screen; this screen
            // waits for no result.
            finish();
            return;
        }
        if (type == TYPE_SHARE_TO_CIRCLE) {
            Intent share = new Intent(this, NewMessageShareGraphActivity.class).putExtras(intent);
            share.putExtra("MXKIT_WEB_SHARE_GRAPH", intent.getSerializableExtra("SHARE_LINK"));
            startActivity(share);
            finish();
            return;
        }
        // Reached only by the picking types, since the share types have already returned. The
        // callback must match the type, or the screen closes without calling it.
        Object callback = MXCallbackHost.getInstance().removeCallback(callbackKey);
        if (type == TYPE_SELECT_ADDRESS && callback instanceof AddressContactsCallback) {
            addressCallback = (AddressContactsCallback) callback;
            // onLoading comes before the picker opens, so the caller hears of it even if the user
            // then cancels.
            addressCallback.onLoading();
            Intent pick = new Intent(this, LocalContactListActivity.class);
            pick.putExtra("page_title", intent.getStringExtra("mxinterface_select_address_title"));
            startActivityForResult(pick, REQUEST_SELECT_ADDRESS);
            return;
        }
        if (type == TYPE_SELECT_USER && callback instanceof UserCallback) {
            userCallback = (UserCallback) callback;
            single = intent.getBooleanExtra("mxinterface_selectuser", false);
            ContactsParams.Builder builder = new ContactsParams.Builder();
            builder.setMode(single ? 102 : 101);
            @SuppressWarnings("unchecked")
            List<String> given = (List<String>) intent.getSerializableExtra("mxinterface_selectuser_person_id");
            // Preselected person ids are passed only when the extra is present; otherwise the
            // builder keeps its default.
            if (given != null) {
                builder.setSelectedPersons(given);
            }
            userCallback.onLoading();
            ContactIntentAdapter.getInstance().startContactActivityForResult(this, builder.build(this), REQUEST_SELECT_USER);
            return;
        }
        // Reached for any other type, or when the callback is missing or of the wrong kind; no
        // callback is called.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the address branch of onCreate sets this field, so its presence marks this result
        // as a phone-book pick.
        if (addressCallback != null) {
            @SuppressWarnings("unchecked")
            List<LocalContact> picked = data == null ? null : (List<LocalContact>) data.getSerializableExtra("selected_local_contacts");
            // A cancel, or an OK result with no list, both report onFail with the message
            // "cancelled".
            if (resultCode != RESULT_OK || picked == null) {
                addressCallback.onFail(new MXError("cancelled"));
            } else {
                // Each picked contact keeps only its name and phone. An empty pick still gives
                // onResult with an empty list, then onSuccess.
                List<AddressContact> contacts = new ArrayList<>();
                for (LocalContact local : picked) {
                    AddressContact contact = new AddressContact();
                    contact.setName(local.getName());
                    contact.setPhoneNumber(local.getPhone());
                    contacts.add(contact);
                }
                addressCallback.onResult(contacts);
                addressCallback.onSuccess();
            }
            finish();
            return;
        }
        // Read before userCallback is checked; it is null when the picker returned no Intent.
        ContactsResult result = data == null ? null : (ContactsResult) data.getSerializableExtra("result_for_choice");
        // Null when onCreate never started a user pick; the screen then just closes.
        if (userCallback != null) {
            if (resultCode != RESULT_OK || result == null) {
                userCallback.onFail(new MXError("cancelled"));
            } else {
                List<MXUser> users = new ArrayList<>();
                for (WBPersonPO person : result.getPersonResult()) {
                    MXUser user = new MXUser();
                    user.setId(person.getId());
                    user.setName(person.getName());
                    user.setEmail(person.getEmail());
                    user.setAvatarUrl(person.getAvatar_url());
                    user.setDept_id(person.getDept_id());
                    user.setDept_code(person.getDept_code());
                    user.setDept_name(person.getDept_name());
                    users.add(user);
                }
                // Example: in single mode with persons A and B picked, only onResult(A) is called.
                // In single mode with an empty pick, the list form is called with an empty list.
                if (single && !users.isEmpty()) {
                    userCallback.onResult(users.get(0));
                } else {
                    userCallback.onResult(users);
                }
                // Always follows the result, in both the single and the list form.
                userCallback.onSuccess();
            }
        }
        // The screen closes whatever the outcome, including a result with no callback to answer.
        finish();
    }
}
