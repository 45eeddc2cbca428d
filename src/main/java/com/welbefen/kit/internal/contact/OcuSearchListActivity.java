/*
 * Opens the parent's service account search and, after super.onCreate has run, copies the keyword
 * from the intent into its R.id.search_input field.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.welbefen.kit.R;

/**
 * All the subscribed service accounts matching a unified-search keyword (extra
 * "ocu_search_condition"): the service account search, started with that keyword.
 */
public class OcuSearchListActivity extends MXOcuSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String condition = getIntent().getStringExtra("ocu_search_condition");
        EditText input = (EditText) findViewById(R.id.search_input);
        // A missing field, or a missing or empty keyword, leaves the input as it is.
        if (input != null && !TextUtils.isEmpty(condition)) {
            input.setText(condition);
        }
    }
}
