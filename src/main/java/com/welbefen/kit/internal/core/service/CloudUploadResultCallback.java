/*
 * Handles the server's reply to registering an uploaded file with a conversation, on behalf of a
 * CloudUploadCallback. A code of 200 merges the returned file data into the message body JSON,
 * saves the message when it has an id and reports completion to the listener. A null reply is
 * reported to the listener as a failure. Any other code marks the message's send state and reports
 * a failure that carries the server's code and message.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;

import unnamed.AttachmentItem;
import unnamed.ChatDatabase;

class CloudUploadResultCallback extends ViewCallBack {

  AttachmentItem attachment;
  CloudUploadCallback outer;

  CloudUploadResultCallback(CloudUploadCallback outer, Context context, AttachmentItem attachment) {
    super(context);
    this.outer = outer;
    this.attachment = attachment;
  }

  @Override
  public void failure(MXError error) {
    // The base class handles the error first, then the message and the listener are updated.
    super.failure(error);

    // mark the message as failed to send
    outer.conversationService.updateMessageSendState(context, outer.message);

    if (outer.listener != null) {
      outer.listener.onFail(attachment, error);
    }
  }

  @Override
  public void success(Object obj) {
    super.success(obj);

    JSONObject jsonObj = (JSONObject) obj;
    // A null reply reaches the listener as an empty MXError, and the message's send state is not
    // updated here.
    if (jsonObj == null) {
      if (outer.listener != null) {
        outer.listener.onFail(attachment, new MXError());
      }
      return;
    }
    int code = jsonObj.getIntValue("code");
    if (200 == code) {
      JSONObject data = jsonObj.getJSONObject("data");
      String fileId = data.getString("fileId");
      // The body must be JSON holding a "data" object; that object gains "cloud_file_data" with
      // the whole server data and "fileId" copied from it, and the body text is rewritten.
      JSONObject bodyObject = JSON.parseObject(outer.message.getBody_text());
      JSONObject dataObject = bodyObject.getJSONObject("data");
      dataObject.put("cloud_file_data", data);
      dataObject.put("fileId", fileId);
      bodyObject.put("data", dataObject);
      outer.message.setBody_text(bodyObject.toJSONString());
      // With an id of 0 the database is not written, and the new body exists only on the in-memory
      // message.
      if (outer.message.getId() != 0) {
        ChatDatabase.getInstance(this.context).updateMessage(outer.message);
      }

      if (outer.listener != null) {
        outer.listener.onComplete(attachment);
      }
    } else {
      // For example code 500 with msg "x" yields an MXError with code 500 and message "x".
      String msg = jsonObj.getString("msg");

      MXError error = new MXError();
      error.setErrorCode(code);
      error.setMessage(msg);

      // mark the message as failed to send
      outer.conversationService.updateMessageSendState(context, outer.message);

      if (outer.listener != null) {
        outer.listener.onFail(attachment, error);
      }

    }

  }

}
