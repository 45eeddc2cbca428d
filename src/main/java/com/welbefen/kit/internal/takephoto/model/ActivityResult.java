/*
 * Mutable pair of the Intent data and result code delivered to an activity result callback; the
 * no-argument constructor leaves data null and resultCode zero.
 */
package com.welbefen.kit.internal.takephoto.model;

import android.content.Intent;

public class ActivityResult {
    private Intent data;
    private int resultCode;

    public ActivityResult() {
    }

    public ActivityResult(Intent data, int resultCode) {
        this.data = data;
        this.resultCode = resultCode;
    }

    public Intent getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
