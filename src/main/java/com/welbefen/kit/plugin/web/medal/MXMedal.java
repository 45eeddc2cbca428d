/*
 * Cordova plugin that carries medal-page requests from a web view into native code: execute
 * matches the action string and then saves a base64 image to the album, shares it to chat or
 * circle, changes the ornament URL on the cached current user, or looks up avatar URLs. The image
 * actions go through FileUtil to get a File and then a Uri before MXAPI is called. The medal and
 * avatar actions read and write the shared CacheManager and PersonCacheManager singletons. Only
 * getUserAvatars replies through the callback.
 */
package com.welbefen.kit.plugin.web.medal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;

public class MXMedal extends CordovaPlugin {

    /**
     * Returns the account id of the user held by CacheManager, or -1 when no user is cached, so
     * callers test for -1 rather than null.
     */
    public static int getAccountUserId(){

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if(userAccount == null){
            return -1;
        }
        return userAccount.getAccount_id();
    }

    /**
     * Builds one avatar URL per requested id, in the same order, and sends {"userAvatars":[...]}
     * as a string through callbackContext; for ids [12, 34] where 34 has no cached avatar the
     * reply is {"userAvatars":["<url of 12>",""]}. A missing or empty userIds array sends no
     * reply, and the returned string is null on every path.
     */
    private String getUserAvatars(Activity context,JSONArray args,CallbackContext callbackContext){
        try {
            JSONObject argsObj = args.getJSONObject(0);

            if (argsObj.has("userIds")) {
                JSONArray userIds = argsObj.getJSONArray("userIds");
                if (userIds == null || userIds.length() < 1) {
                    return null;
                }
                JSONArray userAvatars = new JSONArray();
                for (int i = 0; i < userIds.length(); i++) {
                    CachePerson user = PersonCacheManager.getInstance().getCachePerson(context, userIds.getInt(i));
                    // An empty string keeps the slot, so index i of the reply still matches index
                    // i of userIds.
                    if (user == null || TextUtils.isEmpty(user.getAvatar_url())) {
                        userAvatars.put("");
                        continue;
                    }
                    userAvatars.put(user.getAvatar_url());
                }
                JSONObject result = new JSONObject();
                result.put("userAvatars", userAvatars);
                callbackContext.success(result.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the base64 text to a file, turns it into a Uri and hands it to MXAPI; a null file or
     * Uri stops the share without any error.
     */
    private void  shareBase64ToChat(Activity context,String commitId) {
        File file = FileUtil.base64ToFile(commitId);
        if(file != null){
            Uri uri = FileUtil.getFileUri(context,file);
            if(uri != null){
                MXAPI.getInstance(context).shareImageToChat(context,uri);
            }
        }
    }

    /**
     * Applies a wear or take-off request to the current identity. A missing current user or
     * identity returns before args is read.
     */
    private void updateCurrentMedal(JSONArray args ){
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if(userAccount == null){
            return;
        }
        UserIdentity userIdentity = userAccount.getCurrentIdentity();
        if(userIdentity == null){
            return;
        }

        try {
            JSONObject medalObject= args.getJSONObject(0);
            // isCancelWear is read first and wins, so {"isCancelWear":true,"isWear":true} clears
            // the ornament without reading isWear; a missing key makes getBoolean throw, which is
            // caught, so nothing is saved.
            boolean isCancelWear = medalObject.getBoolean("isCancelWear");
            if(isCancelWear){
                userIdentity.setOrnament_url("");
                // Setting the identity back on the account and calling saveUser stores the change
                // in the user cache.
                userAccount.setCurrentIdentity(userIdentity);
                CacheManager.getInstance().saveUser(userAccount);
                return;
            }
            boolean isWear = medalObject.getBoolean("isWear");
            if(isWear){
                String url = medalObject.getString("ornamentUrl");
                // An empty ornamentUrl leaves the identity unchanged; only a non-empty URL is
                // stored and saved.
                if(!TextUtils.isEmpty(url)) {
                    userIdentity.setOrnament_url(url);
                    userAccount.setCurrentIdentity(userIdentity);
                    CacheManager.getInstance().saveUser(userAccount);
                    return;
                }
            }

        } catch (JSONException e) {

        }

    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Every call is logged with its action and arguments before dispatch.
        MXLog.log("emoji","[MXMedal] [execute] action:{},args:{}",action,args);

        // Returning false tells Cordova the action is unknown; an empty action gets the same
        // answer as an unrecognised one.
        if(TextUtils.isEmpty(action)){
            return false;
        }

        if(action.equals("saveImageToAlbum")){

            // args must hold an object with a "base64" key at index 0, otherwise the JSONException
            // leaves execute.
            JSONObject argsObj = args.getJSONObject(0);
            String fileStr = argsObj.getString("base64");
            FileUtil.saveBase64ToAlbum(fileStr);
            return true;
        }

        if(action.equals("shareImageToChat")){
            JSONObject argsObj = args.getJSONObject(0);
            String fileStr = argsObj.getString("base64");
            File file = FileUtil.base64ToFile(fileStr);
            // A failed decode or a null Uri skips the share silently; none of the three image
            // actions calls the callback, so the page gets neither success nor error.
            if(file != null){
                Uri uri = FileUtil.getFileUri(cordova.getActivity(),file);
                if(uri != null){
                    MXAPI.getInstance(this.cordova.getActivity()).shareImageToChat(cordova.getActivity(), uri);
                }
            }
            return true;
        }

        if(action.equals("shareImageToCircle")){
            JSONObject argsObj = args.getJSONObject(0);
            String fileStr = argsObj.getString("base64");
            File file = FileUtil.base64ToFile(fileStr);
            if(file != null){
                Uri uri = FileUtil.getFileUri(cordova.getActivity(),file);
                if(uri != null){
                    MXAPI.getInstance(this.cordova.getActivity()).shareImageToCircle(cordova.getActivity(), uri);
                }
            }
            return true;
        }

        if(action.equals("wearMedal")){
            updateCurrentMedal(args);
            return true;
        }

        if(action.equals("getUserAvatars")){
            getUserAvatars(cordova.getActivity(),args,callbackContext);
            return true;
        }

        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

}
