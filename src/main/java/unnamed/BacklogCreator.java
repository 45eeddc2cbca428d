/*
 * Sends a new backlog entry as a POST request to the ADD_BACKLOG interface and reports the outcome
 * through a ServiceCallback. addBacklog turns the BacklogData fields into form name-value pairs,
 * adding each optional field only when it is set. It then wraps the caller's callback in a
 * ResponseCallback and hands the finished config to a RequestExecutor.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BacklogCreator {

    public static void addBacklog(@NonNull final BacklogData backlog, final ServiceCallback callback){
        final RequestConfig requestConfig = new RequestConfig();
        requestConfig.setParams(null);
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.applyInterface(MXInterface.ADD_BACKLOG);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // title is added unconditionally, even when getTitle returns null; every later field is
        // added only when present.
        params.add(new BasicNameValuePair("title",backlog.getTitle()));

        // The one Long variable is reused for each timestamp. A set value is sent as its decimal
        // string, so 1500 becomes "1500", and a null one is left out.
        Long value = backlog.getStartAt();
        if (value != null) {
            params.add(new BasicNameValuePair("startAt",String.valueOf(value)));
        }
        value = backlog.getEndAt();
        if (value != null) {
            params.add(new BasicNameValuePair("endAt",String.valueOf(value)));
        }
        value = backlog.getCreateAt();
        if (value != null) {
            params.add(new BasicNameValuePair("creatAt",String.valueOf(value)));
        }
        value = backlog.getRemindTime();
        if (value != null) {
            params.add(new BasicNameValuePair("remindTime",String.valueOf(value)));
        }

        String str = backlog.getRemark();
        // Strings are skipped when null or empty, whereas timestamps are skipped only when null.
        if (!TextUtils.isEmpty(str)) {
            params.add(new BasicNameValuePair("remark",str));
        }
        // isPublic has three states: true sends "1", false sends "0", and null sends no isPublic
        // pair at all.
        Boolean isPublic = backlog.isPublic();
        if (isPublic != null) {
            if (isPublic) {
                params.add(new BasicNameValuePair("isPublic","1"));
            } else {
                params.add(new BasicNameValuePair("isPublic","0"));
            }
        }

        str = backlog.getUserId();
        if (!TextUtils.isEmpty(str)) {
            params.add(new BasicNameValuePair("userId",str));
        }

        str = backlog.getSource();
        if (!TextUtils.isEmpty(str)) {
            params.add(new BasicNameValuePair("source",str));
        }

        str = backlog.getTaskDate();
        if (!TextUtils.isEmpty(str)) {
            params.add(new BasicNameValuePair("taskDate",str));
        }

        requestConfig.setFormParams(params);
        // Both overrides pass the result or error on unchanged to mCallBack.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };

        // The caller's callback is attached before execute runs at the end of the method.
        responseCallback.setViewCallBack(callback);

        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);
    }
}
