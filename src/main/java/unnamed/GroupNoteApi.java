/*
 * Calls the server's group note endpoints. Each public method fills a RequestConfig through
 * request() and runs it through execute(), which passes the answer's "data" part to the caller's
 * ServiceCallback. Both helpers are static and package-visible, so the same configuration and
 * unwrapping can be used outside this class.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Group notes ("接龙") on the server: start a note in a group, send and delete replies.
 */
public class GroupNoteApi {

    /**
     * Starts a note in the conversation. type is "0" for a normal note and "1" for a sign-up
     * (call) note; format and subtitle may be null.
     */
    public void createNote(String conversationId, String title, String format, String status, String type, String subtitle,
                           ServiceCallback callback) {
        // Optional fields are left out of the form rather than sent empty.
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("conversationId", conversationId));
        form.add(new BasicNameValuePair("soTitle", title));
        if (format != null) {
            form.add(new BasicNameValuePair("soFormat", format));
        }
        form.add(new BasicNameValuePair("soStatus", status));
        form.add(new BasicNameValuePair("soType", type));
        if (subtitle != null) {
            form.add(new BasicNameValuePair("subTitle", subtitle));
        }
        execute(request(MXInterface.GROUP_SOLITAIRE_CREATE, form), callback);
    }

    /** Sends new and edited replies: {"solitaireId":..,"replies":[{"replyId"?,"replyContent"}]}. */
    public void send(String replies, ServiceCallback callback) {
        RequestConfig config = request(MXInterface.GROUP_SOLITAIRE_REPLY, null);
        config.setUrl("application/json");
        config.setFileName(replies);
        execute(config, callback);
    }

    public void deleteReply(long replyId, ServiceCallback callback) {
        List<NameValuePair> form = new ArrayList<>();
        // The server expects the key spelled "replyID".
        form.add(new BasicNameValuePair("replyID", String.valueOf(replyId)));
        execute(request(MXInterface.DELETE_GROUP_SOLITAIRE_REPLY, form), callback);
    }

    static RequestConfig request(MXInterface face, List<NameValuePair> form) {
        RequestConfig config = new RequestConfig();
        // Only the detail and export endpoints use GET; all the others, including the three used
        // here, are POST.
        config.setMethod(face == MXInterface.GROUP_SOLITAIRE_DETAIL || face == MXInterface.GROUP_SOLITAIRE_EXPORT ? MXMethod.GET : MXMethod.POST);
        // Query parameters and upload files are cleared; the interface is applied next, and the
        // form parameters are set after it.
        config.setParams(null);
        config.setUploadFiles(null);
        config.applyInterface(face);
        config.setFormParams(form);
        return config;
    }

    /** Runs the request; the answer's "data" (or the answer itself) goes to the callback. */
    static void execute(RequestConfig config, ServiceCallback callback) {
        ResponseCallback response = new ResponseCallback() {
            @Override
            public void success(Object result) {
                // Only a fastjson JSONObject that has a "data" key is unwrapped: {"data":{...}}
                // passes on the inner value. Any other answer passes through unchanged.
                if (result instanceof JSONObject && ((JSONObject) result).containsKey("data")) {
                    result = ((JSONObject) result).get("data");
                }
                mCallBack.success(result);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        response.setViewCallBack(callback);
        new RequestExecutor(response).execute(config);
    }
}
