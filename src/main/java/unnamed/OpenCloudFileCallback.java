/*
 * Handles the server's answer for a cloud copy of a chat file. It takes preview_url from the JSON
 * result, makes a relative path absolute against the configured server host, and opens that page
 * in MXWebActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.plugin.web.MXWebActivity;

/**
 * Opens the online preview of a chat file that was copied to the cloud documents.
 */
public class OpenCloudFileCallback extends ServiceCallback {

    /**
     * These fields are protected, so subclasses can read the row and ids they were built with.
     */
    protected final ConversationItemBase row;
    protected final int userId;
    protected final int fileId;

    public OpenCloudFileCallback(ConversationItemBase row, Context context, int userId, int fileId) {
        super(context);
        this.row = row;
        this.userId = userId;
        this.fileId = fileId;
    }

    @Override
    public void success(Object result) {
        // Any other result type, or a missing or empty address, ends here without opening
        // anything.
        String url = result instanceof JSONObject ? ((JSONObject) result).getString("preview_url") : null;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The prefix test on http also covers https; e.g. "/preview/7" becomes the server host
        // followed by "/preview/7".
        if (!url.startsWith("http")) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        // NEW_TASK lets the start succeed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
