/*
 * Receives the outcome of TNEF extraction started by TnefParseCallback. Success clears
 * loadingAttachments and stores state 0, loads the extracted parts from the uid folder and posts
 * them for display. When parts exist, it then saves them on a new thread; when there are none, it
 * stores state 999, which onResume and onTnefFailed treat as a known empty result. Failure stores
 * state 2 and reports it through onTnefFailed(2).
 */
package com.welbefen.kit.mail.k9.fragment;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.TnefExtractListener;

final class TnefExtractCallback implements TnefExtractListener {
    final TnefParseCallback parseCallback;

    TnefExtractCallback(TnefParseCallback parseCallback) {
        this.parseCallback = parseCallback;
    }

    @Override
    public void onTnefExtracted() {
        MXLog.log("mxmail", "[MessageViewFragment] [startParseAttachment] extracted tnef Content succeed");
        parseCallback.fragment.loadingAttachments = false;
        MXAPI.getInstance(parseCallback.fragment.context).saveKeyValue(parseCallback.fragment.context,
                "attr_tnef_state_" + parseCallback.message.getUid(), String.valueOf(0));
        // Reads the same folder TnefParseCallback passed to extractTnef as the output path.
        final List<LocalStore.LocalAttachmentPart> list = parseCallback.fragment.loadAttachmentsFromDir(parseCallback.message.getUid());
        parseCallback.fragment.handler.post(new ShowAttachmentsTask(this, list));
        if (list.size() > 0) {
            Thread thread = new Thread(new SaveAttachmentsTask(this, list));
            thread.start();
        } else {
            MXAPI.getInstance(parseCallback.fragment.context).saveKeyValue(parseCallback.fragment.context,
                    "attr_tnef_state_" + parseCallback.message.getUid(), String.valueOf(999));
        }
    }

    @Override
    public void onTnefExtractFailed(String errorMsg) {
        MXLog.log("mxmail", "[MessageViewFragment] [startParseAttachment] extracted tnef Content failure {} " +
                "", errorMsg);
        MXAPI.getInstance(parseCallback.fragment.context).saveKeyValue(parseCallback.fragment.context,
                "attr_tnef_state_" + parseCallback.message.getUid(), String.valueOf(2));
        parseCallback.fragment.onTnefFailed(2);
    }
}
