/*
 * Logs in to the kit as soon as the screen is created. On success, it opens the mail module
 * through AppLoadingActivity.startForApp with no app info and closes itself. A failure that
 * carries an error shows its message as a short toast and leaves the screen open.
 */
package com.welbefen.kit.mail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

/**
 * 用户登录页面
 */

public class LoginMXActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MXKit.getInstance().loginMXKit(this, "your_login_name", "your_password", new MXKit.MXKitLoginListener() {
            @Override
            public void onSuccess() {
                AppLoadingActivity.startForApp(LoginMXActivity.this, null);
                LoginMXActivity.this.finish();
            }


            @Override
            public void onFail(MXError error) {
                if(error!=null) {
                    KitCommonUtils.showToast(LoginMXActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                }
            }


            @Override
            public void onSMSVerify() {

            }
        });
    }

}
