/*
 * Modal confirm dialog with a title, a message and one or two buttons, closable only through its
 * buttons. The setters only store text and listeners, and initData copies them into the inflated
 * views, so they must be set before the dialog is first shown. The cancel button and its divider
 * appear only when a cancel label was given. Neither button dismisses the dialog, so the listeners
 * must close it.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;

public class MXWebUiDialog extends Dialog {
    private TextView yes;
    private TextView no;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;
    private String yesStr;
    private String noStr;
    private TextView titleTv;
    private TextView messageTv;
    private String titleStr;
    private String messageStr;
    private View viewDivide;

    /**
     * Disables both Back and outside-tap cancelling; onCreate repeats the outside-tap setting.
     */
    public MXWebUiDialog(Context context) {
        super(context, R.style.mx_common_dialog);
        setCancelable(false);//设置是否可以通过点击Back键取消
        setCanceledOnTouchOutside(false);//设置在点击Dialog外是否取消Dialog
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mx_webui_dialog);
        setCanceledOnTouchOutside(false);//设置在点击Dialog外是否取消Dialog

        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        yes = (TextView) findViewById(R.id.yes);
        no = (TextView) findViewById(R.id.no);
        titleTv = (TextView) findViewById(R.id.title);
        messageTv = (TextView) findViewById(R.id.message);
        viewDivide = findViewById(R.id.viewDivide);
    }

    /**
     * 初始化数据，若没有设置，则显示默认值
     */
    private void initData() {
        // Null fields keep whatever text the layout provides.
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        // A non-null cancel label shows the cancel button and its divider. Null hides both,
        // leaving confirm alone.
        if (noStr != null) {
            no.setVisibility(View.VISIBLE);
            viewDivide.setVisibility(View.VISIBLE);
            no.setText(noStr);
        } else {
            no.setVisibility(View.GONE);
            viewDivide.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss follows; the listener decides whether the dialog closes.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    /**
     * 设置Title
     */
    public void setTitle(String title) {
        // This String overload sits beside Dialog.setTitle(CharSequence), so a title passed with
        // another static type goes to the framework method and never reaches titleTv.
        this.titleStr = title;
    }

    /**
     * 设置内容
     */
    public void setMessage(String message) {
        this.messageStr = message;
    }

    /**
     * 设置确定按钮和取消被点击的接口
     */
    public void setYesOnclickListener(String yesStr, onYesOnclickListener onYesOnclickListener) {
        // Null keeps the earlier label, but the listener is always replaced, even by null.
        if (yesStr != null) {
            this.yesStr = yesStr;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public void setNoOnclickListener(String noStr, onNoOnclickListener onNoOnclickListener) {
        // Once a label is set, this setter cannot clear it back to null, so the cancel button
        // stays visible.
        if (noStr != null) {
            this.noStr = noStr;
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
