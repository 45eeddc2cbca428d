/*
 * Sends the strongbox requests through RequestService.send and the file uploads through
 * FileUploader. The expected order is: upload with uploadFiles, then pass the uploaded ids to
 * getBoxFiles to get box file ids, then create or change a box with createSafeBox or
 * updateSafeBox. requestPreviewUrl then turns a box file id into a viewable address. getBoxFiles
 * and requestPreviewUrl convert the reply before the callback receives it; the other calls pass it
 * on raw.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.SafeDepositBoxInfo;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import unnamed.AttachmentItem;
import unnamed.FileUploader;

/**
 * Strongbox boxes and files: a box holds a list of encrypted messages; files are uploaded like any
 * other file and then taken into the box, which gives each a box file id. The address at which a
 * box file can be previewed is the reply's "preview_url".
 */
public class SafetyDepositService {

    /**
     * GET with boxfileid and file_name; the reply object carries preview_url.
     */
    static final String PREVIEW_URL = "/api/v2/strongbox/preview_url";
    /** POST messages → the new box */
    static final String BOXES = "/api/v2/strongbox/boxes";
    /** PUT messages → the box with its new content */
    static final String BOX = "/api/v2/strongbox/boxes/%d";
    /** POST file_ids=1,2 → [{boxfileid, filename}] in the order of the ids */
    static final String BOX_FILES = "/api/v2/strongbox/files";

    public void createSafeBox(String messages, ServiceCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("messages", messages));
        RequestService.send(MXMethod.POST, BOXES, params, callback);
    }

    public void updateSafeBox(String messages, int boxId, ServiceCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("messages", messages));
        // boxId fills the %d, so boxId 7 sends PUT /api/v2/strongbox/boxes/7 with the messages
        // field.
        RequestService.send(MXMethod.PUT, String.format(BOX, boxId), params, callback);
    }

    /** Takes uploaded files (ids joined by commas) into the strongbox; the callback gets List&lt;SafeDepositBoxInfo&gt;. */
    public void getBoxFiles(String fileIds, ServiceCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("file_ids", fileIds));
        // The reply's text form is parsed as a JSON array of SafeDepositBoxInfo. A null reply
        // hands null to the callback, not an empty list.
        RequestService.send(MXMethod.POST, BOX_FILES, params, callback,
                reply -> reply == null ? null : JSON.parseArray(reply.toString(), SafeDepositBoxInfo.class));
    }

    /** Uploads the files as uploaded files; each one's result reaches the listener. */
    public void uploadFiles(Context context, List<AttachmentItem> attachments, FileUploader.UploadListener listener) {
        RequestConfig config = new RequestConfig();
        // The endpoint comes from MXInterface.UPLOAD_FILE through applyInterface. A new
        // FileUploader is made on every call, so nothing about an upload is kept between calls.
        config.applyInterface(MXInterface.UPLOAD_FILE);
        new FileUploader().upload(context, attachments, config, listener);
    }

    public void requestPreviewUrl(int fileId, String fileName, ServiceCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("boxfileid", String.valueOf(fileId)));
        params.add(new BasicNameValuePair("file_name", fileName));
        // Only a JSONObject reply yields an address; any other reply, or an object without
        // preview_url, hands null to the callback.
        RequestService.send(MXMethod.GET, PREVIEW_URL, params, callback,
                reply -> reply instanceof JSONObject ? ((JSONObject) reply).getString("preview_url") : null);
    }
}
