/*
 * A full-width dialog anchored to the bottom of the screen, offering either to revoke a pending
 * conversation item or to close. Tapping revoke sends an asynchronous revokeAgency request for the
 * held item's id and dismisses the dialog at once. Only after a successful reply is the item
 * removed from ChatCache, the conversation marked read and any registered data listener notified.
 * Failures go only to the callback's base handling.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.ChatUpComing;

public class CancelUpComingDialog extends Dialog {
    private TextView revokeView;
    private TextView cancelView;
    private ChatUpComing upComing;

    public CancelUpComingDialog(@NonNull Context context, boolean cancelable, boolean canceledOnTouchOutside, ChatUpComing upComing) {
        super(context, R.style.ActionSheetDialogStyle);
        this.upComing = upComing;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            // Gravity bottom, width -1 (MATCH_PARENT) and a y offset of 0, together with the
            // zeroed decor padding, make the sheet span the full width at the screen's bottom
            // edge.
            ViewGroup.LayoutParams attributes = window.getAttributes();
            ((WindowManager.LayoutParams) attributes).gravity = Gravity.BOTTOM;
            ((WindowManager.LayoutParams) attributes).width = -1;
            ((WindowManager.LayoutParams) attributes).y = 0;
            window.setAttributes((WindowManager.LayoutParams) attributes);
        }
    }

    private void revokeUpComing() {
        // With no item, revoke does nothing, but the click handler still dismisses the dialog.
        if (upComing == null)
            return;
        new ConversationService().revokeAgency(upComing.getId(), new ServiceCallback(getContext()) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                // Runs only once the service reports success. The cache entry is found by
                // conversation id and message id, not by the item id sent to the service.
                ChatCache.getInstance().removeUpComing(upComing.getConversationId(), upComing.getMessageId());
                ChatCache.getInstance().markRead(getContext(), upComing.getConversationId());
                ChatCache.DataChangeListener dataChangeListener = ChatCache.getInstance().getListener();
                // The listener may be unset, so it is checked before notifying.
                if (dataChangeListener != null)
                    dataChangeListener.onDataChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child views exist only after setContentView, so the click listeners are wired here
        // and not in the constructor.
        setContentView(R.layout.mx_chat_cancel_up_coming_dialog);
        revokeView = (TextView) findViewById(R.id.tv_revoke_up_coming);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        cancelView.setOnClickListener(view -> dismiss());
        revokeView.setOnClickListener(view -> {
            revokeUpComing();
            // Dismissal does not wait for the service reply; the callback runs later, on its own.
            dismiss();
        });
    }
}
