/*
 * Sends a circle post whose content comes from a page in a WebView that talks to the activity
 * through a JavaScript bridge. After the inherited upload step, appendUploadedIds collects the
 * uploaded ids, then asks the page to validate and to return its content. The page answers through
 * JsBridge.onBridgeCallback, where a "getContent" reply is parsed into body text and a "story"
 * JSON object and sent with messageService. For contact picking, openContactPicker opens a
 * multi-select picker with request code 9, and onActivityResult sends the chosen persons back to
 * the page as a JavaScript array.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.MiniApp;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageThirdParty extends NewMessageActivity {

    VoteService  messageService;
    /**
     * Holds the uploaded ids across every appendUploadedIds call; they are sent with the post.
     */
    ArrayList<String>     attachmentPaths = new ArrayList<String>();
    WebView       webView;
    MiniApp       miniApp;

    @Override
    public void appendUploadedIds(ArrayList<String> uploadedIds) {
        super.appendUploadedIds(uploadedIds);
        attachmentPaths.addAll(uploadedIds);
        // The page's answers to these two calls come back through JsBridge.onBridgeCallback.
        webView.loadUrl("javascript:Bridge.validate()");
        webView.loadUrl("javascript:Bridge.getContent()");
        refreshAttachments();
    }

    @Override
    public void doSend() {
        checkNetworkAndUpload(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        // Request code 9 matches the one openContactPicker uses; an empty selection sends nothing
        // to the page.
        if (requestCode == 9) {
            ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
            List<WBPersonPO> persons = result.getPersonResult();
            int num = persons.size();
            String items = "";

            if (num > 0) {

                // Every person except the last is followed by a comma and the last is not, then
                // the whole is wrapped in brackets, e.g. two persons give
                // "[{id:1,name:"A",avr_url:"u"},{id:2,...}]". Ids are unquoted, while names and
                // avatar URLs are quoted with JSONObject.quote.
                for (int i = 0; i < num - 1; i++) {

                    WBPersonPO p = persons.get(i);

                    items = items + "{id:" + p.getId() + ",name:" + JSONObject.quote(p.getName()) + ",avr_url:" + JSONObject.quote(p.getAvatar_url()) + "},";

                }

                WBPersonPO p = persons.get(num - 1);
                items = items + "{id:" + p.getId() + ",name:" + JSONObject.quote(p.getName()) + ",avr_url:" + JSONObject.quote(p.getAvatar_url()) + "}";

                items = "[" + items + "]";

                final String callback = "javascript:Bridge.trigger(\"native.selectUsers\"," + items + ")";

                webView.loadUrl(callback);

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    class JsBridge {
        public void onBridgeCallback(String method, String params) {

            // A validate reply of "true" means the content is valid; any other text is shown as a
            // toast.
            if (method.equals("validate")) {

                if (!params.equals("true")) {
                    KitCommonUtils.showToast(NewMessageThirdParty.this, params, Toast.LENGTH_SHORT);
                }

            }

            if (method.equals("getContent")) {

                if (params == null) {
                    return;
                }

                try {

                    // "body" gives the post text and the "story" object is sent as JSON text; a
                    // parse error is only logged.
                    JSONObject content = new JSONObject(params);
                    String text = content.optString("body");
                    JSONObject data = content.optJSONObject("story");
                    String jsonText = data.toString();

                    int groupId = -1;
                    if (needSendContact && selectedGroup != null) {
                        groupId = selectedGroup.getId();
                    } else {
                        groupId = selectedGroupId;
                    }

                    // Without a chosen group a toast asks for a receiver and nothing is sent.
                    if (groupId == -1) {
                        KitCommonUtils.showToast(NewMessageThirdParty.this, getResources().getString(R.string.mx_toast_receiver_select), Toast.LENGTH_SHORT);
                    } else {
                        messageService.sendMessage(groupId, text, jsonText, attachmentPaths, selectedTopics, new ServiceCallback(NewMessageThirdParty.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object result) {
                                saveSelectedGroup();
                                Intent intent = new Intent();
                                intent.putExtra("messagePO", (Serializable) ((ArrayList<?>) result).get(0));
                                setResult(Activity.RESULT_OK, intent);
                                NewMessageThirdParty.this.finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    MXLog.e("mx_app_warning", e);
                }

            }
        }
    }

    public void openContactPicker(String mode) {

        // Only the "multi" mode opens the picker, in mode 101; any other mode does nothing.
        if ("multi".equals(mode)) {
            // 设置通讯录为多选模式
            ContactsParams contactParams = new ContactsParams.Builder().setMode(101).build(this);
            ContactIntentAdapter.getInstance().startContactActivityForResult(this, contactParams, 9);
        }

    }

}
