/*
 * Handles the full-sync reply. A null body is reported as success at once. Otherwise, when a
 * current user is cached, the body is handed to a SyncAllDataTask on a new thread, and that task
 * reports success itself later. Failures are forwarded unchanged.
 */
package com.welbefen.kit.internal.core.service;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;

import unnamed.CacheManager;
import unnamed.ResponseCallback;

class SyncAllCallback extends ResponseCallback {
    final UserService userService;
    SyncAllCallback(UserService userService) {
        this.userService = userService;
    }

    @Override
    public void success(final Object object) {

        if (null == object) {
            if (null != mCallBack) {
                mCallBack.success(null);
            }
            return;
        }
        UserAccount account = CacheManager.getInstance().getCurrentUser();

        if (null == account) {
            return;
        }

        Thread thread = new Thread(new SyncAllDataTask(this,account,object));
        thread.start();

    }

    @Override
    public void failure(MXError error) {
        if (mCallBack != null) {
            mCallBack.failure(error);
        }
    }
}
