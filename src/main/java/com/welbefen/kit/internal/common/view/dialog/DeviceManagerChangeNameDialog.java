/*
 * Shows an editable device-name prompt: the constructor makes the dialog cancelable and sizes its
 * window to wrap its content, onCreate inflates the layout and pre-fills the field with the given
 * name, and the OK and cancel buttons go to the registered OnClickListener or to dismiss.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

public class DeviceManagerChangeNameDialog  extends Dialog {

    private EditText etDeviceName;
    /**
     * Initial text for the field; null or empty leaves the field as the layout defines it.
     */
    private String deviceName;

    private OnClickListener onClickListener;

    public DeviceManagerChangeNameDialog(@NonNull Context context,String deviceName) {
        super(context);
        this.deviceName = deviceName;
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        final Window window = DeviceManagerChangeNameDialog.this.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_dialog_device_manager_change_name);
        etDeviceName = findViewById(R.id.et_device_name);
        if (!TextUtils.isEmpty(deviceName)) {
            etDeviceName.setText(deviceName);
            // Puts the cursor after the last character, e.g. index 6 for "Tablet", so typing
            // appends to the name.
            etDeviceName.setSelection(deviceName.length());
        }

        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm hands over the current text, which may be empty, and does not dismiss
                // the dialog; setOnClickListener must have been called first, since there is no
                // null check here.
                onClickListener.onConfirmClick(etDeviceName.getText().toString());
            }
        });

        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnClickListener{
        void onConfirmClick(String changedName);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
