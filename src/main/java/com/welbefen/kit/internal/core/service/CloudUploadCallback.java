/*
 * Wraps a caller's upload listener for one conversation message and adds persistence and server
 * registration around it. Progress, failure and re-upload events are passed on to the wrapped
 * listener, which may be null. Each progress event also writes the current upload start index into
 * the message and saves it to the chat database. On completion the uploaded file's fingerprint is
 * registered with the message's conversation, and CloudUploadResultCallback reports the outcome
 * through this object's fields.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import unnamed.AttachmentItem;
import unnamed.ChatDatabase;
import unnamed.FileUploader;

class CloudUploadCallback implements FileUploader.UploadListener {
  ConversationService   conversationService;
  FileUploader.UploadListener listener;
  ConversationMessage   message;
  Context               context;

  CloudUploadCallback(ConversationService conversationService, FileUploader.UploadListener listener, ConversationMessage message,
      Context _context) {
    this.conversationService = conversationService;
    this.listener = listener;
    this.message = message;
    context = _context;
  }

  @Override
  public void onProgress(AttachmentItem file) {
    if (listener != null) {
      listener.onProgress(file);
    }

    // Storing the start index on every progress event keeps the saved message in step with how far
    // the upload has got.
    this.message.setFile_upload_start_index(file.getUploadStartIndex());
    ChatDatabase.getInstance(this.context).updateMessage(this.message);
  }

  @Override
  public void onFail(AttachmentItem file, MXError msg) {
    // The send state is updated before the listener hears of the failure, so a listener that
    // reloads the message sees the new state.
    this.conversationService.updateMessageSendState(context, this.message);

    if (listener != null) {
      listener.onFail(file, msg);
    }
  }

  @Override
  public void onReupload(AttachmentItem file) {
    if (listener != null) {
      listener.onReupload(file);
    }
  }

  @Override
  public void onComplete(AttachmentItem file) {
    // Without upload info nothing is sent, and the wrapped listener gets no onComplete for this
    // file.
    if (file.getUploadInfo() != null) {

      String fingerprint = file.getUploadInfo().getFingerprint();
      // The result callback receives this object so it can reach the message, the listener and the
      // service.
      new ConversationService().uploadYozoFileByConversation(message.getConversation_id(), "tusd", fingerprint,
          new CloudUploadResultCallback(this, context, file));
    }
  }

  @Override
  public void onSingleComplete(AttachmentItem attachmentItem, String response) {}

}
