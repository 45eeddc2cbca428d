/*
 * Shows a blocking dialog screen with two buttons from its layout. The positive button closes the
 * screen and asks MXKit to run its force-exit callback, and the back key is swallowed so the
 * screen cannot be left that way.
 */
package com.welbefen.kit.SafeConfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;

public class SafeDialogActivity extends AppCompatActivity {

    private Button positiveButton;
    private Button negativeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_safe_dialog);


        positiveButton = (Button) findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so the force-exit callback still runs while
                // this activity exists.
                SafeDialogActivity.this.finish();
                MXKit.getInstance().callbackForceExit();
            }
        });

        negativeButton = (Button) findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager cm = (ConnectivityManager) SafeDialogActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    info.isConnected();
                }
            }
        });
    }


    @Override
    public  boolean  onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the default back handling, which would
        // finish the activity, from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode,event);

    }
}
