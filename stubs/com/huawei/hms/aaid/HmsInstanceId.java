// Stand-in for Huawei HMS Push (not served by any registry): the push token source; with no HMS Core here there is no token.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** Always the empty string: no token can be had. */
    public String getToken(String appId, String scope) {
        // Returns at once without throwing; the SDK's call blocks and may throw ApiException.
        return "";
    }

    /** Nothing to delete: no token was issued. */
    public void deleteToken(String appId, String scope) {
    }
}
