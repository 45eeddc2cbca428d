/*
 * Shows a full-width bottom sheet with share-to-chat, share-to-circle and cancel buttons and
 * passes each choice to an optional ShareListener. The constructor inflates the layout, finds the
 * buttons and wires every way of closing the sheet: a tap on the sheet background, the menu key,
 * cancel, and each share button after it has notified the listener. The circle button is hidden
 * once, at construction, when the circle manager reports a message type.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;

public class ShareMenuPopup extends PopupWindow {
    private Context context = null;

    private View contentView = null;

    private TextView shareToChatButton = null;

    private TextView shareToCircleButton = null;

    private TextView cancelButton = null;

    private ShareListener listener = null;

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public ShareMenuPopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.mx_share_menu_layout, null);
        this.shareToChatButton = (TextView) contentView
                .findViewById(R.id.share_to_chat);
        this.shareToCircleButton = (TextView) contentView
                .findViewById(R.id.share_to_circle);
        this.cancelButton = (TextView) contentView
                .findViewById(R.id.cancel_btn);

        setContentView(contentView);

        // FILL_PARENT is the older name for MATCH_PARENT, so the sheet spans the full width.
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setAnimationStyle(R.style.mx_popup_animation);

        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);

        // A background drawable is needed for outside touches to dismiss the sheet.
        setBackgroundDrawable(new BitmapDrawable());

        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (isShowing())) {
                    ShareMenuPopup.this.dismiss();// 这里写明模拟menu的PopupWindow退出就行
                    return true;
                }


                return false;
            }
        });

        this.shareToChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional and is read when the button is tapped, so setListener
                // may be called after construction.
                if (listener != null) {
                    listener.shareToChat();
                }
                dismiss();
            }
        });

        // Any non-null message type hides the circle option. Its click listener is still attached
        // below, but a view that is gone cannot be tapped.
        if(MXUIEngine.getInstance().getCircleManager().getMessageType() != null){
            shareToCircleButton.setVisibility(View.GONE);
        }

        this.shareToCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.shareToCircle();
                }
                dismiss();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface ShareListener {
        public void shareToChat();

        public void shareToCircle();
    }

}
