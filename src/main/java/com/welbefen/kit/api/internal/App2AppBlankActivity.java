package com.welbefen.kit.api.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An invisible screen through which another app's call (MXAPI) runs a kit screen and gets its
 * result: app2appType 100 picks people in the contacts (one when "mxinterface_selectuser" is
 * set, else several) and hands them to the caller's UserCallback, which MXAPI parked in
 * MXCallbackHost under "callbackKey".
 */
public class App2AppBlankActivity extends Activity {

    private static final int TYPE_SELECT_USER = 100;
    private static final int REQUEST_SELECT_USER = 1;

    private UserCallback userCallback;
    private boolean single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Object callback = MXCallbackHost.getInstance().removeCallback(intent.getStringExtra("callbackKey"));
        if (intent.getIntExtra("app2appType", -1) == TYPE_SELECT_USER && callback instanceof UserCallback) {
            userCallback = (UserCallback) callback;
            single = intent.getBooleanExtra("mxinterface_selectuser", false);
            ContactsParams.Builder builder = new ContactsParams.Builder();
            builder.setMode(single ? 102 : 101);
            @SuppressWarnings("unchecked")
            List<String> given = (List<String>) intent.getSerializableExtra("mxinterface_selectuser_person_id");
            if (given != null) {
                builder.setSelectedPersons(given);
            }
            userCallback.onLoading();
            ContactIntentAdapter.getInstance().startContactActivityForResult(this, builder.build(this), REQUEST_SELECT_USER);
            return;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContactsResult result = data == null ? null : (ContactsResult) data.getSerializableExtra("result_for_choice");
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
                if (single && !users.isEmpty()) {
                    userCallback.onResult(users.get(0));
                } else {
                    userCallback.onResult(users);
                }
                userCallback.onSuccess();
            }
        }
        finish();
    }
}
