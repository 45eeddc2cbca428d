/*
 * Sends text messages to a circle group through VoteService, and switches the UI to a group. The
 * outcome is reported to a Cordova CallbackContext. A successful send shows a toast and records
 * the group as the current identity's selected group. It then returns the response, serialised
 * with fastjson. A callback that is not a CallbackContext gets these side effects but never a
 * reply.
 */
package com.welbefen.kit.plugin.api.circle;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;

import org.apache.cordova.CallbackContext;

import unnamed.CacheManager;

public class CircleApi {

    private static CircleApi instance;

    private CircleApi() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static CircleApi getInstance() {

        if (instance == null)
            instance = new CircleApi();
        return instance;
    }

    /**
     * The message is forwarded through error(); callers that are not a CallbackContext never see
     * the failure.
     */
    private <T> void handleError(String result, T callBack) {
        if (callBack instanceof CallbackContext) {
            ((CallbackContext) callBack).error(result);
        }
    }

    public <T> void sendTextMessage(final Context context, final int groupId, String dataInvote, final T callBack) {
        VoteService mVoteService = new VoteService();

        // Only the group id and the text payload are passed, and the other four arguments are
        // null. The service callback receives the context, false and the two warning-dialog
        // strings.
        mVoteService.sendMessage(groupId, null, null, dataInvote, null, null, new ServiceCallback(context, false, context.getString(R.string
                .mx_warning_dialog_title), context.getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(Object data) {
                KitCommonUtils.showResToast(context, R.string.mx_message_create_complete_toast_text, Toast.LENGTH_SHORT);
                // This runs before the success reply, so the stored selection is already saved
                // when the web side hears back.
                storeSelectedGroup(context, groupId);
                if (callBack instanceof CallbackContext) {
                    ((CallbackContext) callBack).success(JSON.toJSONString(data));
                }
            }

            @Override
            public void failure(MXError error) {
                handleError(error.getMessage(), callBack);
            }
        });
    }

    protected void storeSelectedGroup(Context context, int groupID) {
        MXPreferenceEngine.getInstance(context).saveUserSelectedGroup(CacheManager.getInstance().getUserAccount().getCurrentIdentity().getId(), groupID);
    }

    public void switchToGroup(Context context, int groupId) {
        MXUIEngine.getInstance().switchToCircle(context, groupId);
        // The broadcast is sent after the switch, so any receiver registered for this action sees
        // the new circle already selected.
        Intent mIntent = new Intent("com.welbefen.forcerefresh");
        context.sendBroadcast(mIntent);
    }
}
