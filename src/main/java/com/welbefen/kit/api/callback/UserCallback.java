package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;

import java.util.List;

/**
 * Progress and result of picking or looking up people.
 */
public interface UserCallback {

    void onLoading();

    void onSuccess();

    void onFail(MXError error);

    void onResult(MXUser user);

    void onResult(List<MXUser> users);
}
