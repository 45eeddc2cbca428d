/*
 * Shows one scanned text on a screen with a back button and a fixed title. The text comes only
 * from the intent's "result" extra; a missing extra leaves the text empty.
 */
package com.welbefen.kit.internal.qr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;

/**
 * Shows the text of a recognised QR code that is neither a link nor an app address, so that it
 * can be read and copied ("result" extra).
 */
public class QRIdentifyResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_qr_identify_result);
        // The shared title bar's left button is made visible here, and tapping it only finishes
        // this screen.
        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_identify_qrcode);
        ((TextView) findViewById(R.id.mx_qr_identify_result_text)).setText(getIntent().getStringExtra("result"));
    }
}
