/*
 * Sends the requests that list the account's devices, rename one and delete one. Each method
 * builds a RequestConfig and wraps the caller's ServiceCallback in a ResponseCallback that runs
 * through a RequestExecutor. Only the list request parses its response, into a list of
 * DeviceManager objects; the others pass the raw result through.
 */
package com.welbefen.kit.internal.core.service;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.DeviceManager;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

public class DeviceManagerService {

  public void deleteDeviceManager(int _deviceManagerId, ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.DELETE);
    config.setParams(null);
    config.setUploadFiles(null);
    config.setFormParams(null);
    // The device id is inserted into the URL path, and DELETE carries no form body.
    config.applyInterface(MXInterface.DEVICE_MANAGER_DELETE.insertParam(_deviceManagerId));
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
          mCallBack.success(obj);
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }

  public void getDeviceManagers(ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.setParams(null);
    config.setUploadFiles(null);
    // No form parameters are set, so the GET goes out with no query fields from this method.
    config.applyInterface(MXInterface.DEVICE_MANAGER);
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
        // A null response becomes success(null), not an empty list.
        if (obj == null) {
            mCallBack.success(null);
            return;
        }
        // The response's string form is trimmed and parsed as a JSON array, and each element maps
        // onto a DeviceManager.
        List<DeviceManager> deviceManagers = JSON.parseArray(obj.toString().trim(), DeviceManager.class);
          mCallBack.success(deviceManagers);
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }

  public void updateDeviceName(int _deviceManagerId, String _deviceName, ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    // PUT sends the new name as the form field "device_name", and the device id is in the path.
    config.setMethod(MXMethod.PUT);
    config.setParams(null);
    config.setUploadFiles(null);
    List<NameValuePair> params = new ArrayList<>();
    params.add(new BasicNameValuePair("device_name", _deviceName));
    config.setFormParams(params);
    config.applyInterface(MXInterface.DEVICE_MANAGER_UPDATE.insertParam(_deviceManagerId));
    ResponseCallback reponseCallback = new ResponseCallback() {
      @Override
      public void failure(MXError mxError) {
          mCallBack.failure(mxError);
      }

      @Override
      public void success(Object obj) {
          mCallBack.success(obj);
      }
    };
    reponseCallback.setViewCallBack(callback);
    RequestExecutor executor = new RequestExecutor(reponseCallback);
    executor.execute(config);
  }
}
