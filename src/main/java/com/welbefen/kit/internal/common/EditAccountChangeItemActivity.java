/*
 * Lets the user change a single value of their own profile and sends it to the server through
 * UserService. onCreate reads the field and current text from the launching intent and wires the
 * title-bar buttons. save then trims the input and hands it to the service, and the result intent
 * is built only inside the success callback.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

/**
 * Edits one field of the user's own card.
 * <p>
 * Extras in: "edit_item" (the field's column, also the form key sent to the server),
 * "item_name" (shown as title), "item_value" (current value). Save sends
 * {@code PUT SAVE_ACCOUNT_INFO {column: value}}; on success the screen ends with RESULT_OK and
 * extras "change_column" and "change_value". Back or a failed save return no result.
 */
public class EditAccountChangeItemActivity extends BaseActivity {

    /**
     * Set once in onCreate from the launch extras; save reads it both for the request and for the
     * result.
     */
    private String column;
    private EditText valueInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_message_setting_change_name);

        Intent in = getIntent();
        column = in.getStringExtra("edit_item");
        String name = in.getStringExtra("item_name");
        String value = in.getStringExtra("item_value");

        TextView titleView = (TextView) findViewById(R.id.title_name);
        // A missing name gives an empty title rather than a crash.
        titleView.setText(name == null ? "" : name.trim());

        valueInput = (EditText) findViewById(R.id.changed_name);
        // The cursor goes to the end of the pre-filled text; an empty or missing value leaves the
        // box blank.
        if (!TextUtils.isEmpty(value)) {
            valueInput.setText(value);
            valueInput.setSelection(value.length());
        }

        MXThemeTitleBarButton saveButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        saveButton.setText(R.string.mx_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(v -> save());

        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(v -> finish());
    }

    private void save() {
        // Without a column there is nothing to save, so the screen closes with no result.
        if (TextUtils.isEmpty(column)) {
            finish();
            return;
        }
        // The value is trimmed before sending, so "  Sales " is saved and returned as "Sales";
        // blank input is sent as an empty string.
        final String newValue = valueInput.getText().toString().trim();
        // The extra constructor arguments give ServiceCallback a dialog title and an in-progress
        // text for the request.
        new UserService().saveAccountInfo(newValue, column, new ServiceCallback(this, true,
                getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object result) {
                Intent data = new Intent();
                data.putExtra("change_column", column);
                data.putExtra("change_value", newValue);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void failure(MXError error) {
                // Only the base handling runs; the screen stays open with the typed text, so the
                // user can retry or go back.
                super.failure(error);
            }
        });
    }
}
