/*
 * Exposes three Weex module methods to script, each annotated runOnUIThread: one finishes the
 * hosting activity, one opens contact selection through MXAPI.selectUser, and one shows a short
 * toast. A picked user or list of users is converted to JSON and returned through the JSCallback
 * as a map whose "data" entry holds the JSON text.
 */
package com.welbefen.kit.plugin.weex.module;

import android.app.Activity;
import android.widget.Toast;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WXDemoModule extends WXModule {

  @WXModuleAnno(runOnUIThread = true)
  public void close_window() {
    // The value from mWXSDKInstance.O() is cast to Activity, so this method throws
    // ClassCastException if that value is any other kind of object.
    Activity context = (Activity) mWXSDKInstance.O();
    context.finish();
  }

  @WXModuleAnno(runOnUIThread = true)
  public void select_contact(final JSCallback callback) {

    MXAPI.getInstance(mWXSDKInstance.O()).selectUser(mWXSDKInstance.O(), "选择联系人", false, false, new UserCallback() {
      // Only the two onResult overloads invoke the script callback, so loading, success and
      // failure events send nothing back to the script.
      @Override public void onLoading() {

      }

      @Override public void onSuccess() {

      }

      @Override public void onFail(MXError error) {

      }

      @Override public void onResult(MXUser mxUser) {
        JSONObject returnJsonData = new JSONObject();
        // If a put fails, the exception is logged and the fields already set are still sent.
        try {
          returnJsonData.put("id", mxUser.getId());
          returnJsonData.put("email", mxUser.getEmail());
          returnJsonData.put("name", mxUser.getName());
          // login_name is filled from getName, so it always equals name.
          returnJsonData.put("login_name", mxUser.getName());
          returnJsonData.put("avatar_url", mxUser.getAvatarUrl());
          returnJsonData.put("dept_id", mxUser.getDept_id());
          returnJsonData.put("dept_code", mxUser.getDept_code());
          returnJsonData.put("dept_name", mxUser.getDept_name());
        } catch (Exception e) {
          MXLog.e("mx_app_warning", e);
        }

        Map<String, Object> result = new HashMap<>();
        // The JSON goes in as a string, so the script must parse "data" itself.
        result.put("data", returnJsonData.toString());
        callback.invoke(result);
      }

      @Override public void onResult(List<MXUser> list) {
        // An empty list yields "[]". An exception partway through the loop keeps the items added
        // before it.
        JSONArray returnJsonData = new JSONArray();
        try {
          for (MXUser mxUser : list) {
            JSONObject item = new JSONObject();
            item.put("id", mxUser.getId());
            item.put("email", mxUser.getEmail());
            item.put("name", mxUser.getName());
            item.put("login_name", mxUser.getName());
            item.put("avatar_url", mxUser.getAvatarUrl());
            item.put("dept_id", mxUser.getDept_id());
            item.put("dept_code", mxUser.getDept_code());
            item.put("dept_name", mxUser.getDept_name());

            returnJsonData.put(item);
          }
        } catch (Exception e) {
          MXLog.e("mx_app_warning", e);
        }

        Map<String, Object> result = new HashMap<>();
        result.put("data", returnJsonData.toString());
        callback.invoke(result);
      }
    });
  }



  @WXModuleAnno(runOnUIThread = true)
  public void toast(String value) {
    // The value is shown with Toast.LENGTH_SHORT.
    KitCommonUtils.showToast(mWXSDKInstance.O(), value, Toast.LENGTH_SHORT);
  }


}
