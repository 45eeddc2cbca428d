/*
 * Asks the user to approve or reject one request item, or to cancel. Approve and reject send
 * requestId and itemId through RequestService. On success, a short toast is shown, the caller's
 * RequestCallback is told, and the dialog closes. On failure, the base handling runs and the
 * dialog closes without the callback.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.RequestService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

public class RequestConfirmDialog extends Dialog {

    private Button cancelButton;
    private Button approveButton;
    private Button rejectButton;
    private Context context;
    /**
     * Must be non-null, because it is called without a check after each successful approve or
     * reject.
     */
    private RequestCallback callback;
    private int requestId;
    private int itemId;
    private RequestService requestService;

    public interface RequestCallback {

        void onComplete();

    }

    public RequestConfirmDialog(Context context, RequestCallback callback, int requestId,
                                int itemId, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.callback = callback;
        this.requestId = requestId;
        // One service instance serves both actions for this dialog's lifetime.
        this.requestService = new RequestService();
        this.itemId = itemId;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_request_confirm_dialog);
        // The buttons exist only after setContentView, so their listeners are wired here rather
        // than in the constructor.
        approveButton = (Button) findViewById(R.id.approve_btn);
        rejectButton = (Button) findViewById(R.id.reject_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and in-progress strings are passed to ServiceCallback. mContext in the
                // overrides is the context that ServiceCallback holds.
                requestService.approve(requestId, itemId,
                        new ServiceCallback(
                                context, true,
                                context.getResources().getString(
                                        R.string.mx_warning_dialog_title),
                                context.getResources().getString(
                                        R.string.mx_warning_dialog_in_progress)) {

                            // dismiss comes after super.failure, so the base error handling runs
                            // first.
                            @Override public void failure(MXError e) {
                                super.failure(e);
                                RequestConfirmDialog.this.dismiss();
                            }

                            @Override public void success(Object data) {
                                KitCommonUtils.showToast(mContext,
                                        mContext.getString(R.string.mx_toast_already_accept),
                                        Toast.LENGTH_SHORT);
                                RequestConfirmDialog.this.callback.onComplete();
                                RequestConfirmDialog.this.dismiss();
                            }
                        });
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as approve, but with the refuse toast.
                requestService.reject(requestId, itemId,
                        new ServiceCallback(
                                context, true,
                                context.getResources().getString(
                                        R.string.mx_warning_dialog_title),
                                context.getResources().getString(
                                        R.string.mx_warning_dialog_in_progress)) {

                            @Override public void failure(MXError e) {
                                super.failure(e);
                                RequestConfirmDialog.this.dismiss();
                            }

                            @Override public void success(Object data) {
                                KitCommonUtils.showToast(mContext,
                                        mContext.getString(R.string.mx_toast_already_refuse),
                                        Toast.LENGTH_SHORT);
                                RequestConfirmDialog.this.callback.onComplete();
                                RequestConfirmDialog.this.dismiss();
                            }
                        });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without any request or callback.
                dismiss();
            }
        });
    }
}
