/*
 * Shows a small bubble-backed action popup for one upcoming chat item, offering revoke and delete.
 * The constructor builds the action view through initView, which also measures it. That measured
 * size then sizes both the bubble background and the action view, and it sets the bubble's offset.
 * Revoke opens a CancelUpComingDialog for the item. Delete sends a status update through
 * UpComingService and, on success, marks the cached copy in ChatCache and notifies its change
 * listener.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.bubble.BubbleLinearLayout;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UpComingService;
import com.welbefen.kit.internal.im.bean.ChatUpComing;

import unnamed.CacheManager;
import unnamed.CancelUpComingDialog;
import unnamed.ChatCache;

public class ChatUpComingPopup extends PopupWindow {

    private FrameLayout containerLayout;
    private View operationView;
    private View popupView;
    private TextView revokeText;
    private TextView deleteText;
    private View revokeDivider;
    private ChatUpComing chatMessage;
    /**
     * Filled by initView from an UNSPECIFIED measure of the action view; it stays 0 when there is
     * no current user or identity, or no item.
     */
    private int measuredHeight;
    private int measuredWidth;
    private CancelUpComingDialog revokeDialog;

    public ChatUpComingPopup(Context context, ChatUpComing chatMessage, int popuWidth) {
        super(context);
        this.chatMessage = chatMessage;
        popupView = LayoutInflater.from(context).inflate(
                R.layout.mx_chat_up_coming_operation_popup_layout, null);
        containerLayout = (FrameLayout) popupView
                .findViewById(R.id.chat_up_coming_contain_layout);
        // initView must run before the offset math below, because it fills measuredWidth and
        // measuredHeight.
        initView(context);
        BubbleLinearLayout bubbleLl;
        int offset;
        // The offset is the smaller of the measured and given widths, less 14 dip, halved. For
        // example, popuWidth 300 px, measuredWidth 400 px and 14 dip at 42 px give (300 - 42) / 2
        // = 129.
        if (measuredWidth > popuWidth) {
            offset = (popuWidth - WindowUtils.dip2px(context,
                    14)) / 2;
            bubbleLl = new BubbleLinearLayout(context, offset);
        } else {
            offset = (measuredWidth - WindowUtils.dip2px(context, 14)) / 2;
            bubbleLl = new BubbleLinearLayout(context, offset);
        }

        // FrameLayout stacks children in add order, so the action view is drawn over the bubble at
        // the same measured size.
        containerLayout.addView(bubbleLl, measuredWidth, measuredHeight);
        containerLayout.addView(operationView, measuredWidth, measuredHeight);

        setContentView(popupView);

        // 设置宽度为WRAP_CONTENT（默认是MATCH_PARENT）
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置高度为WRAP_CONTENT（默认是MATCH_PARENT）
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);

        // An empty BitmapDrawable gives the window a background, which PopupWindow needs on older
        // platform versions to handle outside touches and the back key.
        setBackgroundDrawable(new BitmapDrawable());

        // Taps on any part of the popup that no child consumes close the popup.
        popupView.setClickable(true);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focusable in touch mode so the root view receives key events. The menu key closes a
        // showing popup, and all other keys are left unhandled.
        popupView.setFocusableInTouchMode(true);
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Sends status 99 for the item's id. On success, the cached item matching the conversation id
     * and message id (both as strings) gets the same status, and the cache listener, if set, is
     * told to refresh. Failure only runs the base handling.
     */
    private void deleteMessage(final Context context) {
        if (chatMessage == null) {
            return;
        }

        long id = chatMessage.getId();
        new UpComingService().updateUpComingStatus(id, 99, new ServiceCallback(
                context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object arg0) {
                super.success(arg0);
                ChatUpComing proUpComing = ChatCache.getInstance().findUpComing(String.valueOf(chatMessage.getConversationId()), String.valueOf(chatMessage.getMessageId()));
                proUpComing.setrStatus(99);
                ChatCache.DataChangeListener dataChangeListener = ChatCache.getInstance().getListener();
                if (dataChangeListener != null)
                    dataChangeListener.onDataChanged();
            }
        });
    }

    private void initView(final Context context) {
        operationView = View.inflate(context, R.layout.mx_chat_up_coming_operation_layout, null);
        revokeText = (TextView) operationView.findViewById(R.id.mx_chat_up_coming_revoke_text);
        deleteText = (TextView) operationView.findViewById(R.id.mx_chat_up_coming_delete_text);
        revokeDivider = operationView.findViewById(R.id.mx_chat_up_coming_revoke_divider);
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {

            int identityId = userAccount.getCurrentIdentity().getId();
            if (chatMessage == null) {
                return;
            }
            // Revoke and its divider show only when the item's user id equals the current
            // identity's id.
            if (chatMessage.getUserId() == identityId) {
                revokeText.setVisibility(View.VISIBLE);
                revokeDivider.setVisibility(View.VISIBLE);
            } else {
                revokeText.setVisibility(View.GONE);
                revokeDivider.setVisibility(View.GONE);
            }

            // Measured after the visibility changes so that a GONE revoke item is left out of the
            // width and height.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            operationView.measure(w, h);
            measuredHeight = operationView.getMeasuredHeight();
            measuredWidth = operationView.getMeasuredWidth();

            revokeText.setOnClickListener(v -> {
              dismiss();
              showRevokeDialog(context);
            });

            deleteText.setOnClickListener(v -> {
              dismiss();
              deleteMessage(context);
            });
        }
    }

    /**
     * Any earlier revoke dialog is dismissed and dropped, so only one is shown at a time.
     */
    private void showRevokeDialog(final Context pContext) {
        if (revokeDialog != null) {
            revokeDialog.dismiss();
            revokeDialog = null;
        }
        revokeDialog = new CancelUpComingDialog(pContext, true, true, chatMessage);
        revokeDialog.show();
    }

    /**
     * These return the action view's measured size, which is 0 when initView skipped measuring.
     */
    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }
}
