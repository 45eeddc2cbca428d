package com.welbefen.kit.plugin.web.common;

import android.content.DialogInterface;
import android.content.Intent;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.pan.object.PanItemInfo;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.MessageSender;
import unnamed.UploadFinishListener;

public class MXCommon extends CordovaPlugin {

    /**
     * Shared by all plugin instances, keyed by the uniqueness string passed to
     * Save2CloudUploadFinishListener.
     */
    private static Map<String, Integer> save2CloudRequest = new HashMap<>();

    public interface OnImageSelectListener {
        void setAsyncCallbackContext(CallbackContext callbackContext);

        void onImageSelect(String[] paths) throws JSONException;

        void onFileSelect(String[] paths, String[] names, int fileCount)
                throws JSONException;

        void onCloudDriveSelect(String[] cloudIds, String[] fileNames, String shareUrl, long expireAt) throws JSONException;

        void onFail();

    }

    class ShowChooseFileOptionClickListener implements DialogInterface.OnClickListener {

        private String[] type;
        private FileAttributeBean mAttributeBean;

        public ShowChooseFileOptionClickListener(String[] type, FileAttributeBean bean) {
            this.type = type;
            this.mAttributeBean = bean;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int imageCount = mAttributeBean.getCount();
            // which must be a valid index into type.
            String str = type[which];
            // Two entries are a pair of options, album first and camera second. Any other length
            // uses the picked entry itself as the choose type.
            if (type.length == 2) {
                if (mAttributeBean.isChooseFileFlag()) {
                    if ("album".equalsIgnoreCase(str)) {
                        openByChooseType(type, type[0], mAttributeBean);
                    } else if ("camera".equalsIgnoreCase(str)) {
                        String necessary = null;
                        try {
                            // The camera option may be a JSON object carrying type and quality
                            JSONObject jsonObject = new JSONObject(type[1]);
                            necessary = jsonObject.getString("type");
                            String quality = jsonObject.getString("quality");
                            mAttributeBean.setQuality(quality);
                        } catch (JSONException e) {
                            // If the camera entry is not JSON, or lacks "type" or "quality", the
                            // raw string is the type, even when "type" had already been read.
                            necessary = type[1];
                        }
                        openByChooseType(type, necessary, mAttributeBean);
                    }
                } else {
                    if ("album".equalsIgnoreCase(str)) {
                        openAlbum(imageCount, 3);
                    } else if ("camera".equalsIgnoreCase(str)) {
                        openCamera(type, 7);
                    } else if ("album_video".equalsIgnoreCase(str)) {
                        Intent intent = new Intent(cordova.getActivity(),
                                VideoActivity.class);
                        // Request code 202 routes the picked video back to this plugin's result
                        // handling.
                        cordova.startActivityForResult(MXCommon.this, intent, 202);
                    } else if ("record_video".equalsIgnoreCase(str)) {
                        startRecordVideo(mAttributeBean);
                    }
                }

            } else {
                openByChooseType(type, str, mAttributeBean);
            }

        }

    }

    static class MessageSendCallBack implements MessageSender.SendMessageCallback {
        CallbackContext callbackContext;

        MessageSendCallBack(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        /**
         * A new conversation sends nothing to the page; only a reply success does.
         */
        @Override
        public void onNewConversationSuccess(Conversation conversation) {
        }

        @Override
        public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
            // Without a callback context, the outcome is dropped.
            if (callbackContext == null) return;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 200);
                callbackContext.success(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessageSendFail(MXError error) {
            if (callbackContext == null) return;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", error.getErrorCode());
                jsonObject.put("msg", error.getMessage());
                callbackContext.error(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class Save2CloudUploadFinishListener implements UploadFinishListener {

        private String uniqueness;
        private CallbackContext callbackContext;
        /**
         * One result object gathers every upload this listener sees.
         */
        private JSONObject jsonObject;

        public Save2CloudUploadFinishListener(String uniqueness, CallbackContext callbackContext) {
            this.uniqueness = uniqueness;
            this.callbackContext = callbackContext;
            jsonObject = new JSONObject();
        }

        @Override
        public void onUploadFinish(PanItemInfo itemInfo) {
            // A checked item is reported under "fail" with its name as errorMsg. Any other item
            // goes under "success".
            if (itemInfo.isChecked()) {
                // The arrays are created on first use, so the result only has keys for outcomes
                // that occurred.
                JSONArray fail = jsonObject.optJSONArray("fail");
                if (fail == null) {
                    fail = new JSONArray();
                    try {
                        jsonObject.put("fail", fail);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
                try {
                    // The payload must be a JSONObject. Otherwise the cast error is logged and the
                    // item is left out of the result.
                    JSONObject payload = (JSONObject) itemInfo.getPayload();
                    payload.put("errorMsg", itemInfo.getName());
                    fail.put(payload);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            } else {
                JSONArray success = jsonObject.optJSONArray("success");
                if (success == null) {
                    success = new JSONArray();
                    try {
                        jsonObject.put("success", success);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
                try {
                    success.put(itemInfo.getPayload());
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }

            // Unboxing needs an entry for uniqueness in save2CloudRequest, or this throws. The
            // callback completes once the stored count minus one is zero or below, so a stored 1
            // completes on the first upload.
            int requestTime = save2CloudRequest.get(uniqueness);
            --requestTime;
            if (requestTime == 0 || requestTime < 0) {
                callbackContext.success(jsonObject);
            }
        }
    }
}
