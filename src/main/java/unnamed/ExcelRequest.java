/*
 * Builds form-encoded requests for the group note endpoints and sends them through GroupNoteApi.
 * The detail call converts the raw JSON reply into a GroupNote before handing it on. The export
 * call passes the caller's callback straight through.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.groupnote.bean.GroupNote;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a group note (with one page of its replies) and asks for its replies as a spreadsheet.
 */
public class ExcelRequest {

    /** Hands the note (a GroupNote) with the replies of page (from 1) to the callback. */
    public void getGroupNote(String solitaireId, int page, int size, final ServiceCallback callback) {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("solitaireId", solitaireId));
        form.add(new BasicNameValuePair("page", String.valueOf(page)));
        form.add(new BasicNameValuePair("pageSize", String.valueOf(size)));
        // Wraps the caller's callback under the same context so the JSON object can be mapped to
        // GroupNote. Any other result type reaches the caller as null, and failures pass through
        // unchanged.
        GroupNoteApi.execute(GroupNoteApi.request(MXInterface.GROUP_SOLITAIRE_DETAIL, form), new ServiceCallback(callback.context) {
            @Override
            public void success(Object result) {
                callback.success(result instanceof JSONObject ? JSON.toJavaObject((JSONObject) result, GroupNote.class) : null);
            }

            @Override
            public void failure(MXError error) {
                callback.failure(error);
            }
        });
    }

    /** Hands {filePath, fileLength} of the exported replies to the callback. */
    public void exportExcel(String solitaireId, ServiceCallback callback) {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("solitaireId", solitaireId));
        // The reply reaches the callback exactly as GroupNoteApi delivers it, with no conversion.
        GroupNoteApi.execute(GroupNoteApi.request(MXInterface.GROUP_SOLITAIRE_EXPORT, form), callback);
    }
}
