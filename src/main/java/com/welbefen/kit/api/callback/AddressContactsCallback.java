/*
 * App2AppBlankActivity calls onLoading before opening the picker, then either onFail, or onResult
 * followed by onSuccess.
 */
package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.MXError;

import java.util.List;

/**
 * Progress and result of picking phone-book contacts.
 */
public interface AddressContactsCallback {

    void onLoading();

    void onSuccess();

    void onFail(MXError error);

    void onResult(List<AddressContact> contacts);
}
